/*
 * Names one input point of a registration by device ID and point ID; with no setters, both values
 * stay as given to the constructor.
 */
package com.teldavik.energy.sdk.eos.calculate.window;

import java.io.Serializable;

/**
 * 一个设备点：设备ID和点ID
 */
public class PointInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String pointId;

    public PointInfo(String deviceId, String pointId) {
        this.deviceId = deviceId;
        this.pointId = pointId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPointId() {
        return pointId;
    }
}
