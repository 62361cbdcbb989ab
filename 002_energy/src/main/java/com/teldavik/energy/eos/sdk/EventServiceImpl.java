/*
 * Implements IEventService by forwarding each call to the V1 methods of the single
 * EventProcessProxy held by ProxyManager.INSTANCE, so every instance shares one handler map and
 * one transport. That proxy is created on first use, so subscriptions made before a transport
 * exists are stored and sent later.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 *
 * Event 推送相关方法实现类接口服务，用于事件推送订阅、退订，不维护与TCP连接的创建和释放
 * @see IEventService
 */
class EventServiceImpl implements IEventService {

    EventServiceImpl() {}


    @Override
    public void subscribe(IEventHandler handler, Collection<String> customerIDs)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().subscribe(handler, customerIDs);
    }

    @Override
    public void subscribe(IEventHandler handler,
                          Collection<String> siteIDs, Collection<String> codes)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().subscribe(handler, siteIDs, codes);
    }

    @Override
    public void unsubscribe() throws SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().unsubscribe();
    }

    @Override
    public void unsubscribe(IEventHandler handler) throws SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().unsubscribe(handler);
    }

    /**
     * Only clears the shared proxy's transport reference, which also stops sends for V2 event
     * subscribers; Transport.close is not called here.
     */
    @Override
    public void shutdown() {
        ProxyManager.INSTANCE.getEventProxy().shutdown();
    }
}
