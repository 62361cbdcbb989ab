/*
 * Implements IDataService by forwarding every call, arguments unchanged, to the data proxy held by
 * ProxyManager.INSTANCE, fetched again on each call; this class keeps no state, so subscription
 * state and transport checks all live in that proxy.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 * @see IDataService
 */
class DataServiceImpl implements IDataService {

    @Override
    public void subscribe(IDataHandler handler)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().subscribe(handler);
    }

    @Override
    public void subscribe(IDataHandler handler, Collection<PointInfo> points)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().subscribe(handler, points);
    }

    @Override
    public void subscribe(IDataHandler handler, Collection<String> pointIds, String... domainIds)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().subscribe(handler, pointIds, domainIds);
    }

    /**
     * Synchronized on this service object, so whole-handler unsubscribes through the same service
     * run one at a time before reaching the proxy.
     */
    @Override
    public synchronized void unsubscribe(IDataHandler handler)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().unsubscribe(handler);
    }

    @Override
    public void unsubscribe(IDataHandler handler, Collection<String> pointIds, String domainId)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().unsubscribe(handler, pointIds, domainId);
    }

    @Override
    public void subscribe(IPointCalHandler handler, Collection<String> pointIds,
                          String... domainIds)
            throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getDataProxy().subscribe(handler, pointIds, domainIds);
    }

    /**
     * Shuts down the shared proxy rather than just this object, so calls through any service
     * instance see the effect.
     */
    @Override
    public void shutdown() {
        ProxyManager.INSTANCE.getDataProxy().shutdown();
    }

}
