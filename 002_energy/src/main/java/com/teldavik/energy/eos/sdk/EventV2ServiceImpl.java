/*
 * Implements IEventV2Service by forwarding each call to the V2 methods of the EventProcessProxy
 * shared through ProxyManager.INSTANCE, which is the same proxy object the V1 event service uses.
 * Each version keeps its own handler map, but the transport reference is shared.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 * 执行DF2能源物联网平台Event推送相关的方法实现接口服务。
 *
 */
public class EventV2ServiceImpl implements IEventV2Service {


    @Override
    public void subscribe(IEventV2Handler handler, Collection<String> customerIDs) throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().subscribeV2(handler, customerIDs);
    }

    @Override
    public void subscribe(IEventV2Handler handler, Collection<String> siteIDs, Collection<String> codes) throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().subscribeV2(handler, siteIDs, codes);
    }

    @Override
    public void unsubscribe() throws SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().unsubscribeV2();
    }

    @Override
    public void unsubscribe(IEventV2Handler handler) throws SubscribeException {
        ProxyManager.INSTANCE.getEventProxy().unsubscribeV2(handler);
    }

    /**
     * Clears the shared proxy's transport reference, so V1 event subscriptions also stop sending
     * until a new transport is set.
     */
    @Override
    public void shutdown() {
        ProxyManager.INSTANCE.getEventProxy().shutdown();
    }
}
