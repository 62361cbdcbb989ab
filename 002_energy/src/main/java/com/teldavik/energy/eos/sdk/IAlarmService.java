package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

/**
 * 告警推送相关 接口服务类
 *
 */
public interface IAlarmService {

    /**
     * 订阅全量告警服务
     *
     * @param handler   实现推送回调方法的handler
     * @throws NullPointerException IAlarmHandler为空
     * @throws SubscribeException  订阅发送超时
     */
    void subscribe(IAlarmHandler handler) throws NullPointerException, SubscribeException;


    /**
     * 取消订阅全量告警服务
     *
     * @throws SubscribeException 发送取消订阅失败
     */
    void unsubscribe() throws SubscribeException;


    /**
     * 关闭并释放TCP连接
     */
    void shutdown();
}
