package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 * DF2能源物联网平台实时Event推送订阅服务
 *
 */
public interface IEventV2Service {
    /**
     * 根据客户列表，订阅Event推送
     *
     * @param handler       事件回调方法
     * @param customerIDs   客户ID列表
     * @throws NullPointerException IEventV2Handler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IEventV2Handler handler, Collection<String> customerIDs) throws NullPointerException, SubscribeException;

    /**
     * 根据站点列表和事件代码列表，订阅指定事件
     *
     * @param handler 事件回调方法
     * @param siteIDs 站点列表
     * @param codes   事件代码列表
     * @throws NullPointerException EventV2Handler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IEventV2Handler handler, Collection<String> siteIDs, Collection<String> codes) throws NullPointerException, SubscribeException;

    /**
     * 取消全部Event的订阅
     *
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe() throws SubscribeException;

    /**
     * 断开指定事件处理器的订阅
     *
     * @param handler 事件回调方法
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe(IEventV2Handler handler) throws SubscribeException;

    /**
     * 关闭并释放TCP连接。
     */
    void shutdown();
}
