/*
 * Wraps a calculated result as a serializable point with a null fourth constructor argument and a
 * fresh, empty HashMap of attributes.
 */
package com.teldavik.energy.sdk.eos.calculate.data;

import java.util.HashMap;

/**
 * 计算得到的虚点，由计算插件返回
 */
public class VirtualPoint extends PointCal {
    private static final long serialVersionUID = 1L;

    public VirtualPoint(String pointID, String deviceID, String projectID, String value, long timestamp) {
        super(pointID, deviceID, projectID, null, value, timestamp, new HashMap<String, String>());
    }
}
