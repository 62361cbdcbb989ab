/*
 * Serializable value object for one real-time reading, keeping the value as a string and extra
 * attributes as a string map. Only deviceID has a setter; other fields are set by the full
 * constructor or, being protected, by subclasses. equals and hashCode both cover all six fields
 * and treat a null as equal only to a null, so equal points hash alike.
 */
package com.teldavik.energy.sdk.eos.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 实时点数据：点ID、设备ID、域ID、值、时间戳和点属性
 */
public class Point implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String pointID;
    protected String deviceID;
    protected String domainID;
    protected String value;
    protected long timestamp;
    protected Map<String, String> attributes;

    /**
     * Leaves every reference field null and the timestamp 0.
     */
    public Point() {
    }

    /**
     * In the argument order, domainID comes last, after attributes, unlike the field order. The
     * attributes map is stored as passed, so later changes by the caller alter equals and
     * hashCode.
     */
    public Point(String pointID, String deviceID, String value, long timestamp, Map<String, String> attributes, String domainID) {
        this.pointID = pointID;
        this.deviceID = deviceID;
        this.value = value;
        this.timestamp = timestamp;
        this.attributes = attributes;
        this.domainID = domainID;
    }

    public String getPointID() {
        return pointID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDomainID() {
        return domainID;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "Point [pointID=" + pointID + ", deviceID=" + deviceID + ", domainID=" + domainID
                + ", value=" + value + ", timestamp=" + timestamp + ", attributes=" + attributes + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pointID == null) ? 0 : pointID.hashCode());
        result = prime * result + ((deviceID == null) ? 0 : deviceID.hashCode());
        result = prime * result + ((domainID == null) ? 0 : domainID.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        // Folds the 64-bit timestamp into an int by XORing its high and low halves.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes, not using instanceof, means a Point never equals an instance of
        // a subclass even with identical fields, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Point other = (Point) obj;
        return timestamp == other.timestamp
                && (pointID == null ? other.pointID == null : pointID.equals(other.pointID))
                && (deviceID == null ? other.deviceID == null : deviceID.equals(other.deviceID))
                && (domainID == null ? other.domainID == null : domainID.equals(other.domainID))
                && (value == null ? other.value == null : value.equals(other.value))
                && (attributes == null ? other.attributes == null : attributes.equals(other.attributes));
    }
}
