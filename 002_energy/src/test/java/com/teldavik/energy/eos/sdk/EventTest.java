/*
 * Checks the two event services: customer-id and site-plus-code subscriptions each send
 * SubEventCustomer and receive the JSON events that match them, and the v2 service filters by site
 * and code lists and unsubscribes everything in one call.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.eos.event.api.bo.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class EventTest extends PlatformTestBase {

    @Test
    public void appsTwoSubscriptionsGetTheirEventsAndUnsubscribeOnceBothAreGone() throws Exception {
        final BlockingQueue<Event> byCustomer = new LinkedBlockingQueue<>();
        final BlockingQueue<Event> bySite = new LinkedBlockingQueue<>();
        IEventService events = connect(SECRET).getEventService();
        IEventHandler customerHandler = new IEventHandler() {
            public void eventRead(Event event) {
                byCustomer.add(event);
            }
        };
        IEventHandler siteHandler = new IEventHandler() {
            public void eventRead(Event event) {
                bySite.add(event);
            }
        };
        events.subscribe(customerHandler, Collections.singletonList("customerID"));
        // Both subscriptions go out as SubEventCustomer, one each.
        events.subscribe(siteHandler, Arrays.asList("siteId1", "siteId2", "siteId3"), Collections.singletonList("codeID"));
        expect(Sdk.SubEventCustomer.class);
        expect(Sdk.SubEventCustomer.class);

        // The site handler needs both a listed site and a listed code: siteId9 fails on site, the
        // second event fails on code, and only siteId2 with codeID passes, while the customer
        // handler gets all three in order.
        platform.push("EventStrReq eventJsonStr: '{\"siteId\":\"siteId9\",\"code\":\"codeID\",\"info\":\"a\"}'");
        platform.push("EventStrReq eventJsonStr: '{\"siteId\":\"siteId2\",\"code\":\"other\",\"info\":\"b\"}'");
        platform.push("EventStrReq eventJsonStr: '{\"siteId\":\"siteId2\",\"code\":\"codeID\",\"info\":\"hot\"}'");
        assertEquals("a", take(byCustomer).getInfo());
        assertEquals("b", take(byCustomer).getInfo());
        assertEquals("hot", take(byCustomer).getInfo());
        Event event = take(bySite);
        assertEquals("siteId2", event.getSiteId());
        assertEquals("hot", event.getInfo());
        assertTrue(bySite.isEmpty());

        events.unsubscribe(customerHandler);
        events.unsubscribe(siteHandler);
        // Exactly one unsub is expected once both handlers are gone, and nothing may be queued
        // after it.
        Sdk.SubEventCustomer unsub = expect(Sdk.SubEventCustomer.class);
        assertEquals(Sdk.SubType.unsub, unsub.getSubType());
        assertNull(platform.received.poll());
    }

    @Test
    public void v2EventsAreFilteredBySitesAndCodesAndUnsubscribedAllAtOnce() throws Exception {
        final BlockingQueue<com.teldavik.event.bean.Event> got = new LinkedBlockingQueue<>();
        IEventV2Service events = connect(SECRET).getEventV2Service();
        events.subscribe(new IEventV2Handler() {
            public void eventRead(com.teldavik.event.bean.Event event) {
                got.add(event);
            }
        }, Arrays.asList("s1", "s2"), Collections.singletonList("c1"));
        Sdk.SubEventV2Customer sub = expect(Sdk.SubEventV2Customer.class);
        // The subscription carries the site ids in the order given.
        assertEquals(Arrays.asList("s1", "s2"), sub.getSiteidsList());

        platform.push(Sdk.EventV2StrReq.newBuilder().setEventJsonStr("{\"siteID\":\"s3\",\"code\":\"c1\"}").build());
        // A body that is not JSON is dropped without stopping the event after it; s3 is dropped
        // for its site.
        platform.push(Sdk.EventV2StrReq.newBuilder().setEventJsonStr("not json").build());
        platform.push(Sdk.EventV2StrReq.newBuilder().setEventJsonStr("{\"siteID\":\"s2\",\"code\":\"c1\"}").build());
        assertEquals("s2", take(got).getSiteID());
        assertTrue(got.isEmpty());

        // unsubscribe takes no arguments and sends one unsub for the v2 subscription.
        events.unsubscribe();
        assertEquals(Sdk.SubType.unsub, expect(Sdk.SubEventV2Customer.class).getSubType());
    }
}
