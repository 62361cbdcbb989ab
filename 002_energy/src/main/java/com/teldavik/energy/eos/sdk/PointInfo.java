/*
 * A subscribed device point that only passes its device id and point id to the window PointInfo.
 */
package com.teldavik.energy.eos.sdk;

/**
 * 订阅的设备点：设备ID和点ID
 */
public class PointInfo extends com.teldavik.energy.sdk.eos.calculate.window.PointInfo {
    private static final long serialVersionUID = 1L;

    public PointInfo(String deviceId, String pointId) {
        super(deviceId, pointId);
    }
}
