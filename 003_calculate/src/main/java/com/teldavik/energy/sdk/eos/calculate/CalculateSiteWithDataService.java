/*
 * Site-level calculation contract that also hands implementations a data service, so they can
 * query instance attributes or records while combining devices.
 */
package com.teldavik.energy.sdk.eos.calculate;

import com.teldavik.energy.sdk.eos.calculate.data.IEosDataService;
import com.teldavik.energy.sdk.eos.calculate.data.SiteCal;
import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;

import java.io.Serializable;
import java.util.List;

public interface CalculateSiteWithDataService extends Serializable {


    List<VirtualPoint> calculate(SiteCal siteCal, IEosDataService dataService);
}
