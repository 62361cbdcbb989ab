/*
 * Device-level calculation contract whose implementations also receive a data service for looking
 * up instance attributes and records while calculating.
 */
package com.teldavik.energy.sdk.eos.calculate;

import com.teldavik.energy.sdk.eos.calculate.data.DeviceCal;
import com.teldavik.energy.sdk.eos.calculate.data.IEosDataService;
import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;

import java.io.Serializable;
import java.util.List;

public interface CalculateDeviceWithDataService extends Serializable {

    List<VirtualPoint> calculate(DeviceCal deviceCal, IEosDataService dataService);
}
