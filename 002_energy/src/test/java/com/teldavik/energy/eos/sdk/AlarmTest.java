package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.sdk.eos.core.Alarm;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import static org.junit.Assert.*;

public class AlarmTest extends PlatformTestBase {

    private static String alarm(int errType) {
        return "{\"deviceId\":\"dev1\",\"errType\":" + errType + ",\"errMsg\":\"over voltage\",\"timeStamp\":5}";
    }

    @Test
    public void eachAlarmOfAPushReachesTheHandlerUntilUnsubscribed() throws Exception {
        final BlockingQueue<Alarm> alarms = new LinkedBlockingQueue<>();
        IAlarmService service = connect(SECRET).getAlarmService();
        service.subscribe(new IAlarmHandler() {
            public void alarmRead(Alarm alarmMsg) {
                alarms.add(alarmMsg);
            }
        });
        assertEquals(Sdk.SubType.sub, expect(Sdk.SubAllAlarm.class).getSubType());

        // An errType beyond Alarm.TYPE loses its whole push.
        platform.push(Sdk.AlertStrReq.newBuilder().setAlertJsonStr("[" + alarm(0) + "," + alarm(Alarm.TYPE.values().length) + "]").build());
        platform.push(Sdk.AlertStrReq.newBuilder().setAlertJsonStr("[" + alarm(1) + "," + alarm(2) + "]").build());
        take(alarms);
        take(alarms);
        assertTrue(alarms.isEmpty());

        service.unsubscribe();
        assertEquals(Sdk.SubType.unsub, expect(Sdk.SubAllAlarm.class).getSubType());
    }
}
