/*
 * Checks the alarm service: subscribing and unsubscribing send SubAllAlarm with sub and unsub, and
 * each element of a pushed JSON array reaches the handler in push order.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.sdk.eos.core.Alarm;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class AlarmTest extends PlatformTestBase {

    /**
     * timeStamp is the device id's length, and errMsg and boxId embed the id, so each alarm's
     * fields differ: dev0 gives timeStamp 4 and boxId box-dev0.
     */
    private static String alarm(String deviceId, int errType) {
        return "{\"deviceId\":\"" + deviceId + "\",\"errType\":" + errType + ",\"errMsg\":\"over voltage " + deviceId
                + "\",\"timeStamp\":" + deviceId.length() + ",\"boxId\":\"box-" + deviceId + "\"}";
    }

    private static void assertAlarm(String deviceId, Alarm.TYPE type, Alarm alarm) {
        assertEquals(deviceId, alarm.getDeviceId());
        assertEquals(type, alarm.getErrorType());
        assertEquals("over voltage " + deviceId, alarm.getMsg());
        assertEquals(deviceId.length(), alarm.getTimeStamp());
        assertEquals("box-" + deviceId, alarm.getBoxId());
    }

    @Test
    public void eachAlarmOfAPushReachesTheHandlerUntilUnsubscribed() throws Exception {
        final BlockingQueue<Alarm> alarms = new LinkedBlockingQueue<>();
        IAlarmService service = connect(SECRET).getAlarmService();
        service.subscribe(new IAlarmHandler() {
            public void alarmRead(Alarm alarmMsg) {
                alarms.add(alarmMsg);
                // Only the first alarm makes the handler throw; the test still expects the two
                // alarms after it.
                if (alarms.size() == 1) {
                    throw new IllegalStateException("handler failed");
                }
            }
        });
        // expect skips other classes, so this finds the subscription whatever was sent before it.
        assertEquals(Sdk.SubType.sub, expect(Sdk.SubAllAlarm.class).getSubType());

        // An errType beyond Alarm.TYPE loses that alarm alone, and a handler that throws loses none after it.
        platform.push(Sdk.AlertStrReq.newBuilder().setAlertJsonStr("[" + alarm("dev0", 0) + "," + alarm("dev9", Alarm.TYPE.values().length)
                + "," + alarm("dev1", 1) + "]").build());
        platform.push(Sdk.AlertStrReq.newBuilder().setAlertJsonStr("[" + alarm("device2", 2) + "]").build());
        // errType 0, 1 and 2 come out as INFO, WARNING and ERROR, and dev9 never arrives.
        assertAlarm("dev0", Alarm.TYPE.INFO, take(alarms));
        assertAlarm("dev1", Alarm.TYPE.WARNING, take(alarms));
        assertAlarm("device2", Alarm.TYPE.ERROR, take(alarms));
        assertTrue(alarms.isEmpty());

        service.unsubscribe();
        assertEquals(Sdk.SubType.unsub, expect(Sdk.SubAllAlarm.class).getSubType());
    }
}
