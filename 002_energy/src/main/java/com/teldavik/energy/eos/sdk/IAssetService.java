package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 * 实时资产推送订阅服务接口
 *
 */
public interface IAssetService {

    /**
     * 设置订阅的资产和资产类型，并定义asset handler
     *
     * @param handler     资产更新回调handler
     * @param customerId  客户ID
     * @param assetIds    关注的资产ID列表
     * @param assetTypeIDs 关注的资产类别ID列表
     * @throws NullPointerException IAssetHandler为空
     * @throws SubscribeException   订阅发送超时异常
     */
    void subscribe(IAssetHandler handler, int customerId, Collection<String> assetIds, Collection<Integer> assetTypeIDs) throws NullPointerException, SubscribeException;


    /**
     * 取消订阅所有的资产推送服务
     *
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe() throws SubscribeException;

    /**
     * 取消订阅该handler，当该handler全部取消订阅后，自动取消所有订阅
     *
     * @param handler 资产更新回调handler
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe(IAssetHandler handler) throws SubscribeException;


    /**
     * 关闭并释放TCP连接
     */
    void shutdown();

    /**
     * 订阅关注的资产范围
     *
     * @param handler     资产更新回调handler
     * @param customerId  客户ID
     * @param assetIds    关注的资产ID列表
     * @throws SubscribeException   订阅发送超时
     */
    void subscribeAncestors(IAssetHandler handler, int customerId, Collection<String> assetIds) throws SubscribeException;

    /**
     * 订阅关注的资产类型
     *
     * @param handler     资产更新回调handler
     * @param customerId  客户ID
     * @param assetTypeIDs 关注的资产类别ID列表
     */
    void subscribeTypes(IAssetHandler handler, int customerId, Collection<Integer> assetTypeIDs) throws SubscribeException;
}
