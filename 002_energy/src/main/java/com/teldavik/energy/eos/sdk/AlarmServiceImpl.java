/*
 * Forwards each call to the alarm proxy obtained from ProxyManager.INSTANCE and keeps no state of
 * its own.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

class AlarmServiceImpl implements IAlarmService {
    @Override
    public void subscribe(IAlarmHandler handler) throws NullPointerException, SubscribeException {
        ProxyManager.INSTANCE.getAlarmProxy().subscribe(handler);
    }

    @Override
    public void unsubscribe() throws SubscribeException {
        ProxyManager.INSTANCE.getAlarmProxy().unsubscribe();
    }

    @Override
    public void shutdown() {
        ProxyManager.INSTANCE.getAlarmProxy().shutdown();
    }
}
