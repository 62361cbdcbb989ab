/*
 * Serializable callback that turns a Window of grouped points into a list of virtual points.
 */
package com.teldavik.energy.sdk.eos.calculate.window;

import com.teldavik.energy.sdk.eos.calculate.data.VirtualPoint;

import java.io.Serializable;
import java.util.List;

public interface RegisterCalculateHandler extends Serializable {

    List<VirtualPoint> calculate(Window window);

}
