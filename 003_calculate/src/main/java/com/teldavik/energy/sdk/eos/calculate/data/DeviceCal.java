/*
 * Holds one device's snapshot for a calculation: identity, attributes, physical points in pointMap
 * and computed points in calPointMap. Points enter through addPoint/addCalPoint or the merging
 * setters, all keyed by point ID, so a later point with the same ID replaces the earlier one.
 * getPoint looks in the computed map before the physical one. The timestamp and lastChangedTime
 * setters only move values forward. A device whose ID equals its project ID is treated as the
 * site's virtual device, which is how SiteCal stores site-level points.
 */
package com.teldavik.energy.sdk.eos.calculate.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceCal implements Serializable {
    private static final long serialVersionUID = 9041456642139623783L;

    protected String deviceID;
    private String projectID;
    protected long timeStamp;
    protected String deviceType;
    private long lastChangedTime;
    /**
     * 以HashMap<attributeID,value>的方式存设备属性
     */
    private Map<String,String> attrbutes=new HashMap<>();
    /**
     * 以HashMap<PointID,PointCal> 的方式存物理点数据
     */
    private Map<String, PointCal> pointMap = new HashMap<>();
    /**
     * Computed points are kept apart from physical ones; getPoint checks this map first and
     * getPointList appends it after the physical points.
     */
    private Map<String, PointCal> calPointMap = new HashMap<>();
    /**
     * 计算实例的系统时间戳
     */
    private long calSysTime;

    /**
     * Delegates with a fresh empty attribute map; deviceType stays null, so
     * SiteCal.getDeviceListByDeviceType never matches a device built this way.
     */
    public DeviceCal(String deviceID,String projectID,long timeStamp){
        this(deviceID,projectID,timeStamp,new HashMap<>());
    }

    /**
     * The attribute map is stored by reference, so later changes by the caller show through
     * getAttributes; passing null leaves attributes null.
     */
    public DeviceCal(String deviceID,String projectID, long timeStamp, Map<String,String> attrbutes) {
        this.deviceID = deviceID;
        this.timeStamp = timeStamp;
        this.attrbutes = attrbutes;
        this.projectID = projectID;
    }

    public DeviceCal(String deviceID,String deviceType,String projectID, long timeStamp, Map<String,String> attrbutes) {
        this.deviceID = deviceID;
        this.deviceType = deviceType;
        this.timeStamp = timeStamp;
        this.attrbutes = attrbutes;
        this.projectID = projectID;
    }



    @Override
    public String toString() {
        return "DeviceCal{" +
                "deviceID='" + deviceID + '\'' +
                ", projectID='" + projectID + '\'' +
                ", timeStamp=" + timeStamp +
                ", deviceType='" + deviceType + '\'' +
                ", lastChangedTime=" + lastChangedTime +
                ", attrbutes=" + attrbutes +
                ", pointMap=" + pointMap +
                ", calPointMap=" + calPointMap +
                ", calSystime=" + calSysTime +
                '}';
    }

    /**
     * Compares every field except calSysTime; both point maps are compared by content, so two
     * snapshots of one device that hold different points are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceCal deviceCal = (DeviceCal) o;

        if (timeStamp != deviceCal.timeStamp) return false;
        if (lastChangedTime != deviceCal.lastChangedTime) return false;
        if (deviceID != null ? !deviceID.equals(deviceCal.deviceID) : deviceCal.deviceID != null) return false;
        if (projectID != null ? !projectID.equals(deviceCal.projectID) : deviceCal.projectID != null) return false;
        if (deviceType != null ? !deviceType.equals(deviceCal.deviceType) : deviceCal.deviceType != null) return false;
        if (attrbutes != null ? !attrbutes.equals(deviceCal.attrbutes) : deviceCal.attrbutes != null) return false;
        if (pointMap != null ? !pointMap.equals(deviceCal.pointMap) : deviceCal.pointMap != null) return false;
        return calPointMap != null ? calPointMap.equals(deviceCal.calPointMap) : deviceCal.calPointMap == null;
    }

    /**
     * Uses the same fields as equals, leaving out calSysTime, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = deviceID != null ? deviceID.hashCode() : 0;
        result = 31 * result + (projectID != null ? projectID.hashCode() : 0);
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (int) (lastChangedTime ^ (lastChangedTime >>> 32));
        result = 31 * result + (attrbutes != null ? attrbutes.hashCode() : 0);
        result = 31 * result + (pointMap != null ? pointMap.hashCode() : 0);
        result = 31 * result + (calPointMap != null ? calPointMap.hashCode() : 0);
        return result;
    }

    /**
     * Returns the live map, so a caller's put changes this device; a null map is replaced by an
     * empty one first.
     */
    public Map<String, PointCal> getPointMap() {
        if (pointMap == null) {
            pointMap = new HashMap<>();
        }
        return pointMap;
    }

    /**
     * 返回PointList
     */
    public List<PointCal> getPointList() {
        // Physical points come first, then computed ones; a point ID present in both maps appears
        // twice. Order within each group follows HashMap iteration, not insertion.
        List<PointCal> pointList = new ArrayList<>();
        for (Map.Entry<String, PointCal> point : pointMap.entrySet()) {
            pointList.add(point.getValue());
        }
        for (Map.Entry<String, PointCal> calPoint : calPointMap.entrySet()) {
            pointList.add(calPoint.getValue());
        }
        return pointList;
    }

    /**
     * Merges rather than replaces: entries from the argument overwrite matching keys and all other
     * existing points stay. A null argument throws NullPointerException.
     */
    public void setPointMap(Map<String, PointCal> pointMap) {

        for (Map.Entry<String, PointCal> entry : pointMap.entrySet()) {
            this.pointMap.put(entry.getKey(), entry.getValue());
        }

    }

    /**
     * 根据点名从cal或point 数据集合中获取点
     *
     * @param pointName
     * @return point || calPoint
     */
    public PointCal getPoint(String pointName) {
        // Computed points shadow physical ones: if "P1" is in both maps, the computed copy is
        // returned. A key mapped to null counts as absent.
        if (calPointMap.get(pointName) != null) {
            return calPointMap.get(pointName);
        }
        return pointMap.get(pointName);
    }

    /**
     * 添加物理点到设备对象中
     *
     * @param point
     */
    public void addPoint(PointCal point) {
        // Points that are null or have no ID are dropped silently; going through getPointMap
        // guards against a null map.
        if (point == null || point.getPointID() == null) {
            return;
        }

        getPointMap().put(point.getPointID(), point);
    }

    /**
     * 添加物理点列表到设备对象中
     *
     * @param pointList
     */
    public void addPointList(List<PointCal> pointList) {
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        for (PointCal point : pointList) {
            addPoint(point);
        }
    }

    /**
     * 添加计算点到设备对象中
     *
     * @param point
     */
    public void addCalPoint(PointCal point) {
        // Same null and missing-ID filtering as addPoint, but writes into the computed map.
        if (point == null || point.getPointID() == null) {
            return;
        }

        calPointMap.put(point.getPointID(), point);
    }

    /**
     * 添加计算点列表到设备对象中
     *
     * @param pointList
     */
    public void addCalPointList(List<PointCal> pointList) {
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        for (PointCal point : pointList) {
            addCalPoint(point);
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public long getTimestamp() {
        return timeStamp;
    }

    //取最新的timestamp
    public void setTimestamp(long timeStamp) {
        // Keeps the largest timestamp seen: starting at 100, setting 90 leaves 100 and setting 120
        // gives 120.
        if (timeStamp > this.timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    public long getLastChangedTime() {
        return lastChangedTime;
    }

    public void setLastChangedTime(long lastChangedTime) {
        // Same forward-only rule as setTimestamp, starting from 0.
        if (lastChangedTime > this.lastChangedTime) {
            this.lastChangedTime = lastChangedTime;
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Alias that returns deviceType.
     */
    public String getObjectType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSiteVirtualDevice() {
        // True only when deviceID is non-null and equals projectID, which is the shape
        // SiteCal.addVirtualPoint gives the site device.
        return deviceID != null && deviceID.equals(projectID);
    }

    public Map<String, String> getAttributes() {
        return attrbutes;
    }

    public void setAttrbutes(Map<String, String> attrbutes) {
        this.attrbutes = attrbutes;
    }

    public Map<String, PointCal> getCalPointMap() {
        return calPointMap;
    }

    /**
     * Merges into the existing computed map in the same way setPointMap does; a null argument
     * throws.
     */
    public void setCalPointMap(Map<String, PointCal> calPointMap) {
        for (Map.Entry<String, PointCal> entry : calPointMap.entrySet()) {
            this.calPointMap.put(entry.getKey(), entry.getValue());
        }
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    /**
     * Looks only at the two point maps; attributes are not considered.
     */
    public boolean isEmpty() {
        return pointMap.isEmpty() && calPointMap.isEmpty();
    }

    public long getCalSysTime() {
        return calSysTime;
    }

    public void setCalSysTime(long calSysTime) {
        this.calSysTime = calSysTime;
    }
}
