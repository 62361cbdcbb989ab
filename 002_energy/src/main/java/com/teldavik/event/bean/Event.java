/*
 * Read-only holder for a v2 event's siteID and code, exposed by getters and printed by toString.
 */
package com.teldavik.event.bean;

/**
 * v2事件，由EventV2StrReq中的JSON填充
 */
public class Event {
    private String siteID;
    private String code;

    public String getSiteID() {
        return siteID;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Event{siteID='" + siteID + "', code='" + code + "'}";
    }
}
