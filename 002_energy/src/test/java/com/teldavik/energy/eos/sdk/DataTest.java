/*
 * Checks the three data subscriptions: a device-point list sends SubDevData, domain points send
 * one SubDomainData per domain, and subscribe-all sends SubAllData. A pushed KVPairRecord is split
 * into Points, each given to every handler whose filter matches it, and unsubscribing sends the
 * matching unsub messages.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.sdk.eos.core.Point;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataTest extends PlatformTestBase {

    private static IDataHandler into(final BlockingQueue<Point> queue) {
        return new IDataHandler() {
            public void dataRead(Point point) {
                queue.add(point);
            }
        };
    }

    private static Common.KVPair kv(String device, String point, String domain) {
        // Each value is the point id plus v, so p1 carries p1v.
        return Common.KVPair.newBuilder().setDeviceId(device).setPoint(point).setValue(point + "v").setDomain(domain).build();
    }

    @Test
    public void subscriptionsFilterPushedRecordsAndUnsubscribingSendsUnsubMessages() throws Exception {
        BlockingQueue<Point> byList = new LinkedBlockingQueue<>();
        BlockingQueue<Point> byDomain = new LinkedBlockingQueue<>();
        final BlockingQueue<Point> all = new LinkedBlockingQueue<>();
        IDataService data = connect(SECRET).getDataService();

        data.subscribe(into(byList), Collections.singletonList(new PointInfo("dev1", "p1")));
        // expect skips other classes, so each check waits for the next message of its own class.
        Sdk.SubDevData dev = expect(Sdk.SubDevData.class);
        assertEquals("dev1", dev.getDevPts(0).getDevice());
        assertEquals("p1", dev.getDevPts(0).getPoint());
        IDataHandler domainHandler = into(byDomain);
        // One SubDomainData goes out per domain, in argument order.
        data.subscribe(domainHandler, Collections.singletonList("p2"), "dom1", "dom2");
        assertEquals("dom1", expect(Sdk.SubDomainData.class).getDomain());
        assertEquals("dom2", expect(Sdk.SubDomainData.class).getDomain());
        // A handler that throws loses neither its other points nor the other handlers' ones.
        IDataHandler allHandler = new IDataHandler() {
            public void dataRead(Point point) {
                all.add(point);
                throw new IllegalStateException("handler failed");
            }
        };
        data.subscribe(allHandler);
        assertEquals(Sdk.SubType.sub, expect(Sdk.SubAllData.class).getSubType());

        // The record's utc of 5 becomes each Point's timestamp; dev2/p1 matches no list entry, and
        // dev3's dom3 matches no subscribed domain.
        platform.push(Common.KVPairRecord.newBuilder().setUtc(5)
                .addDatas(kv("dev1", "p1", "")).addDatas(kv("dev2", "p2", "dom1")).addDatas(kv("dev3", "p2", "dom3"))
                .addDatas(kv("dev2", "p1", ""))
                .addDatas(Common.KVPair.newBuilder(kv("dev4", "p4", "")).addAttrs(Common.PointAttr.newBuilder().setKey("unit").setValue("kW")))
                .build());
        HashMap<String, String> unit = new HashMap<>();
        unit.put("unit", "kW");
        // The expected Point is built from the KVPair: point, device, value, the record's utc, an
        // empty attribute map and the empty domain.
        assertEquals(new Point("p1", "dev1", "p1v", 5, new HashMap<String, String>(), ""), take(byList));
        // Only dev2, with p2 in dom1, reaches the domain handler.
        assertEquals("dev2", take(byDomain).getDeviceID());
        // The throwing handler still gets all five points in record order; the fifth carries its
        // PointAttr as a unit-to-kW map.
        for (int i = 0; i < 4; i++) {
            take(all);
        }
        assertEquals(new Point("p4", "dev4", "p4v", 5, unit, ""), take(all));
        assertTrue(byList.isEmpty() && byDomain.isEmpty());

        // Unsubscribing one domain sends an unsub for that domain with its point list.
        data.unsubscribe(domainHandler, Collections.singletonList("p2"), "dom1");
        Sdk.SubDomainData unsub = expect(Sdk.SubDomainData.class);
        assertEquals(Sdk.SubType.unsub, unsub.getSubType());
        assertEquals("dom1", unsub.getDomain());
        assertEquals(Collections.singletonList("p2"), unsub.getPointsList());
        data.unsubscribe(allHandler);
        assertEquals(Sdk.SubType.unsub, expect(Sdk.SubAllData.class).getSubType());
        // Its last domain points go out alone: the list handler keeps its subscription.
        data.unsubscribe(domainHandler, Collections.singletonList("p2"), "dom2");
        unsub = expect(Sdk.SubDomainData.class);
        assertEquals(Sdk.SubType.unsub, unsub.getSubType());
        assertEquals("dom2", unsub.getDomain());
    }
}
