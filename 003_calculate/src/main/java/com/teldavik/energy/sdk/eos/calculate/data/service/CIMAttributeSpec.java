/*
 * Serializable description of one attribute: its key, an int value type with optional string
 * arguments, and a display ID. The constructors fill these fields, and the four-argument form
 * keeps the default empty list when it is given null.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CIMAttributeSpec implements Serializable {

    private static final long serialVersionUID = 5065415812467546500L;

    /**
     * key
     */
    public String key;

    /**
     * 值类型
     */
    public int valueType;

    /**
     * 值类型所带参数
     */
    public List<String> valueTypeArgs = new ArrayList<>();

    /**
     * 用户界面显示名称ID
     */
    public int displayId;

    public CIMAttributeSpec() {
    }

    public CIMAttributeSpec(String key, int valueType, int displayId) {
        this.key = key;
        this.valueType = valueType;
        this.displayId = displayId;
    }

    public CIMAttributeSpec(String key, int valueType, List<String> valueTypeArgs, int displayId) {
        this(key, valueType, displayId);
        // Ignoring null means valueTypeArgs is never null after this constructor. A non-null list
        // is stored by reference, not copied, so later changes the caller makes to it show here
        // too.
        if (valueTypeArgs != null) {
            this.valueTypeArgs = valueTypeArgs;
        }
    }

}
