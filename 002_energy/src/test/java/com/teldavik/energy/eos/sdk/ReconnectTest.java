/*
 * Checks that after the platform restarts on the same port the client authenticates with its saved
 * token and sends its event, all-data and calculated-point subscriptions again.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.sdk.eos.calculate.data.PointCal;
import com.teldavik.energy.sdk.eos.core.Point;
import com.teldavik.energy.stubs.PlatformStandIn;
import com.teldavik.eos.event.api.bo.Event;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ReconnectTest extends PlatformTestBase {

    @Test
    public void afterADropTheClientReconnectsWithItsTokenAndSubscribesAgain() throws Exception {
        connect(SECRET).getEventService().subscribe(new IEventHandler() {
            public void eventRead(Event event) {
            }
        }, Collections.singletonList("c1"));
        expect(Sdk.SubEventCustomer.class);
        IDataService data = client.getDataService();
        data.subscribe(new IDataHandler() {
            public void dataRead(Point point) {
            }
        });
        data.subscribe(new IPointCalHandler() {
            public void pointRead(PointCal point) {
            }
        }, Collections.singletonList("power"), "site1");
        // The token is read before the drop to compare with the one in the new auth request.
        String token = ProxyManager.INSTANCE.getToken();

        // Stopping the platform drops the connection; the new instance takes the same port the
        // client keeps retrying.
        platform.stop();
        platform = new PlatformStandIn(KEY, SECRET);
        platform.start(port);

        // expect discards messages of other classes while searching, so these four checks pass
        // only if the messages arrive in this order.
        assertEquals(token, expect(Sdk.SDKAuthReq.class).getToken());
        assertEquals(Sdk.SubType.sub, expect(Sdk.SubAllData.class).getSubType());
        // A subscribe-all data handler leaves the calculated points' subscription to go out too.
        assertEquals(Sdk.SubType.ptsub, expect(Sdk.SubDomainData.class).getSubType());
        assertEquals(Collections.singletonList("c1"), expect(Sdk.SubEventCustomer.class).getCustomeridsList());
    }
}
