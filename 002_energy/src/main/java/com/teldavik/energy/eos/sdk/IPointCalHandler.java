package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.sdk.eos.calculate.data.PointCal;

/**
 * 实时点计算结果推送回调接口
 *
 */
public interface IPointCalHandler {

    /**
     * 实时返回点计算结果方法
     *
     * @param point 返回计算点结果
     */
    void pointRead(PointCal point);
}
