/*
 * Keeps a subscription filter for each callback handler, built either from customer IDs or from
 * site IDs and event codes. It writes those filters to the transport as sub messages and fans
 * incoming event JSON out to every handler whose filter matches. There are two parallel tracks,
 * one for IEventHandler with Sdk.SubEventCustomer and one for IEventV2Handler with
 * Sdk.SubEventV2Customer, and they share the transport, the Gson instance and the matching rule. A
 * subscribe call stores the filter before trying to send it, so sendSubMsg() can replay every
 * stored filter once ProxyManager starts the transport. Handler exceptions are logged and
 * swallowed so delivery continues to the remaining handlers.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.eos.event.api.bo.Event;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy for handle event
 *
 */
class EventProcessProxy {
    private Logger logger = LoggerFactory.getLogger(EventProcessProxy.class);
    private static final Gson gson = new Gson();
    private Transport transport = null;
    /**
     * Keyed by handler, so subscribing the same handler again replaces its earlier filter rather
     * than adding a second one; entries leave only through unsubscribe(IEventHandler).
     */
    private Map<IEventHandler, Sdk.SubEventCustomer> eventHandlerMap = new HashMap<>();
    /**
     * Plays the same role as eventHandlerMap for V2 handlers; the two maps are independent, so
     * emptying one never triggers an unsub on the other track.
     */
    private Map<IEventV2Handler, Sdk.SubEventV2Customer> eventV2HandlerMap = new HashMap<>();

    /**
     * ProxyManager calls this when it creates the proxy and whenever its transport changes; a null
     * transport turns every send path here into a no-op.
     */
    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /**
     * Resends every stored filter of both tracks. ProxyManager.subscribe calls this right after
     * marking the transport started, so the server receives the whole current subscription set.
     * HashMap iteration order is not defined.
     */
    public void sendSubMsg() {
        if (transport == null)
            return;
        for (Map.Entry<IEventHandler, Sdk.SubEventCustomer> entry : eventHandlerMap.entrySet()) {
            Sdk.SubEventCustomer subEventCustomer = entry.getValue();
            if (subEventCustomer != null) {
                sendSubMsg(subEventCustomer);
            }
        }
        for (Map.Entry<IEventV2Handler, Sdk.SubEventV2Customer> entry : eventV2HandlerMap.entrySet()) {
            Sdk.SubEventV2Customer subEventV2Customer = entry.getValue();
            if (subEventV2Customer != null) {
                sendSubV2Msg(subEventV2Customer);
            }
        }
    }

    /**
     * Silently drops the message when there is no transport or it is not started; the filter is
     * still stored in eventHandlerMap and goes out on the next replay.
     */
    public void sendSubMsg(Sdk.SubEventCustomer subEventCustomer) {
        if (transport == null || !transport.isStarted() || subEventCustomer == null)
            return;
        transport.write(subEventCustomer);
    }

    /**
     * V2 counterpart of sendSubMsg(SubEventCustomer), with the same silent drop rule.
     */
    public void sendSubV2Msg(Sdk.SubEventV2Customer subEventV2Customer) {
        if (transport == null || !transport.isStarted() || subEventV2Customer == null) {
            return;
        }
        transport.write(subEventV2Customer);
    }

    /**
     * Builds a message that carries only the unsub type, with no customer, site or code lists, so
     * it names no particular filter.
     */
    private void sendUnsubMsg() {
        if (transport == null)
            return;
        Sdk.SubEventCustomer.Builder subEventCustomerBuilder = Sdk.SubEventCustomer.newBuilder();
        subEventCustomerBuilder.setSubType(Sdk.SubType.unsub);
        Sdk.SubEventCustomer subEventCustomer = subEventCustomerBuilder.build();
        // sendMsg reads transport without a null check, which is why the null guard above must
        // come before this call.
        sendMsg(Sdk.SubType.unsub, subEventCustomer);
    }

    /**
     * V2 counterpart of sendUnsubMsg, building the same empty unsub message shape.
     */
    private void sendUnsubV2Msg() {
        if (transport == null) {
            return;
        }
        Sdk.SubEventV2Customer.Builder subEventV2CustomerBuilder = Sdk.SubEventV2Customer.newBuilder();
        subEventV2CustomerBuilder.setSubType(Sdk.SubType.unsub);
        Sdk.SubEventV2Customer subEventV2Customer = subEventV2CustomerBuilder.build();
        sendV2Msg(Sdk.SubType.unsub, subEventV2Customer);
    }

    private void sendMsg(Sdk.SubType subType, Sdk.SubEventCustomer subEventCustomer) {
        logger.debug("subscribe event: " + subType + ": " + transport.isStarted());
        if (transport.isStarted()) {
            transport.write(subEventCustomer);
        }
    }

    private void sendV2Msg(Sdk.SubType subType, Sdk.SubEventV2Customer subEventV2Customer) {
        logger.debug("subscribe event v2: " + subType + ": " + transport.isStarted());
        if (transport.isStarted()) {
            transport.write(subEventV2Customer);
        }
    }

