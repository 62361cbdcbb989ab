/*
 * Covers client authentication: a signed auth request, then the token and the subscriptions made
 * before it, a second client refused while one exists, a wrong secret ending the connection, and a
 * shutdown while offline freeing the slot.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.EOSClientException;
import com.teldavik.energy.sdk.eos.core.Alarm;
import com.teldavik.energy.stubs.PlatformStandIn;
import com.teldavik.energy.util.SignUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

public class AuthTest extends PlatformTestBase {

    @Test
    public void signedAuthKeepsTheTokenSendsEarlierSubscriptionsAndAllowsOneClientAtATime() throws Exception {
        // The platform is stopped first, so the alarm subscription is made with no connection and
        // has to go out after authentication.
        platform.stop();
        connect(SECRET).getAlarmService().subscribe(new IAlarmHandler() {
            public void alarmRead(Alarm alarmMsg) {
            }
        });
        platform = new PlatformStandIn(KEY, SECRET);
        platform.start(port);

        Sdk.SDKAuthReq req = expect(Sdk.SDKAuthReq.class);
        assertEquals(KEY, req.getAppkey());
        // With no parameters the signature is SHA-256 over KEY followed by SECRET.
        assertEquals(SignUtil.sign(KEY, SECRET, null), req.getSignature());
        assertFalse(req.hasToken());
        assertEquals(Sdk.SubType.sub, expect(Sdk.SubAllAlarm.class).getSubType());
        assertNotNull(ProxyManager.INSTANCE.getToken());

        try {
            // The three-argument constructor is refused while the first client is live; after its
            // shutdown, connect succeeds and authenticates again.
            new EOSClient(KEY, SECRET, "127.0.0.1:" + port);
            fail("a second client was let in");
        } catch (EOSClientException expected) {
        }
        client.shutdown();
        connect(SECRET);
        expect(Sdk.SDKAuthReq.class);
    }

    @Test
    public void aWrongSecretClosesTheTransportForGood() throws Exception {
        connect("wrong");
        expect(Sdk.SDKAuthReq.class);
        // Waits up to 50 times 100 ms for the transport to close, then expects no new message for
        // 2 s although connect retries every second.
        for (int i = 0; i < 50 && ProxyManager.INSTANCE.transportIsOpen(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ProxyManager.INSTANCE.transportIsOpen());
        assertNull("it connected again", platform.received.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void aClientShutDownWhileThePlatformIsDownMakesRoomForANewOne() throws Exception {
        platform.stop();
        connect(SECRET).shutdown();
        assertFalse(ProxyManager.INSTANCE.transportIsOpen());
        platform = new PlatformStandIn(KEY, SECRET);
        platform.start(port);
        connect(SECRET);
        expect(Sdk.SDKAuthReq.class);
    }
}
