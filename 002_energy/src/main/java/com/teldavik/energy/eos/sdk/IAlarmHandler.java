package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.sdk.eos.core.Alarm;

/**
 * Implemented by callers and registered through IAlarmService.subscribe.
 */
public interface IAlarmHandler {
    /**
     * 告警实时推送回调方法
     *
     * @param alarmMsg 返回值 告警内容对象
     */
    void alarmRead(Alarm alarmMsg);

}
