package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.SubscribeException;

import java.util.Collection;

/**
 * 实时点订阅推送服务接口
 */
public interface IDataService {

    /**
     * 根据指定点列表，订阅点详细信息推送
     *
     * @param handler 点推送handler
     * @param points  点列表
     * @throws NullPointerException IDataHandler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IDataHandler handler, Collection<PointInfo> points) throws NullPointerException, SubscribeException;

    /**
     * 订阅所有实时数据点推送服务
     *
     * @throws NullPointerException IDataHandler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IDataHandler handler) throws NullPointerException, SubscribeException;

    /**
     * 根据站点列表和关注点，订阅点详细信息推送服务
     *
     * @param handler 点推送handler
     * @param siteIds 站点ID列表
     * @param codes   点名称
     * @throws NullPointerException IDataHandler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IDataHandler handler, Collection<String> siteIds, String... codes) throws NullPointerException, SubscribeException;

    /**
     * 取消该handler下的所有订阅, suscribe和subscribe(IDataHandler handler)统一维护
     *
     * @param handler 点推送handler
     * @throws NullPointerException IDataHandler为空
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe(IDataHandler handler) throws NullPointerException, SubscribeException;

    /**
     * 取消对应handler下对应站点关注点信息的订阅
     *
     * @param handler 点推送handler
     * @param siteIds 站点ID列表
     * @param code    点名称
     * @throws NullPointerException IDataHandler为空
     * @throws SubscribeException 取消订阅失败异常
     */
    void unsubscribe(IDataHandler handler, Collection<String> siteIds, String code) throws NullPointerException, SubscribeException;

    /**
     * 订阅计算点推送
     *
     * @param handler 计算点回调方法
     * @param endPointsSiteIds 站点列表
     * @param endPointsNames 计算点列表
     * @throws NullPointerException IPointCalHandler为空
     * @throws SubscribeException 订阅失败异常
     */
    void subscribe(IPointCalHandler handler, Collection<String> endPointsSiteIds, String... endPointsNames) throws NullPointerException, SubscribeException;

    /**
     * 关闭并释放TCP连接
     */
    void shutdown();
}
