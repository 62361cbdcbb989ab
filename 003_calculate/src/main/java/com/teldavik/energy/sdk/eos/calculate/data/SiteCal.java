/*
 * Snapshot of one project (site) for cross-device calculation, holding a DeviceCal per device ID
 * plus site attributes. Site-level points live in a virtual DeviceCal keyed by the projectID,
 * created on demand by addVirtualPoint. addCalPoint routes each point: to the virtual device when
 * it has no device ID or one equal to its project ID, otherwise to the computed points of an
 * already present device, and otherwise drops it. Type queries gather matching devices and then
 * their physical and computed points.
 */
package com.teldavik.energy.sdk.eos.calculate.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteCal implements Serializable {
    private static final long serialVersionUID = 2828075414535109859L;

    protected String projectID;
    protected int category;
    protected long timestamp;
    private long lastChangedTime;
    /**
     * siteCal的简单属性存储,<attributeID,value>
     */
    private Map<String, String> attributes = new HashMap<>();

    /**
     * 以HashMap<deviceID,deviceCal>的方式存设备数据
     */
    private Map<String, DeviceCal> deviceCalMap = new HashMap<>();
    /**
     * 计算实例的系统时间戳
     */
    private long calSysTime;

    public SiteCal(String projectID) {
        this.projectID = projectID;
    }

    /**
     * Seeds the map with one device and raises the site timestamp through the forward-only setter:
     * a device at 1000 gives 1000, but a negative device timestamp leaves 0.
     */
    public SiteCal(String projectID, String deviceID, DeviceCal deviceCal, Map<String, String> attributes) {
        this.projectID = projectID;
        this.deviceCalMap.put(deviceID, deviceCal);
        this.setTimestamp(deviceCal.getTimestamp());
        this.attributes = attributes;
    }

    /**
     * 根据deviceType获取DeviceList
     *
     * @param deviceType
     * @return
     */
    public List<DeviceCal> getDeviceListByDeviceType(String deviceType) {
        // Skips null devices and devices with a null type, so a null deviceType argument matches
        // nothing.
        List<DeviceCal> deviceCals = new ArrayList<>();
        for (Map.Entry<String, DeviceCal> entry : deviceCalMap.entrySet()) {
            DeviceCal device = entry.getValue();
            if (device != null && device.getDeviceType() != null && device.getDeviceType().equals(deviceType)) {
                deviceCals.add(device);
            }
        }
        return deviceCals;
    }

    /**
     * 根据Devicetype获取点列表
     *
     * @param deviceType
     * @return
     */
    public List<PointCal> getPointListByDeviceType(String deviceType) {
        // Returns an empty list when no device matches; otherwise each matching device contributes
        // its physical points followed by its computed ones.
        List<DeviceCal> deviceCals = getDeviceListByDeviceType(deviceType);
        List<PointCal> pointList = new ArrayList<>();
        if (deviceCals.size() == 0) {
            return pointList;
        }
        for (DeviceCal device : deviceCals) {
            pointList.addAll(device.getPointList());
        }
        return pointList;
    }

    /**
     * Leaves out calSysTime; the device maps are compared by content through DeviceCal.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SiteCal siteCal = (SiteCal) o;

        if (category != siteCal.category) return false;
        if (timestamp != siteCal.timestamp) return false;
        if (lastChangedTime != siteCal.lastChangedTime) return false;
        if (projectID != null ? !projectID.equals(siteCal.projectID) : siteCal.projectID != null) return false;
        if (attributes != null ? !attributes.equals(siteCal.attributes) : siteCal.attributes != null) return false;
        return deviceCalMap != null ? deviceCalMap.equals(siteCal.deviceCalMap) : siteCal.deviceCalMap == null;
    }

    /**
     * Same fields as equals, so equal sites hash alike.
     */
    @Override
    public int hashCode() {
        int result = projectID != null ? projectID.hashCode() : 0;
        result = 31 * result + category;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (lastChangedTime ^ (lastChangedTime >>> 32));
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        result = 31 * result + (deviceCalMap != null ? deviceCalMap.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SiteCal{" +
                "projectID='" + projectID + '\'' +
                ", category=" + category +
                ", timestamp=" + timestamp +
                ", lastChangedTime=" + lastChangedTime +
                ", attributes=" + attributes +
                ", deviceCalMap=" + deviceCalMap +
                ", calSystime=" + calSysTime +
                '}';
    }

    /**
     * 添加虚拟PointCal 到siteCal 中
     *
     * @param point
     */
    public void addVirtualPoint(PointCal point) {
        //判断虚拟Device是否存在，不存在则进行添加
        if (deviceCalMap.get(this.projectID) == null) {
            // The virtual device gets projectID as both device and project ID, so its
            // isSiteVirtualDevice is true; it takes the site's current timestamp and shares this
            // site's attribute map instance.
            deviceCalMap.put(this.projectID, new DeviceCal(this.projectID, this.projectID, this.timestamp, this.attributes));
        }
        // The point goes into the virtual device's physical map, not its computed map; a null or
        // ID-less point is dropped, but the virtual device has already been created.
        deviceCalMap.get(this.projectID).addPoint(point);
    }

    /**
     * 添加point 列表到siteCal 中
     *
     * @param pointList
     */
    public void addCalPointList(List<PointCal> pointList) {
        // Null or empty lists are ignored; each point is routed on its own by addCalPoint.
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        for (PointCal point : pointList) {
            addCalPoint(point);
        }

    }

    /**
     * 添加计算点到siteCal 中
     *
     * @param point
     */
    public void addCalPoint(PointCal point) {
        if (point == null) {
            return;
        }
        String deviceID = point.getDeviceID();
        String projectID = point.getProjectID();
        // Points without a project ID are dropped.
        if (projectID == null || projectID.isEmpty()) {
            return;
        }
        // 将企业级point重置device信息
        if (deviceID == null || deviceID.isEmpty() || deviceID.equals(projectID)) {
            // Rewrites the caller's point so its deviceID becomes its own projectID, while the
            // virtual device it joins is keyed by this site's projectID.
            point.setDeviceID(projectID);
            addVirtualPoint(point);
        } else {
            // A point for a device not already in the map is dropped; no device is created for it.
            DeviceCal curDevice = getDeviceCal(deviceID);
            if (curDevice == null) {
                return;
            }
            curDevice.addCalPoint(point);
        }

    }

    public DeviceCal getDeviceCal(String deviceID) {
        return deviceCalMap.get(deviceID);
    }

    /**
     * Null until a virtual point is added or a device keyed by the projectID is put into the map.
     */
    public DeviceCal getVirtualDeviceCal() {
        return deviceCalMap.get(this.projectID);
    }

    /**
     * 返回SiteID，即projectID
     *
     * @return
     */
    @Deprecated
    public String getSiteID() {
        return projectID;
    }

    @Deprecated
    public void setSiteID(String siteID) {
        this.projectID = siteID;
    }

    public Map<String, DeviceCal> getDeviceCalMap() {
        return deviceCalMap;
    }

    /**
     * Replaces the map reference, so the caller's map becomes the live store.
     */
    public void setDeviceCalMap(Map<String, DeviceCal> deviceCalMap) {
        this.deviceCalMap = deviceCalMap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Forward-only: a smaller timestamp than the current one is ignored.
     */
    public void setTimestamp(long timeStamp) {
        if (timeStamp > this.timestamp) {
            this.timestamp = timeStamp;
        }
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns the same value as getCategory.
     */
    public int getBusinessType() {
        return this.category;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Delegates to default serialization, so every non-transient field, the whole device map
     * included, is written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public long getLastChangedTime() {
        return lastChangedTime;
    }

    /**
     * Unlike DeviceCal, this setter overwrites lastChangedTime unconditionally, even with a
     * smaller value.
     */
    public void setLastChangedTime(long lastChangedTime) {
        this.lastChangedTime = lastChangedTime;
    }

    public long getCalSysTime() {
        return calSysTime;
    }

    public void setCalSysTime(long calSysTime) {
        this.calSysTime = calSysTime;
    }
}