    /**
     * Builds a customer-ID filter; if it holds any customer ID, isEventMatchCustomer passes every
     * event to this handler whatever its site or code. customerIDs goes to the builder with no
     * null or empty check.
     */
    public void subscribe(IEventHandler handler, Collection<String> customerIDs)
            throws NullPointerException, SubscribeException {
        Sdk.SubEventCustomer.Builder subEventCustomerBuilder = Sdk.SubEventCustomer.newBuilder();
        subEventCustomerBuilder.setSubType(Sdk.SubType.sub);
        subEventCustomerBuilder.addAllCustomerids(customerIDs);
        Sdk.SubEventCustomer subEventCustomer = subEventCustomerBuilder.build();
        // The filter is stored before sending so that it survives a send skipped because the
        // transport is not started yet.
        eventHandlerMap.put(handler, subEventCustomer);
        sendSubMsg(subEventCustomer);
    }

    public void subscribeV2(IEventV2Handler handler, Collection<String> customerIDs)
            throws NullPointerException, SubscribeException {
        Sdk.SubEventV2Customer.Builder subEventV2CustomerBuilder = Sdk.SubEventV2Customer.newBuilder();
        subEventV2CustomerBuilder.setSubType(Sdk.SubType.sub);
        subEventV2CustomerBuilder.addAllCustomerids(customerIDs);
        Sdk.SubEventV2Customer subEventV2Customer = subEventV2CustomerBuilder.build();
        eventV2HandlerMap.put(handler, subEventV2Customer);
        sendSubV2Msg(subEventV2Customer);
    }

    /**
     * Builds a site/code filter and leaves null or empty collections out of the message. Without
     * sites, isEventMatchCustomer rejects every event for this handler; without codes, it accepts
     * any code at the listed sites.
     */
    public void subscribe(IEventHandler handler, Collection<String> siteIDs, Collection<String> codes)
            throws NullPointerException, SubscribeException {
        Sdk.SubEventCustomer.Builder subEventCustomerBuilder = Sdk.SubEventCustomer.newBuilder();
        subEventCustomerBuilder.setSubType(Sdk.SubType.sub);
        if (siteIDs != null && !siteIDs.isEmpty()) {
            subEventCustomerBuilder.addAllSiteids(siteIDs);
        }
        if (codes != null && !codes.isEmpty()) {
            subEventCustomerBuilder.addAllCodes(codes);
        }
        Sdk.SubEventCustomer subEventCustomer = subEventCustomerBuilder.build();
        eventHandlerMap.put(handler, subEventCustomer);
        sendSubMsg(subEventCustomer);
    }

    /**
     * V2 counterpart of the site/code subscribe, leaving out null or empty collections the same
     * way.
     */
    public void subscribeV2(IEventV2Handler handler, Collection<String> siteIDs, Collection<String> codes)
            throws NullPointerException, SubscribeException {
        Sdk.SubEventV2Customer.Builder subEventV2CustomerBuilder = Sdk.SubEventV2Customer.newBuilder();
        subEventV2CustomerBuilder.setSubType(Sdk.SubType.sub);
        if (siteIDs != null && !siteIDs.isEmpty()) {
            subEventV2CustomerBuilder.addAllSiteids(siteIDs);
        }
        if (codes != null && !codes.isEmpty()) {
            subEventV2CustomerBuilder.addAllCodes(codes);
        }
        Sdk.SubEventV2Customer subEventV2Customer = subEventV2CustomerBuilder.build();
        eventV2HandlerMap.put(handler, subEventV2Customer);
        sendSubV2Msg(subEventV2Customer);
    }

    /**
     * Parses the JSON once and offers the same Event object to each handler whose stored filter
     * matches; a parse failure or a null result drops the message for all handlers.
     */
    public void msgToHandler(Sdk.EventStrReq msg) {
        Event event = getEvent(msg);
        if (event == null) {
            return;
        }
        for (Map.Entry<IEventHandler, Sdk.SubEventCustomer> entry : eventHandlerMap.entrySet()) {
            Sdk.SubEventCustomer subEventCustomer = entry.getValue();
            if (!validate(event, subEventCustomer)) {
                continue;
            }
            IEventHandler eventHandler = entry.getKey();
            if (eventHandler != null) {
                // Catching here stops one handler's exception from skipping the handlers later in
                // the iteration.
                try {
                    eventHandler.eventRead(event);
                } catch (Exception e) {
                    logger.error("callback event handle error : " + e);
                }
            }
        }
    }

    /**
     * V2 counterpart of msgToHandler, using the other Event class and the V2 handler map.
     */
    public void msgV2ToHandler(Sdk.EventV2StrReq msg) {
        com.teldavik.event.bean.Event event = getEventV2(msg);
        if (event == null) {
            return;
        }
        for (Map.Entry<IEventV2Handler, Sdk.SubEventV2Customer> entry : eventV2HandlerMap.entrySet()) {
            Sdk.SubEventV2Customer subEventV2Customer = entry.getValue();
            if (!validateV2(event, subEventV2Customer)) {
                continue;
            }
            IEventV2Handler eventHandler = entry.getKey();
            if (eventHandler != null) {
                try {
                    eventHandler.eventRead(event);
                } catch (Exception e) {
                    logger.error("callback event handle error : " + e);
                }
            }
        }
    }

