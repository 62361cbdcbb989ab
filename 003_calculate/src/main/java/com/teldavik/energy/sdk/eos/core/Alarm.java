/*
 * Mutable holder for one alarm: the device that raised it, its severity, message text, timestamp
 * and collector box ID. Every field starts null or zero and is filled through its setter; unlike
 * Point, the class is not Serializable.
 */
package com.teldavik.energy.sdk.eos.core;

/**
 * 告警：设备、告警类型、告警信息、时间戳和采集器ID
 */
public class Alarm {

    /**
     * 告警类型，按推送中的errType序号取值
     */
    public enum TYPE {
        /**
         * The constants get ordinals 0, 1 and 2 in declaration order; reordering them or inserting
         * one shifts which severity an ordinal selects.
         */
        INFO,
        WARNING,
        ERROR
    }

    private String deviceId;
    private TYPE errorType;
    private String msg;
    private long timeStamp;
    private String boxId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public TYPE getErrorType() {
        return errorType;
    }

    public void setErrorType(TYPE errorType) {
        this.errorType = errorType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }
}
