/*
 * Instance record adding a category ID, a parent domain ID, a device ID and a string attribute map
 * to the inherited instance fields.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

public class ImplementInstance extends AbstractInstance {

    private static final long serialVersionUID = 1986325181516928220L;

    /**
     * 分类ID，具体定义可到Category中查找
     */
    public int categoryId;

    /**
     * 上一级域ID
     */
    public int domainId;

    public int deviceId;

    /**
     * 对象属性
     */
    public CIMAttributeValues attributes = CIMAttributeValues.of();

    public ImplementInstance() {
        // Do nothing
    }

    @Override
    public String toString() {
        // uuid, name and typeId come from the parent class. typeId is formatted with %d, so it
        // must hold an integral value.
        return String.format("%s - %s, type: %d, category: %d", uuid, name, typeId, categoryId);
    }

}
