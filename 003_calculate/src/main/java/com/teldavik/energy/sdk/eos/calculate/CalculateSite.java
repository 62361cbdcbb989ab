/*
 * Contract for a calculation over a whole site snapshot, which may span several devices, returning
 * the derived virtual points.
 */
package com.teldavik.energy.sdk.eos.calculate;

import com.teldavik.energy.sdk.eos.calculate.data.SiteCal;
import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;

import java.io.Serializable;
import java.util.List;

/**
 * 接口方法实现类
 *
 * 场景:主要用于超过一个设备指标的跨设备虚点计算
 */
public interface CalculateSite extends Serializable {
    List<VirtualPoint> calculate(SiteCal siteCal);
}
