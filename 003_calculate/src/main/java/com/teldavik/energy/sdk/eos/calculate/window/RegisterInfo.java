package com.teldavik.energy.sdk.eos.calculate.window;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also serializes the PointInfo entries and the handler, so both must be
 * serializable.
 */
public class RegisterInfo implements Serializable {

    private static final long serialVersionUID = 4377792875484969142L;
    /**
     * 点域
     */
    private List<PointInfo> pointInfo;

    /**
     * 注册表类型
     */
    private RegisterType registerType;

    /**
     * 窗口长度,时间触发时触发间隔
     */
    private int timeLength;

    private Level level;

    private RegisterCalculateHandler calculateHandler;

    /**
     * timeLength comes before level in the parameter list. No argument is checked, so nulls and
     * non-positive timeLength are stored as given.
     */
    public RegisterInfo(List<PointInfo> pointInfo, RegisterType registerType, int timeLength, Level level, RegisterCalculateHandler calculate) {
        // The list is stored, not copied, so later changes by the caller show here.
        this.pointInfo = pointInfo;
        this.registerType = registerType;
        this.level = level;
        this.timeLength = timeLength;
        this.calculateHandler = calculate;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * @return the calculate
     */
    public RegisterCalculateHandler getCalculateHandler() {
        return calculateHandler;
    }

    /**
     * @param calculate the calculate to set
     */
    public void setCalculateHandler(RegisterCalculateHandler calculate) {
        this.calculateHandler = calculate;
    }

    /**
     * @return the registerType
     */
    public RegisterType getRegisterType() {
        return registerType;
    }

    /**
     * @param registerType the registerType to set
     */
    public void setRegisterType(RegisterType registerType) {
        this.registerType = registerType;
    }

    /**
     * @return the level
     */
    public Level getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * @return the pointInfo
     */
    public List<PointInfo> getPointInfo() {
        // Returns the stored list itself, so changes made through it alter this registration.
        return pointInfo;
    }

    /**
     * @param pointInfo the pointInfo to set
     */
    public void setPointInfo(List<PointInfo> pointInfo) {
        this.pointInfo = pointInfo;
    }
}
