/*
 * A point reading extended with the previous value and timestamp, the last change, a local receive
 * time and a project ID. setPointCal copies every field, inherited ones included, from another
 * instance, and the copy constructor relies on it. A point counts as site-virtual when its
 * deviceID equals its projectID, and setVirtualDevice produces that state. equals and hashCode
 * build on Point's versions and add these extra fields.
 */
package com.teldavik.energy.sdk.eos.calculate.data;

import com.teldavik.energy.sdk.eos.core.Point;

import java.util.Map;

public class PointCal extends Point {
    private static final long serialVersionUID = -4439494759086553148L;

    private String projectID;

    /**
     * 点的上次状态时间戳
     */
    private long lastTimestamp;

    /**
     * 点的上次状态值
     */
    private String lastValue;

    /**
     * 点的上次状态改变的值
     */
    private String lastChangedValue;
    /**
     * 点的上次状态改变的时间戳
     */
    private long lastChangedTimestamp;

    /**
     * 点的变化接收时间
     */
    private long localTimestamp;

    public PointCal() {
    }

    /**
     * Sets only ID, value and timestamp; projectID and the last-state fields stay null or zero.
     */
    public PointCal(String pointID, String value, long timestamp) {
        this.pointID = pointID;
        this.value = value;
        this.timestamp = timestamp;
    }

    /**
     * Seeds lastTimestamp with the current timestamp; projectID stays null, so isSiteVirtualPoint
     * returns false for a point built here.
     */
    public PointCal(String pointID, String deviceID, String domainID, String value, long timestamp, Map<String, String> attributes) {
        this.pointID = pointID;
        this.deviceID = deviceID;
        this.domainID = domainID;
        this.attributes = attributes;
        this.value = value;
        this.timestamp = timestamp;
        this.lastTimestamp = timestamp;
    }

    /**
     * Unlike the constructor above, this one sets projectID and leaves lastTimestamp at 0.
     */
    public PointCal(String pointID, String deviceID, String projectID, String domainID, String value, long timestamp, Map<String, String> attributes) {
        this.pointID = pointID;
        this.deviceID = deviceID;
        this.domainID = domainID;
        this.attributes = attributes;
        this.value = value;
        this.timestamp = timestamp;
        this.projectID = projectID;
    }


    public PointCal(PointCal point) {
        setPointCal(point);
    }

    /**
     * Overwrites every field of this point, inherited ones included, with the other point's
     * values; localTimestamp is read straight from the field because it is private to this class.
     */
    public void setPointCal(PointCal point) {
        this.pointID = point.getPointID();
        this.deviceID = point.getDeviceID();
        this.projectID = point.getProjectID();
        this.domainID = point.getDomainID();
        this.attributes = point.getAttributes();
        this.value = point.getValue();
        this.timestamp = point.getTimestamp();
        this.lastValue = point.getLastValue();
        this.lastTimestamp = point.getLastTimestamp();
        this.lastChangedValue = point.getLastChangedValue();
        this.lastChangedTimestamp = point.getLastChangedTimestamp();
        this.localTimestamp = point.localTimestamp;
    }

    /**
     * 判断是否属于企业级虚拟的Point
     * 通过deviceId和projectId是否相等来进行判断
     *
     * @return boolean
     */
    public boolean isSiteVirtualPoint() {
        return deviceID != null && deviceID.equals(projectID);
    }

    /**
     * 设置企业计算虚点基础属性
     */
    public void setVirtualDevice() {
        // Copies projectID into deviceID, so isSiteVirtualPoint becomes true when projectID is
        // non-null; with a null projectID, deviceID becomes null.
        this.setDeviceID(projectID);
    }

    @Override
    public String toString() {
        return "PointCal [projectID=" + projectID + ", deviceID=" + deviceID + ", pointID=" + pointID + ", lastTimestamp="
                + lastTimestamp + ", value=" + value + "]";
    }

    /**
     * Starts from Point's hash and folds in each subclass field checked by equals, keeping the two
     * consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + ((projectID == null) ? 0 : projectID.hashCode());
        result = prime * result + (int) (lastTimestamp ^ (lastTimestamp >>> 32));
        result = prime * result
                + ((lastValue == null) ? 0 : lastValue.hashCode());
        result = prime * result
                + ((lastChangedValue == null) ? 0 : lastChangedValue.hashCode());
        result = prime * result + (int) (lastChangedTimestamp ^ (lastChangedTimestamp >>> 32));
        result = prime * result + (int) (localTimestamp ^ (localTimestamp >>> 32));
        return result;
    }

    /**
     * The exact-class check comes before super.equals, so a plain Point never equals a PointCal;
     * then each subclass field is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        PointCal other = (PointCal) obj;
        if (lastTimestamp != other.lastTimestamp)
            return false;
        if (lastChangedTimestamp != other.lastChangedTimestamp) {
            return false;
        }
        if (localTimestamp != other.localTimestamp) {
            return false;
        }
        if (projectID == null) {
            if (other.projectID != null)
                return false;
        } else if (!projectID.equals(other.projectID))
            return false;

        if (lastValue == null) {
            if (other.lastValue != null)
                return false;
        } else if (!lastValue.equals(other.lastValue))
            return false;
        if (lastChangedValue == null) {
            if (other.lastChangedValue != null)
                return false;
        } else if (!lastChangedValue.equals(other.lastChangedValue))
            return false;

        return true;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public String getLastChangedValue() {
        return lastChangedValue;
    }

    public void setLastChangedValue(String lastChangedValue) {
        this.lastChangedValue = lastChangedValue;
    }

    public long getLastChangedTimestamp() {
        return lastChangedTimestamp;
    }

    public void setLastChangedTimestamp(long lastChangedTimestamp) {
        this.lastChangedTimestamp = lastChangedTimestamp;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }
}
