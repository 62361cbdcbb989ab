/*
 * Shows the three kinds of plugin calculation and the engine steps that feed them, all in one
 * process. calculate builds a site snapshot with two inverters, runs DevicePower on each and puts
 * the results back with addCalPointList. It then runs SitePower over the inverter points, which by
 * then include the calculated power. Finally it asks AveragePower for its registration, assembles
 * a window of three totalPower samples and adds the handler's averages to the snapshot. main runs
 * calculate and prints every VirtualPoint found on any device.
 */
package com.teldavik.energy.sdk.eos.calculate.demo;

import com.teldavik.energy.sdk.eos.calculate.CalculateDevice;
import com.teldavik.energy.sdk.eos.calculate.CalculateSite;
import com.teldavik.energy.sdk.eos.calculate.RegisterCalculate;
import com.teldavik.energy.sdk.eos.calculate.data.DeviceCal;
import com.teldavik.energy.sdk.eos.calculate.data.PointCal;
import com.teldavik.energy.sdk.eos.calculate.data.SiteCal;
import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;
import com.teldavik.energy.sdk.eos.calculate.window.Level;
import com.teldavik.energy.sdk.eos.calculate.window.PointInfo;
import com.teldavik.energy.sdk.eos.calculate.window.RegisterCalculateHandler;
import com.teldavik.energy.sdk.eos.calculate.window.RegisterInfo;
import com.teldavik.energy.sdk.eos.calculate.window.RegisterType;
import com.teldavik.energy.sdk.eos.calculate.window.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单计算插件demo,仅做逻辑示范：设备功率、站点总功率和窗口平均功率。
 * main 扮演计算引擎的角色：组装快照、调用计算、用 addCalPoint 放回结果并打印。
 */
public class SimpleCalculateDemo {

    /**
     * Used as the site ID, the project ID and the window's device ID; site-level results end up on
     * the device with this ID, which is where the window lookup finds totalPower.
     */
    private static final String SITE = "site1";

    /**
     * 设备虚点：功率 = 电压 × 电流
     */
    public static class DevicePower implements CalculateDevice {
        private static final long serialVersionUID = 1L;

        /**
         * Returns an empty list when either input point is missing; otherwise both string values
         * are parsed as doubles, so a non-numeric value throws NumberFormatException. For inv2,
         * 230 × 20 gives "4600.0".
         */
        public List<VirtualPoint> calculate(DeviceCal deviceCal) {
            PointCal voltage = deviceCal.getPoint("voltage");
            PointCal current = deviceCal.getPoint("current");
            if (voltage == null || current == null) {
                return Collections.emptyList();
            }
            double power = Double.parseDouble(voltage.getValue()) * Double.parseDouble(current.getValue());
            return Collections.singletonList(new VirtualPoint("power", deviceCal.getDeviceID(),
                    deviceCal.getProjectID(), String.valueOf(power), deviceCal.getTimestamp()));
        }
    }

    /**
     * 站点虚点：站内所有逆变器功率之和
     */
    public static class SitePower implements CalculateSite {
        private static final long serialVersionUID = 1L;

        /**
         * Adds up the "power" points of every inverter; because the type query also returns
         * calculated points, these are the DevicePower results, 2300 + 4600 = 6900.0. The null
         * device ID puts the result on the site virtual device, and a site without inverters
         * yields "0.0".
         */
        public List<VirtualPoint> calculate(SiteCal siteCal) {
            double total = 0;
            for (PointCal point : siteCal.getPointListByDeviceType("inverter")) {
                if ("power".equals(point.getPointID())) {
                    total += Double.parseDouble(point.getValue());
                }
            }
            return Collections.singletonList(new VirtualPoint("totalPower", null, siteCal.getProjectID(),
                    String.valueOf(total), siteCal.getTimestamp()));
        }
    }

    /**
     * 窗口计算：站点总功率在60秒窗口内的平均值
     */
    public static class AveragePower implements RegisterCalculate {
        private static final long serialVersionUID = 1L;

        public List<RegisterInfo> register() {
            return Collections.singletonList(new RegisterInfo(Collections.singletonList(new PointInfo(SITE, "totalPower")),
                    RegisterType.Window, 60, Level.Site, new RegisterCalculateHandler() {
                        // Averages each point's samples and stamps the result with the newest
                        // sample time; for 6300, 6600 and 6900 the sum 19800 / 3 gives "6600.0" at
                        // 60000. An empty sample list would give 0.0 / 0, which is NaN, with
                        // timestamp 0.
                        public List<VirtualPoint> calculate(Window window) {
                            List<VirtualPoint> result = new ArrayList<>();
                            for (Map.Entry<String, List<PointCal>> entry : window.getPointMap().entrySet()) {
                                double sum = 0;
                                long last = 0;
                                for (PointCal point : entry.getValue()) {
                                    sum += Double.parseDouble(point.getValue());
                                    last = Math.max(last, point.getTimestamp());
                                }
                                result.add(new VirtualPoint("average_" + entry.getKey(), null, SITE,
                                        String.valueOf(sum / entry.getValue().size()), last));
                            }
                            return result;
                        }
                    }));
        }
    }

    /**
     * 引擎的部分：两台逆变器的快照，依次做设备、站点和窗口计算，结果放回站点快照。
     */
    public static SiteCal calculate() {
        SiteCal siteCal = new SiteCal(SITE);
        for (int i = 1; i <= 2; i++) {
            DeviceCal device = new DeviceCal("inv" + i, "inverter", SITE, 60000, new HashMap<String, String>());
            device.addPoint(new PointCal("voltage", device.getDeviceID(), SITE, null, "230", 60000, null));
            device.addPoint(new PointCal("current", device.getDeviceID(), SITE, null, String.valueOf(10 * i), 60000, null));
            siteCal.getDeviceCalMap().put(device.getDeviceID(), device);
            // The site time is copied from the device so that SitePower stamps its result 60000.
            siteCal.setTimestamp(device.getTimestamp());
            siteCal.addCalPointList(new ArrayList<PointCal>(new DevicePower().calculate(device)));
        }
        siteCal.addCalPointList(new ArrayList<PointCal>(new SitePower().calculate(siteCal)));

        for (RegisterInfo info : new AveragePower().register()) {
            Map<String, List<PointCal>> pointMap = new HashMap<>();
            for (PointInfo pointInfo : info.getPointInfo()) {
                // Fetches the live calculated totalPower; a missing device or point here would
                // throw NullPointerException.
                PointCal now = siteCal.getDeviceCal(pointInfo.getDeviceId()).getPoint(pointInfo.getPointId());
                // Two made-up earlier samples, 6300 at 0 and 6600 at 30000, come before the
                // current 6900 and serve as the window's history.
                pointMap.put(pointInfo.getPointId(), Arrays.asList(
                        new PointCal(now.getPointID(), "6300", 0), new PointCal(now.getPointID(), "6600", 30000), now));
            }
            siteCal.addCalPointList(new ArrayList<PointCal>(info.getCalculateHandler().calculate(new Window(pointMap, null))));
        }
        return siteCal;
    }

    public static void main(String[] args) {
        SiteCal siteCal = calculate();
        for (DeviceCal device : siteCal.getDeviceCalMap().values()) {
            for (PointCal point : device.getPointList()) {
                if (point instanceof VirtualPoint) {
                    System.out.println(device.getDeviceID() + " " + point.getPointID() + " = " + point.getValue());
                }
            }
        }
    }
}
