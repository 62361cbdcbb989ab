/*
 * JUnit 4 tests that pin down the snapshot model: how DeviceCal merges physical and calculated
 * points, where SiteCal routes calculated points, device-type queries, timestamp updates,
 * equality, Java serialization and the demo's end results. The point helper makes a PointCal in
 * project site1 at timestamp 1000. The site helper builds inverters inv1 and inv2 and meter1, each
 * with one point p valued 1.
 */
package com.teldavik.energy.sdk.eos.calculate.data;

import com.teldavik.energy.sdk.eos.calculate.demo.SimpleCalculateDemo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class CalculationModelTest {

    private static PointCal point(String pointID, String deviceID, String value) {
        return new PointCal(pointID, deviceID, "site1", null, value, 1000, new HashMap<String, String>());
    }

    private static SiteCal site() {
        SiteCal site = new SiteCal("site1");
        for (String id : new String[]{"inv1", "inv2", "meter1"}) {
            DeviceCal device = new DeviceCal(id, id.startsWith("inv") ? "inverter" : "meter", "site1", 1000, new HashMap<String, String>());
            device.addPoint(point("p", id, "1"));
            site.getDeviceCalMap().put(id, device);
        }
        return site;
    }

    @Test
    public void aCalculatedPointHidesThePhysicalOneOfTheSameName() {
        DeviceCal device = new DeviceCal("inv1", "site1", 1000);
        assertTrue(device.isEmpty());
        device.addPoint(point("power", "inv1", "physical"));
        device.addCalPoint(point("power", "inv1", "calculated"));
        device.addPoint(point(null, "inv1", "no id"));

        assertEquals("calculated", device.getPoint("power").getValue());
        assertEquals(2, device.getPointList().size());
        assertNull(device.getPoint("missing"));
    }

    @Test
    public void siteCalculatedPointsGoToTheVirtualDeviceOrAKnownDeviceAndOtherwiseAreDropped() {
        SiteCal site = site();
        PointCal siteLevel = point("total", null, "3");
        site.addCalPoint(siteLevel);
        site.addCalPoint(point("total2", "site1", "4"));
        site.addCalPoint(point("power", "inv1", "5"));
        site.addCalPoint(point("power", "unknown", "6"));
        site.addCalPoint(new PointCal("orphan", "inv1", null, null, "7", 1000, null));

        DeviceCal virtual = site.getVirtualDeviceCal();
        assertTrue(virtual.isSiteVirtualDevice());
        assertEquals("site1", siteLevel.getDeviceID());
        assertTrue(siteLevel.isSiteVirtualPoint());
        assertEquals(new HashSet<>(Arrays.asList("total", "total2")), virtual.getPointMap().keySet());
        assertEquals("5", site.getDeviceCal("inv1").getPoint("power").getValue());
        assertNull(site.getDeviceCal("inv1").getPoint("orphan"));
        assertNull(site.getDeviceCal("unknown"));
        assertEquals(4, site.getDeviceCalMap().size());
    }

    @Test
    public void pointsByDeviceTypeCoverPhysicalAndCalculatedPointsOfThatTypeOnly() {
        SiteCal site = site();
        site.addCalPoint(point("power", "inv2", "5"));
        site.addCalPoint(point("total", null, "9"));

        // Inverters give 3 points: p on inv1 and inv2, plus the calculated power on inv2. meter1
        // gives its single p, the site-level total counts under neither type, and a null type
        // gives an empty list.
        assertEquals(3, site.getPointListByDeviceType("inverter").size());
        assertEquals(1, site.getPointListByDeviceType("meter").size());
        assertTrue(site.getPointListByDeviceType(null).isEmpty());
        assertEquals(2, site.getDeviceListByDeviceType("inverter").size());
    }

    @Test
    public void timestampsOnlyMoveForward() {
        DeviceCal device = new DeviceCal("inv1", "site1", 1000);
        device.setTimestamp(900);
        device.setLastChangedTime(500);
        device.setLastChangedTime(400);
        SiteCal site = new SiteCal("site1", "inv1", device, null);
        site.setTimestamp(999);
        site.setLastChangedTime(500);
        site.setLastChangedTime(400);

        assertEquals(1000, device.getTimestamp());
        assertEquals(500, device.getLastChangedTime());
        assertEquals(1000, site.getTimestamp());
        assertEquals(400, site.getLastChangedTime());
    }

    @Test
    public void equalityIgnoresCalculationTimeButNotPointState() {
        SiteCal a = site();
        SiteCal b = site();
        a.setCalSysTime(1);
        a.getDeviceCal("inv1").setCalSysTime(2);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        PointCal changed = point("p", "inv1", "1");
        changed.setLastValue("0");
        assertNotEquals(point("p", "inv1", "1"), changed);
        assertNotEquals(point("p", "inv1", "1"), point("p", "inv1", "2"));
        b.getDeviceCal("inv1").addPoint(changed);
        assertNotEquals(a, b);
    }

    @Test
    public void aSiteSnapshotSurvivesSerialization() throws Exception {
        SiteCal site = site();
        site.addCalPoint(new VirtualPoint("total", null, "site1", "3", 1000));
        site.setCalSysTime(42);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(site);
        out.close();

        SiteCal copy = (SiteCal) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(site, copy);
        assertEquals(42, copy.getCalSysTime());
        assertTrue(copy.getVirtualDeviceCal().getPoint("total") instanceof VirtualPoint);
    }

    @Test
    public void theExamplesCalculationsLandInTheSnapshot() {
        SiteCal site = SimpleCalculateDemo.calculate();
        assertEquals("2300.0", site.getDeviceCal("inv1").getCalPointMap().get("power").getValue());
        assertEquals("4600.0", site.getDeviceCal("inv2").getCalPointMap().get("power").getValue());
        assertEquals("6900.0", site.getVirtualDeviceCal().getPoint("totalPower").getValue());
        assertEquals("6600.0", site.getVirtualDeviceCal().getPoint("average_totalPower").getValue());
    }
}
