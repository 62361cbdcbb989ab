/*
 * Contract for a calculation that takes one device's snapshot and returns the virtual points
 * derived from it.
 */
package com.teldavik.energy.sdk.eos.calculate;

import com.teldavik.energy.sdk.eos.calculate.data.DeviceCal;
import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;

import java.io.Serializable;
import java.util.List;

/**
 * 接口方法实现类
 *
 * 场景:主要用于设备虚点的计算
 */
public interface CalculateDevice extends Serializable {
    List<VirtualPoint> calculate(DeviceCal deviceCal);
}