    /**
     * A null event or a missing filter counts as no match; otherwise the V1 Event's site and code
     * go to the shared matching rule.
     */
    private boolean validate(Event event, Sdk.SubEventCustomer subEventCustomer) {
        if (event == null || subEventCustomer == null) {
            return false;
        }
        return isEventMatchCustomer(event.getSiteId(), event.getCode(),
                subEventCustomer.getCustomeridsList(), subEventCustomer.getSiteidsList(),
                subEventCustomer.getCodesList());
    }

    /**
     * Works like validate, except that the V2 Event exposes its site through getSiteID.
     */
    private boolean validateV2(com.teldavik.event.bean.Event event,
                               Sdk.SubEventV2Customer subEventV2Customer) {
        if (event == null || subEventV2Customer == null) {
            return false;
        }
        return isEventMatchCustomer(event.getSiteID(), event.getCode(),
                subEventV2Customer.getCustomeridsList(), subEventV2Customer.getSiteidsList(),
                subEventV2Customer.getCodesList());
    }

    /**
     * Checks in order: any customer ID accepts the event at once; otherwise the event's site must
     * be in the site list; then an empty code list accepts, while a non-empty one must contain the
     * code. Example with no customer IDs, sites [S1] and codes [C7]: S1/C7 matches, S1/C8 does
     * not, and S2/C7 fails at the site check. With sites [S1] and no codes, S1/C8 matches.
     */
    private boolean isEventMatchCustomer(String eventSiteID, String eventCode, List<String> customerIDList,
                                         List<String> siteIDList, List<String> codeIDList) {
        if (customerIDList != null && !customerIDList.isEmpty()) {
            return true;
        }
        if (siteIDList == null || siteIDList.isEmpty() || !siteIDList.contains(eventSiteID)) {
            return false;
        }
        if (codeIDList == null || codeIDList.isEmpty()) {
            return true;
        }
        if (codeIDList != null && !codeIDList.isEmpty() && codeIDList.contains(eventCode)) {
            return true;
        }
        return false;
    }

    /**
     * Catches any exception from Gson and returns null, which msgToHandler treats as a dropped
     * message.
     */
    private Event getEvent(Sdk.EventStrReq msg) {
        Event event = null;
        logger.debug("receive event msg : " + msg.getEventJsonStr());
        try {
            event = gson.fromJson(msg.getEventJsonStr(), Event.class);
        } catch (Exception e) {
            logger.warn(msg + " parse event failed. ", e);
            return null;
        }
        return event;
    }

    /**
     * Catches only JsonSyntaxException here, so any other exception from Gson reaches the caller
     * of msgV2ToHandler.
     */
    private com.teldavik.event.bean.Event getEventV2(Sdk.EventV2StrReq msg) {
        com.teldavik.event.bean.Event event = null;
        logger.debug("receive event v2 msg : " + msg.getEventJsonStr());
        try {
            event = gson.fromJson(msg.getEventJsonStr(), com.teldavik.event.bean.Event.class);
        } catch (JsonSyntaxException ex) {
            logger.warn(msg + " parse event v2 failed. ", ex);
            return null;
        }
        return event;
    }

    /**
     * A runtime failure while sending is logged and rethrown as SubscribeException; a missing or
     * unstarted transport sends nothing and raises nothing. Stored filters are kept, so a later
     * sendSubMsg() replay subscribes them again.
     */
    public void unsubscribe() throws SubscribeException {
        try {
            sendUnsubMsg();
        } catch (Exception e) {
            logger.error("exception: " + e);
            throw new SubscribeException("unsubscribe failed.");
        }
    }

    /**
     * V2 counterpart of unsubscribe(), with the same logging and rethrow.
     */
    public void unsubscribeV2() throws SubscribeException {
        try {
            sendUnsubV2Msg();
        } catch (Exception e) {
            logger.error("exception: " + e);
            throw new SubscribeException("unsubscribe failed.");
        }
    }

    /**
     * Removes only this handler's filter and sends the global unsub once no V1 handler remains;
     * while other handlers are registered, nothing is sent.
     */
    public void unsubscribe(IEventHandler handler) throws SubscribeException {
        if (eventHandlerMap != null) {
            eventHandlerMap.remove(handler);
        }
        if (eventHandlerMap == null || eventHandlerMap.isEmpty()) {
            unsubscribe();
        }
    }

    /**
     * V2 counterpart; emptying the V2 map sends only the V2 unsub.
     */
    public void unsubscribeV2(IEventV2Handler handler) throws SubscribeException {
        if (eventV2HandlerMap != null) {
            eventV2HandlerMap.remove(handler);
        }
        if (eventV2HandlerMap == null || eventV2HandlerMap.isEmpty()) {
            unsubscribeV2();
        }
    }

    /**
     * Only drops the reference: the transport is not closed, stored filters remain, and sends do
     * nothing until ProxyManager.setTransport supplies a transport again. The V1 and V2 services
     * share this proxy, so both are affected.
     */
    public void shutdown() {
        transport = null;
    }
}
