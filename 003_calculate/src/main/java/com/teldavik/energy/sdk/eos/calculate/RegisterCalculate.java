/*
 * Contract whose implementations return the registration entries for the scheduled calculations
 * they want run.
 */
package com.teldavik.energy.sdk.eos.calculate;

import com.teldavik.energy.sdk.eos.calculate.window.RegisterInfo;

import java.io.Serializable;
import java.util.List;

public interface RegisterCalculate extends Serializable {

    /**
     * 注册散点指标计算计划
     *
     * @return 注册信息类列表
     */
    List<RegisterInfo> register();
}
