/*
 * Read-only holder for a pushed event's site id, code and info; the fields have no setters, and
 * toString prints all three.
 */
package com.teldavik.eos.event.api.bo;

/**
 * 平台推送的事件，由EventStrReq中的JSON填充
 */
public class Event {
    private String siteId;
    private String code;
    private String info;

    public String getSiteId() {
        return siteId;
    }

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "Event{siteId='" + siteId + "', code='" + code + "', info='" + info + "'}";
    }
}
