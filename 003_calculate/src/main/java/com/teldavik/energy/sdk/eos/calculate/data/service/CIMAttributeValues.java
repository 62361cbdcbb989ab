/*
 * A HashMap from attribute key to string value, with static factories for zero to four pairs. Each
 * factory builds a new mutable map and puts the pairs in argument order, so the result can be
 * changed like any HashMap.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

import java.util.HashMap;
import java.util.Map;

public class CIMAttributeValues extends HashMap<String, String> {

    private static final long serialVersionUID = -7294861641972672728L;

    public CIMAttributeValues() {
    }

    public CIMAttributeValues(Map<String, String> attributes) {
        // Copies the entries at construction, so later changes to the source map do not reach this
        // one; a null source throws NullPointerException.
        putAll(attributes);
    }

    /**
     * Returns a new empty instance on each call, never a shared one, so callers may add entries
     * freely.
     */
    public static CIMAttributeValues of() {
        return new CIMAttributeValues();
    }

    public static CIMAttributeValues of(String k1, String v1) {
        CIMAttributeValues instance = new CIMAttributeValues();
        instance.put(k1, v1);
        return instance;
    }

    public static CIMAttributeValues of(String k1, String v1,
                                        String k2, String v2) {
        CIMAttributeValues instance = new CIMAttributeValues();
        instance.put(k1, v1);
        instance.put(k2, v2);
        return instance;
    }

    public static CIMAttributeValues of(String k1, String v1,
                                        String k2, String v2,
                                        String k3, String v3) {
        CIMAttributeValues instance = new CIMAttributeValues();
        // Pairs are put in order, so a repeated key keeps the later value:
        // of("a","1","b","2","a","3") yields two entries, a=3 and b=2.
        instance.put(k1, v1);
        instance.put(k2, v2);
        instance.put(k3, v3);
        return instance;
    }

    public static CIMAttributeValues of(String k1, String v1,
                                        String k2, String v2,
                                        String k3, String v3,
                                        String k4, String v4) {
        CIMAttributeValues instance = new CIMAttributeValues();
        instance.put(k1, v1);
        instance.put(k2, v2);
        instance.put(k3, v3);
        instance.put(k4, v4);
        return instance;
    }

}
