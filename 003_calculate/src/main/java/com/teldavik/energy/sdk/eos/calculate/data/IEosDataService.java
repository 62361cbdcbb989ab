package com.teldavik.energy.sdk.eos.calculate.data;

import com.teldavik.energy.sdk.eos.calculate.data.service.AbstractInstance;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 对应的实现客户端接口
 */
public interface IEosDataService extends Serializable {

    /**
     * Extends Serializable, so any implementation handed to a calculation must serialize along
     * with its fields.
     */
    String getInstanceAttributeValue(String instanceID, String attributeName);

    /**
     * This overload returns only the named attributes. The next one returns all attributes of the
     * instance.
     */
    Map<String, String> getInstanceAttributeValues(String instanceID, List<String> attributeNames);

    Map<String, String> getInstanceAttributeValues(String instanceID);

    @Deprecated
    List<? extends AbstractInstance> searchAncestorsForInstance(String instanceID, int businessType);

    /**
     * 通过defineid 获取实例ID
     *
     * @param defineID
     * @return
     */
    String getSpaceIdByUUID(String defineID);

    /**
     * 根据key/value值查找唯一值
     *
     * @param type
     * @param key
     * @param value
     * @return
     */
    Map<String, Object> findByKey(String type, String key, String value);

    /**
     * 多个类型批量查询 查可查多条结果
     *
     * @param type
     * @param key
     * @param value
     * @return
     */
    Map<String, Map<String, Object>> findByKey(String type, String key, List<String> value);

    /**
     * 检查某个点是否被绑定。
     *
     * @param objectType
     * @param observation
     * @return
     */
    boolean isPointMapped(String objectType, String observation);

}
