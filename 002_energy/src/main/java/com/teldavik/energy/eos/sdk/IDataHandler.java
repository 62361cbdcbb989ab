package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.sdk.eos.core.Point;

/**
 * 实时数据点推送回调接口
 */
public interface IDataHandler {

    /**
     * 实时回调点详细信息结果
     *
     * @param point 返回实时点数据结果
     */
    void dataRead(Point point);
}
