/*
 * Serializable holder passed to a calculate handler. It pairs a map from string keys to point
 * lists with a data service. Both are set once in the constructor, and there are no setters.
 */
package com.teldavik.energy.sdk.eos.calculate.window;

import com.teldavik.energy.sdk.eos.calculate.data.IEosDataService;
import com.teldavik.energy.sdk.eos.calculate.data.PointCal;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Window implements Serializable {
    private Map<String, List<PointCal>> pointMap;
    private IEosDataService dataService;

    public Window(Map<String, List<PointCal>> pointMap, IEosDataService dataService) {
        this.pointMap = pointMap;
        this.dataService = dataService;
    }

    /**
     * @return the pointMap
     */
    public Map<String, List<PointCal>> getPointMap() {
        // Returns the stored map itself rather than a copy, so callers can change what the window
        // holds.
        return pointMap;
    }

    /**
     * @return the dataService
     */
    public IEosDataService getDataService() {
        return dataService;
    }

}
