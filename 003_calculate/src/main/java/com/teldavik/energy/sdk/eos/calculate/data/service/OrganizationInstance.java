/*
 * Instance record holding a set of category IDs and a list of spec-value pairs for the domain's
 * own attributes.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OrganizationInstance extends AbstractInstance {

    private static final long serialVersionUID = 2256758823495060009L;

    /**
     * 类别ID
     */
    public Set<Integer> categoryIds;
    /**
     * attributes只用于储存域本身的属性
     */
    public List<CIMAttributeSpecAndValue> attributes = new ArrayList<>();

    public OrganizationInstance() {
    }

    @Override
    public String toString() {
        // categoryIds starts null, so this prints "null" until a set is assigned.
        return String.format("%s - %s, type: %d, categories: %s", uuid, name, typeId, categoryIds);
    }

}
