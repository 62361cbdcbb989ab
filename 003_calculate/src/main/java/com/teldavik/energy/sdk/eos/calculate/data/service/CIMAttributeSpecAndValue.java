/*
 * Extends the attribute description with a string value, pairing a spec with the value set for it;
 * the copy constructor reads its fields from an existing spec.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

import java.util.List;

public class CIMAttributeSpecAndValue extends CIMAttributeSpec {

    private static final long serialVersionUID = -6095988859045932036L;

    /**
     * 属性对应的值
     */
    public String value;

    public CIMAttributeSpecAndValue() {
    }

    public CIMAttributeSpecAndValue(String key, int valueType, int displayId, String value) {
        super(key, valueType, displayId);
        this.value = value;
    }

    public CIMAttributeSpecAndValue(String key, int valueType, List<String> valueTypeArgs, int displayId, String value) {
        super(key, valueType, valueTypeArgs, displayId);
        this.value = value;
    }

    public CIMAttributeSpecAndValue(CIMAttributeSpec spec, String value) {
        // Passes the spec's own valueTypeArgs list, so both objects share one list. A null spec
        // throws NullPointerException here.
        super(spec.key, spec.valueType, spec.valueTypeArgs, spec.displayId);
        this.value = value;
    }
}
