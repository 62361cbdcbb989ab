/*
 * Holds the public fields shared by serializable instances: a UUID string, a name and an integer
 * type ID.
 */
package com.teldavik.energy.sdk.eos.calculate.data.service;

import java.io.Serializable;

/**
 * 实例的公共字段：UUID、名称和类型ID
 */
public abstract class AbstractInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uuid;

    public String name;

    public int typeId;
}
