/*
 * Runs three asset-change subscriptions side by side and checks that each push reaches only the
 * handlers whose filters match, with only the matching details in each delivered list. Filters
 * pair an event set with ancestor ids, object type ids or both, and a subscription with both lists
 * empty is refused.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.eos.sdk.data.AssetChangeDetail;
import com.teldavik.energy.eos.sdk.data.AssetChangeResponse;
import com.teldavik.energy.util.AssetChangeEventUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class AssetTest extends PlatformTestBase {

    /**
     * Each call the handler gets adds one list of event-name and mdmId strings, so a push that
     * reaches the handler shows up as one queue entry.
     */
    private static IAssetHandler into(final BlockingQueue<List<String>> queue) {
        return new IAssetHandler() {
            public void assetChangeRead(AssetChangeResponse response) {
                List<String> ids = new ArrayList<>();
                for (AssetChangeDetail detail : response.getData()) {
                    ids.add(response.getEvent() + " " + detail.getMdmId());
                }
                queue.add(ids);
            }
        };
    }

    /**
     * objectTypeID and ancestors both go in as JSON strings; ancestors holds array text whose
     * quotes the callers escape twice, once for Java and once for JSON.
     */
    private static Sdk.AssetChangeDetail detail(String mdmId, int type, String ancestors) {
        return Sdk.AssetChangeDetail.newBuilder().setMdmId(mdmId).setTs(1)
                .setAttributesJson("{\"objectTypeID\":\"" + type + "\",\"ancestors\":\"" + ancestors + "\"}").build();
    }

    @Test
    public void theDemosThreeSubscriptionsEachGetTheirChanges() throws Exception {
        BlockingQueue<List<String>> first = new LinkedBlockingQueue<>();
        BlockingQueue<List<String>> second = new LinkedBlockingQueue<>();
        BlockingQueue<List<String>> third = new LinkedBlockingQueue<>();
        IAssetService assets = connect(SECRET).getAssetService();
        // The three event constants are folded into the one int the subscribe calls take as their
        // event filter.
        int all = AssetChangeEventUtil.subscribe(Arrays.asList(AssetChangeEventUtil.INSERT, AssetChangeEventUtil.UPDATE, AssetChangeEventUtil.DELETE));
        assets.subscribe(into(first), all, Collections.singletonList("ancestorId1"), Collections.singletonList(206));
        assets.subscribeAncestors(into(second), AssetChangeEventUtil.DELETE, Collections.singletonList("ancestorB"));
        assets.subscribeTypes(into(third), all, Collections.singletonList(207));
        for (int i = 0; i < 3; i++) {
            expect(Sdk.SubAssetData.class);
        }
        try {
            // Empty ancestor and type lists together are refused with SubscribeException.
            assets.subscribe(into(first), all, Collections.<String>emptyList(), Collections.<Integer>emptyList());
            fail("both lists empty were taken");
        } catch (SubscribeException expected) {
        }

        Sdk.AssetChangeDetail a1 = detail("a1", 206, "[\\\"ancestorId1\\\"]");
        Sdk.AssetChangeDetail a2 = detail("a2", 207, "[\\\"root\\\",\\\"ancestorB\\\"]");
        Sdk.AssetChangeDetail a3 = detail("ancestorB", 300, "[]");
        // The event-3 push reaches no handler: the takes and the final emptiness check leave no
        // room for it.
        platform.push(Sdk.AssetChangeRsp.newBuilder().setEvent(3).addData(a1).build());
        // On Insert, first gets only a1 (type 206, ancestor ancestorId1) and third only a2 (type
        // 207); second, filtered to DELETE, gets nothing.
        platform.push(Sdk.AssetChangeRsp.newBuilder().setEvent(1).addData(a1).addData(a2).addData(a3).build());
        // On Delete, second gets a2, which lists ancestorB among its ancestors, and a3, whose own
        // mdmId is ancestorB; third gets a2 again by its type.
        platform.push(Sdk.AssetChangeRsp.newBuilder().setEvent(4).addData(a2).addData(a3).build());

        assertEquals(Collections.singletonList("Insert a1"), take(first));
        assertEquals(Collections.singletonList("Insert a2"), take(third));
        assertEquals(Arrays.asList("Delete a2", "Delete ancestorB"), take(second));
        assertEquals(Collections.singletonList("Delete a2"), take(third));
        assertTrue(first.isEmpty() && second.isEmpty() && third.isEmpty());
    }
}
