/*
 * Holds one alarm handler and a transport, sends alarm subscribe and unsubscribe requests over
 * that transport, and turns incoming alarm JSON batches into Alarm objects for the handler.
 * subscribe stores the handler before sending the sub request, and the request is written only
 * when a transport is set and started; otherwise nothing goes out and sendSubMsg can be called
 * again later. shutdown clears both fields, after which no requests are sent and incoming alarms
 * are parsed but dropped.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.sdk.eos.core.Alarm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AlarmProcessProxy {
	private Logger logger = LoggerFactory.getLogger(AlarmProcessProxy.class);
	private IAlarmHandler alarmHandler = null;
	private Transport transport = null;


	public void setTransport(Transport transport){
		this.transport = transport;
	}

	public void sendSubMsg(){
		if(transport != null){
			sendMsg(Sdk.SubType.sub);
		}

	}

	private void sendUnsubMsg(){
		if(transport != null){
			sendMsg(Sdk.SubType.unsub);
		}

	}

	private void sendMsg(Sdk.SubType subType){
		// Callers check transport for null before calling, since both this log line and the next
		// test dereference it.
		logger.info("subscribe alarm: " + subType + ": " + transport.isStarted());
		if(transport.isStarted()){
			transport.write(Sdk.SubAllAlarm.newBuilder().setSubType(subType).build());
		}

	}

	public void subscribe(IAlarmHandler handler) throws NullPointerException, SubscribeException{

		if(handler == null){
			throw new NullPointerException("handler null");
		}

		this.alarmHandler = handler;

		sendSubMsg();

	}

	/**
	 * A malformed alarm or a failing handler call is logged and skipped; the other alarms in the
	 * same batch are still delivered.
	 */
	public void msgToHandler(Sdk.AlertStrReq msg){

		try {
			List<Alarm> alarms = getAlarms(msg);
			for (Alarm alarm:alarms) {
				// The handler is checked per alarm, so a batch arriving with no handler set is
				// still parsed and then discarded.
				if(alarmHandler != null){
					try {
						alarmHandler.alarmRead(alarm);
					}catch (Exception e){
						logger.error("callback error: " + e);
					}
				}

			}
		}catch (Exception e){
			// Reached when the payload as a whole is not a JSON array; then no alarm from that
			// batch is delivered.
			logger.error("callback error: " + e);
		}

	}



	private List<Alarm> getAlarms(Sdk.AlertStrReq msg){
		List<Alarm> alarms = new ArrayList<>();
		JSONArray jArray = new JSONArray(msg.getAlertJsonStr());
		for (int idx = 0; idx < jArray.length(); idx ++) {
			try {
				JSONObject jObj = jArray.getJSONObject(idx);

				Alarm alarm = new Alarm();
				alarm.setDeviceId(jObj.getString("deviceId"));
				// errType is used as an ordinal into Alarm.TYPE. An out-of-range value throws, and
				// that alarm alone is lost.
				alarm.setErrorType(Alarm.TYPE.values()[jObj.getInt("errType")]);
				alarm.setMsg(jObj.getString("errMsg"));
				alarm.setTimeStamp(jObj.getLong("timeStamp"));
				// boxId may be absent, because optString does not throw; a missing deviceId,
				// errType, errMsg or timeStamp throws and drops only that alarm.
				alarm.setBoxId(jObj.optString("boxId"));

				alarms.add(alarm);
			}catch (Exception e){
				logger.error("alarm error: " + e);
			}
		}
		return alarms;
	}


	public void unsubscribe() throws SubscribeException {
		try {
			sendUnsubMsg();
			// The handler is cleared even when no transport is set and so no unsub request was
			// sent.
			alarmHandler = null;

		}catch (Exception e){

			logger.error("exception: " + e);
			throw new SubscribeException("unsubscribe failed.");
		}

	}

	public void shutdown(){

		transport = null;
		alarmHandler = null;

	}
}
