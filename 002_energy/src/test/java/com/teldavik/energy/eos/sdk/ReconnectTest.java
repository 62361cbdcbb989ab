package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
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
        String token = ProxyManager.INSTANCE.getToken();

        platform.stop();
        platform = new PlatformStandIn(KEY, SECRET);
        platform.start(port);

        assertEquals(token, expect(Sdk.SDKAuthReq.class).getToken());
        assertEquals(Collections.singletonList("c1"), expect(Sdk.SubEventCustomer.class).getCustomeridsList());
    }
}
