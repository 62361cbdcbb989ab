/*
 * Implements IAssetService by checking arguments and forwarding each call to the asset proxy from
 * ProxyManager.INSTANCE; it keeps no state of its own.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;
import com.google.common.collect.Lists;

import java.util.Collection;

public class AssetServiceImpl implements IAssetService {

    @Override
    public void subscribe(IAssetHandler handler, int subscribeType, Collection<String> ancestors,
                          Collection<Integer> cimTypes) throws NullPointerException, SubscribeException {
        // Rejects a filter with no ancestors and no types, which the proxy's filter would never
        // match; a null collection throws NullPointerException here instead.
        if (ancestors.isEmpty() && cimTypes.isEmpty()) {
            throw new SubscribeException("forbidden subscribe data: both ancestors and types empty");
        }
        ProxyManager.INSTANCE.getAssetProxy().subscribe(handler, subscribeType, ancestors, cimTypes);
    }

    @Override
    public void unsubscribe() throws SubscribeException {
        ProxyManager.INSTANCE.getAssetProxy().unsubscribe();
    }

    @Override
    public void unsubscribe(IAssetHandler handler) throws SubscribeException {
        // Removing the last remaining handler also sends the server an unsubscribe for all events.
        ProxyManager.INSTANCE.getAssetProxy().unsubscribe(handler);
    }

    @Override
    public void shutdown() {
        ProxyManager.INSTANCE.getAssetProxy().shutdown();
    }

    /**
     * @param subscribeType 订阅什么事件，参照 {@link com.teldavik.energy.util.AssetChangeEventUtil}
     */
    @Override
    public void subscribeAncestors(IAssetHandler handler, int subscribeType,
                                   Collection<String> ancestors) throws NullPointerException, SubscribeException {
        // Types is left empty, so any type under the given ancestors matches; there is no empty
        // check here, so an empty ancestors collection is stored as a filter that matches nothing.
        ProxyManager.INSTANCE.getAssetProxy().subscribe(handler, subscribeType, ancestors, Lists.newArrayList());
    }

    /**
     * @param subscribeType 订阅什么事件，参照 {@link com.teldavik.energy.util.AssetChangeEventUtil}
     */
    @Override
    public void subscribeTypes(IAssetHandler handler, int subscribeType, Collection<Integer> types)
            throws NullPointerException, SubscribeException {
        // Ancestors is left empty, so matching assets of these types are delivered wherever they
        // sit; with an empty types collection the stored filter matches nothing.
        ProxyManager.INSTANCE.getAssetProxy().subscribe(handler, subscribeType, Lists.newArrayList(), types);
    }


}
