/*
 * Checks calculated-point subscriptions: subscribing points for a site sends a SubDomainData of
 * type ptsub, and a pushed PointDetail matching point and site reaches every such handler as a
 * PointCal.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.sdk.eos.calculate.data.PointCal;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class PointCalTest extends PlatformTestBase {

    @Test
    public void calculatedPointsAreSubscribedAsPtsubAndArriveAsPointCal() throws Exception {
        final BlockingQueue<PointCal> points = new LinkedBlockingQueue<>();
        IDataService data = connect(SECRET).getDataService();
        // Both handlers throw: neither keeps the point from the other.
        for (int i = 0; i < 2; i++) {
            data.subscribe(new IPointCalHandler() {
                public void pointRead(PointCal point) {
                    points.add(point);
                    throw new IllegalStateException("handler failed");
                }
            }, Collections.singletonList("power"), "site1");
        }
        Sdk.SubDomainData sub = expect(Sdk.SubDomainData.class);
        assertEquals(Sdk.SubType.ptsub, sub.getSubType());
        assertEquals("site1", sub.getDomain());

        // p, d, v and t give point, device, value and timestamp, a is parsed into the attribute
        // map, and lv, lt, lcv and lct fill the last-value fields set on expected below.
        Sdk.PointDetail.Builder detail = Sdk.PointDetail.newBuilder().setP("power").setD("dev1").setS("site1").setM("site1")
                .setV("12.5").setT(1000).setA("{\"unit\":\"kW\"}").setLv("10").setLt(900).setLcv("11").setLct(950);
        // clone keeps the base builder intact for each variant; voltage is not subscribed and an m
        // of site2 does not match, so only the third push arrives.
        platform.push(detail.clone().setP("voltage").build());
        platform.push(detail.clone().setM("site2").build());
        platform.push(detail.build());

        PointCal expected = new PointCal("power", "dev1", "site1", "site1", "12.5", 1000,
                Collections.singletonMap("unit", "kW"));
        expected.setLastValue("10");
        expected.setLastTimestamp(900);
        expected.setLastChangedValue("11");
        expected.setLastChangedTimestamp(950);
        assertEquals(expected, take(points));
        assertEquals(expected, take(points));
        assertTrue(points.isEmpty());
    }
}
