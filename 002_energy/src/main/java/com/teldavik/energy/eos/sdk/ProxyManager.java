/*
 * Holds the one connection transport and lazily creates one proxy for each push type (alarm, data,
 * event, asset), wiring each new proxy to the current transport. Callers get proxies through the
 * synchronized getters to register handlers. setTransport pushes a new transport into every proxy
 * already created, and subscribe marks the transport started before each proxy replays its stored
 * filters. Inbound messages go by type to the matching proxy and are dropped when that proxy was
 * never created, since no handler can be waiting then.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.connective.protobuf.generated.Sdk;

/**
 * Proxy管理类，单例模式进行维护
 *
 */
public enum ProxyManager {
    /**
     * Enum singleton, so this state is shared across the JVM; only the proxy getters are
     * synchronized.
     */
    INSTANCE;

    private Transport transport = null;
    private AlarmProcessProxy alarmProxy = null;
    private DataProcessProxy dataProxy = null;
    private EventProcessProxy eventProxy = null;
    private AssetProcessProxy assetProxy = null;

    /**
     * Proxies not yet created pick up this transport later from their getter, so only the existing
     * ones need updating here.
     */
    public void setTransport(Transport transport) {
        this.transport = transport;
        if (alarmProxy != null) {
            alarmProxy.setTransport(transport);
        }
        if (dataProxy != null) {
            dataProxy.setTransport(transport);
        }
        if (eventProxy != null) {
            eventProxy.setTransport(transport);
        }
        if (assetProxy != null) {
            assetProxy.setTransport(transport);
        }
    }

    /**
     * Needs a transport to have been set, because both token methods read it without a null check.
     */
    public void setToken(String token) {
        this.transport.setToken(token);
    }

    public String getToken() {
        return this.transport.getToken();
    }

    public synchronized DataProcessProxy getDataProxy() {
        if (dataProxy == null) {
            dataProxy = new DataProcessProxy();
            dataProxy.setTransport(transport);
        }
        return dataProxy;
    }

    public synchronized AlarmProcessProxy getAlarmProxy() {
        if (alarmProxy == null) {
            alarmProxy = new AlarmProcessProxy();
            alarmProxy.setTransport(transport);
        }
        return alarmProxy;
    }

    /**
     * Both the V1 and V2 event services use this getter, so they share the same handler maps and
     * transport.
     */
    public synchronized EventProcessProxy getEventProxy() {
        if (eventProxy == null) {
            eventProxy = new EventProcessProxy();
            eventProxy.setTransport(transport);
        }
        return eventProxy;
    }

    public synchronized AssetProcessProxy getAssetProxy() {
        if (assetProxy == null) {
            assetProxy = new AssetProcessProxy();
            assetProxy.setTransport(transport);
        }
        return assetProxy;
    }

    public boolean transportIsOpen() {
        return transport != null;
    }

    /**
     * Needs a transport to be present; each proxy keeps its own reference to the closed transport
     * until setTransport is called again.
     */
    public void closeTransport() {
        transport.close();
        transport = null;
    }

    public void subscribe() {
        if (transport == null) {
            return;
        }
        // This call must come first, because the proxies' send methods skip writes while the
        // transport is not started, and a replay before it would send nothing.
        transport.started();
        if (alarmProxy != null) {
            alarmProxy.sendSubMsg();
        }
        if (dataProxy != null) {
            dataProxy.sendSubMsg();
        }
        if (eventProxy != null) {
            eventProxy.sendSubMsg();
        }
        if (assetProxy != null) {
            assetProxy.sendSubMsg();
        }
    }

    public void msgToAlarmProxy(Sdk.AlertStrReq msg) {
        if (alarmProxy == null) {
            return;
        }
        alarmProxy.msgToHandler(msg);
    }

    public void msgToEventProxy(Sdk.EventStrReq msg) {
        if (eventProxy == null) {
            return;
        }
        eventProxy.msgToHandler(msg);
    }

    /**
     * V2 events go to the same EventProcessProxy as V1 events, which dispatches them to its
     * separate V2 handler map.
     */
    public void msgToEventV2Proxy(Sdk.EventV2StrReq msg) {
        if (eventProxy == null) {
            return;
        }
        eventProxy.msgV2ToHandler(msg);
    }


    public void msgToAssetProxy(Sdk.AssetChangeRsp msg) {
        if (assetProxy == null) {
            return;
        }
        assetProxy.msgToHandler(msg);
    }

    public void msgToDataProxy(Common.KVPairRecord msg) {
        if (dataProxy == null) {
            return;
        }
        dataProxy.msgToHandler(msg);

    }

    public void msgToDataProxy(Sdk.PointDetail msg) {
        if (dataProxy == null) {
            return;
        }
        dataProxy.msgToHandler(msg);

    }
}
