/*
 * Keeps the subscription state of data handlers and point-calculation handlers, turns subscribe
 * and unsubscribe calls into Sdk messages written through the shared Transport, and routes
 * incoming records to the handlers whose state matches. Each handler owns a map from a device key
 * to a map from domain to point ids: the ALL key holds domain subscriptions, device keys hold
 * per-device points under DEFAULTDOMAIN, and an empty map means the handler takes everything.
 * validPoint reads this structure for delivery, and getPtMap flattens it for sendSubMsg and the
 * whole-handler unsubscribe. setTransport must run before any subscribe or unsubscribe call, or
 * they throw NullPointerException.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.sdk.eos.calculate.data.PointCal;
import com.teldavik.energy.sdk.eos.core.Point;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅多个handler，使用多个map，数据处理时都去遍历一遍map
 * 每个map，一一比较是否含有当前点
 */
class DataProcessProxy {

    private static Logger logger = LoggerFactory.getLogger(DataProcessProxy.class);

    /**
     * Sentinel outer key under which domain subscriptions are kept as domain to point ids; once
     * present, validPoint matches by domain and stops consulting device keys.
     */
    private static final String ALL = "__CLOUD*ALL*DEVICE__";
    /**
     * Inner key for per-device points, and the domain used when a domain subscription names none;
     * under ALL, a point listed here matches in every domain.
     */
    private static final String DEFAULTDOMAIN = "__DEFAULT*DOMAIN__";

    /**
     * Data handler to device key to domain to point ids. An empty map counts as subscribe-all in
     * both validPoint and sendSubMsg, so emptying a handler's map without removing the entry
     * carries that meaning.
     */
    private Map<IDataHandler, Map<String, Map<String, Set<String>>>> handler2devPtSetMap
            = new ConcurrentHashMap<>();

    /**
     * Same layout for point-calculation handlers; the shown code fills only the ALL key here, and
     * these subscriptions are sent with SubType ptsub.
     */
    private Map<IPointCalHandler, Map<String, Map<String, Set<String>>>> ptHandler2devPtSetMap
            = new ConcurrentHashMap<>();

    /**
     * Null until setTransport and again after shutdown; sendSubMsg returns quietly while it is
     * null.
     */
    private Transport transport = null;

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    private void init(IDataHandler handler) throws NullPointerException {
        if (handler == null) {
            throw new NullPointerException("handler null");
        }
        if (transport == null) {
            throw new NullPointerException("transport null");
        }
    }

    /**
     * 将订阅信息拆分为按域订阅的点(domainPtMap)和按设备订阅的点(devPtMap)
     */
    private void getPtMap(Map<String, Map<String, Set<String>>> dev2PtMap,
                          Map<String, Set<String>> domainPtMap,
                          Map<String, Set<String>> devPtMap) {

        // Merges into the output maps rather than replacing them, so one call per handler yields
        // the union: A with ALL {d1:{p1}} and B with ALL {d1:{p2}} give domainPtMap {d1:{p1,p2}}.
        for (String dev : dev2PtMap.keySet()) {
            if (dev.equals(ALL)) {
                // 订阅了域，分装到domain中
                Map<String, Set<String>> domainPt = dev2PtMap.get(ALL);
                for (String domain : domainPt.keySet()) {
                    Set<String> points = domainPtMap.get(domain);
                    if (points == null) {
                        domainPtMap.put(domain, points = new HashSet<>());
                    }
                    points.addAll(domainPt.get(domain));
                }
            } else {
                // 订阅了设备，如果该设备订阅的是默认的domain
                Map<String, Set<String>> defaultDomainPt = dev2PtMap.get(dev);
                Set<String> points = devPtMap.get(dev);
                if (points == null) {
                    devPtMap.put(dev, points = new HashSet<>());
                }
                points.addAll(defaultDomainPt.get(DEFAULTDOMAIN));
            }
        }
    }

    /**
     * One SubDomainData per domain; empty sets are skipped, and nothing is written while the
     * transport is not started.
     */
    private void sendDomainInfo(Sdk.SubType subType, Map<String, Set<String>> domainPtMap) {
        if (!domainPtMap.isEmpty() && transport.isStarted()) {
            for (String domain : domainPtMap.keySet()) {
                Set<String> points = domainPtMap.get(domain);
                if (points.isEmpty()) {
                    continue;
                }
                transport.write(Sdk.SubDomainData.newBuilder()
                        .setDomain(domain)
                        .addAllPoints(points)
                        .setSubType(subType)
                        .build());
            }
        }
    }

    /**
     * Packs every device and point pair into a single SubDevData: {dev1:{p1,p2}, dev2:{p3}}
     * becomes one message with three PointInfoReq entries.
     */
    private void sendDevInfo(Sdk.SubType subType, Map<String, Set<String>> devPtMap) {
        if (!devPtMap.isEmpty() && transport.isStarted()) {
            Sdk.SubDevData.Builder devBuilder = Sdk.SubDevData.newBuilder();
            devBuilder.setSubType(subType);
            for (Map.Entry<String, Set<String>> entry : devPtMap.entrySet()) {
                for (String point : entry.getValue()) {
                    devBuilder.addDevPts(Sdk.PointInfoReq.newBuilder()
                            .setDevice(entry.getKey())
                            .setPoint(point)
                            .build());
                }
            }
            transport.write(devBuilder.build());
        }
    }

    /**
     * Rebuilds the messages from the whole current state rather than from deltas, so every
     * handler's subscriptions are sent again in one pass.
     */
    public void sendSubMsg() {
        if (transport == null) {
            return;
        }
        Sdk.SubAllData.Builder allBuilder = null;
        //key=domain, 给IDataHandler发订阅信息
        Map<String, Set<String>> domainPtMap = new HashMap<>();

        //key=domain, 给IPointCalHandler发订阅信息
        Map<String, Set<String>> ptDomainPtMap = new HashMap<>();

        //key=device, 关于设备点的订阅信息，都发
        Map<String, Set<String>> devPtMap = new HashMap<>();

        for (IDataHandler handler : handler2devPtSetMap.keySet()) {
            Map<String, Map<String, Set<String>>> dev2Pt = handler2devPtSetMap.get(handler);
            if (dev2Pt.isEmpty()) {
                if (allBuilder == null) {
                    allBuilder = Sdk.SubAllData.newBuilder();
                }
                continue;
            }
            getPtMap(dev2Pt, domainPtMap, devPtMap);
        }

        // Point-calculation handlers fill their own domain map but the shared devPtMap, so any
        // device entries they hold go out as plain sub along with the data handlers' ones.
        for (Map.Entry<IPointCalHandler,
                Map<String, Map<String, Set<String>>>> entry : ptHandler2devPtSetMap.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            getPtMap(entry.getValue(), ptDomainPtMap, devPtMap);
        }


        // When any data handler subscribes to all, SubAllData replaces the sub messages. The ptsub
        // domain messages are sent in either case.
        if (allBuilder != null) {
            // Written without the isStarted check that the send helpers apply; the log line
            // records whether the transport was started at that moment.
            transport.write(allBuilder.setSubType(Sdk.SubType.sub).build());
            logger.info("subscribe all" + transport.isStarted());
        } else {
            sendDomainInfo(Sdk.SubType.sub, domainPtMap);
            logger.info("subscribe domain: " + domainPtMap + ": " + transport.isStarted());

            sendDevInfo(Sdk.SubType.sub, devPtMap);
            logger.info("subscribe dev: " + devPtMap + ": " + transport.isStarted());
        }

        sendDomainInfo(Sdk.SubType.ptsub, ptDomainPtMap);
        logger.info("subscribe domain: " + ptDomainPtMap + ": " + transport.isStarted());
    }

    /**
     * 调用订阅数据的handler处理数据
     */
    public void msgToHandler(Common.KVPairRecord msg) {
        // Each callback has its own try, so a failing handler stops delivery of no other point.
        try {
            for (IDataHandler handler : handler2devPtSetMap.keySet()) {
                List<Point> points = getPoint(handler2devPtSetMap.get(handler), msg);
                for (Point point : points) {
                    try {
                        handler.dataRead(point);
                    } catch (Exception e) {
                        logger.error("callback err: " + e);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when a step outside a callback fails, such as getPoint; the handlers not yet
            // visited then get nothing for this record.
            logger.error("callback err: " + e);
        }
    }

    public void msgToHandler(Sdk.PointDetail msg) {
        try {
            // Attributes arrive as a JSON object string; a parse failure lands in the outer catch,
            // so no handler sees this point.
            Map<String, String> attrs = new Gson()
                    .fromJson(msg.getA(),
                            new TypeToken<Map<String, String>>() {
                            }.getType());
            PointCal point = new PointCal(msg.getP(),
                    msg.getD(),
                    msg.getS(),
                    msg.getM(),
                    msg.getV(),
                    msg.getT(),
                    attrs);

            point.setLastValue(msg.getLv());
            point.setLastTimestamp(msg.getLt());
            point.setLastChangedValue(msg.getLcv());
            point.setLastChangedTimestamp(msg.getLct());

            for (Map.Entry<IPointCalHandler,
                    Map<String, Map<String, Set<String>>>> entry : ptHandler2devPtSetMap.entrySet()) {
                // The m field serves as the domain id here, and one PointCal instance goes to
                // every matching handler, so changes a handler makes to it are seen by later
                // handlers.
                if (validPoint(msg.getP(), msg.getD(), msg.getM(), entry.getValue())) {
                    try {
                        entry.getKey().pointRead(point);
                    } catch (Exception e) {
                        logger.error("callback err: " + e);
                    }
                }
            }

        } catch (Exception e) {
            logger.error("callback err: " + e);
        }

    }

    public void subscribe(IDataHandler handler) throws NullPointerException, SubscribeException {
        init(handler);
        // Clearing instead of removing leaves an empty map, the subscribe-all marker, and drops
        // this handler's earlier device and domain subscriptions.
        Map<String, Map<String, Set<String>>> devPtMap = getDevPtMap(handler);

        // 之前如果，订阅了其他设备，则先清空
        devPtMap.clear();
        logger.info("sub all: " + transport.isStarted());
        // The state is recorded even when the transport is not started, so sendSubMsg can still
        // send SubAllData from the empty map.
        if (transport.isStarted()) {
            transport.write(Sdk.SubAllData.newBuilder().setSubType(Sdk.SubType.sub).build());
        }
    }

    /**
     * 订阅一部分点，不区分域
     */
    public void subscribe(IDataHandler handler, Collection<PointInfo> points)
            throws NullPointerException, SubscribeException {
        init(handler);
        if (points == null) {
            throw new NullPointerException("points is null");
        }
        // Returns before getDevPtMap so an empty request never creates an empty map, which would
        // read as subscribe-all.
        if (points.isEmpty()) {
            return;//订阅直接返回
        }
        Map<String, Map<String, Set<String>>> devPtMap = getDevPtMap(handler);

        // Points accumulate across calls in each device's DEFAULTDOMAIN set: calls with (dev1,p1)
        // then (dev1,p2) leave dev1 -> {DEFAULTDOMAIN:{p1,p2}}.
        for (PointInfo pointInfo : points) {
            String devId = pointInfo.getDeviceId();
            Map<String, Set<String>> pMap = devPtMap.get(devId);
            if (pMap == null) {
                devPtMap.put(devId, pMap = new HashMap<>());
            }
            Set<String> pSet = pMap.get(DEFAULTDOMAIN);
            if (pSet == null) {
                pMap.put(DEFAULTDOMAIN, pSet = new HashSet<String>());
            }
            pSet.add(pointInfo.getPointId());
        }

        // send to cloud
        Sdk.SubDevData.Builder builder = Sdk.SubDevData.newBuilder();
        builder.setSubType(Sdk.SubType.sub);
        // The message carries only this call's pairs, including any duplicates, not the
        // accumulated set.
        for (PointInfo pointInfo : points) {
            builder.addDevPts(Sdk.PointInfoReq.newBuilder()
                    .setDevice(pointInfo.getDeviceId())
                    .setPoint(pointInfo.getPointId()));
        }
        logger.info("sub points: " + points.size() + ": " + transport.isStarted());
        if (transport.isStarted()) {
            transport.write(builder.build());
        }

    }

    /**
     * 订阅一部分点，区分域
     */
    public void subscribe(IDataHandler handler, Collection<String> pointIds,
                          String... domainIds) throws NullPointerException, SubscribeException {
        // Adding the ALL entry makes the map non-empty, so the handler stops counting as
        // subscribe-all even when pointIds is empty.
        init(handler);
        Map<String, Map<String, Set<String>>> devPtMap = getDevPtMap(handler);
        Map<String, Set<String>> pMap = devPtMap.get(ALL);
        if (pMap == null) {
            devPtMap.put(ALL, pMap = new HashMap<>());
        }

        List<String> domainList = null;
        // With no domain ids the points go under DEFAULTDOMAIN, so subscribe(h, [p1]) delivers p1
        // from every domain.
        if (domainIds == null || domainIds.length == 0) {
            domainList = new ArrayList<>();
            domainList.add(DEFAULTDOMAIN);
        } else {
            domainList = Arrays.asList(domainIds);
        }
        for (String domainId : domainList) {
            Set<String> pSet = pMap.get(domainId);
            if (pSet == null) {
                pMap.put(domainId, pSet = new HashSet<String>());
            }
            pSet.addAll(pointIds);

            // send to cloud
            Sdk.SubDomainData.Builder builder = Sdk.SubDomainData.newBuilder();
            builder.setDomain(domainId)
                    .setSubType(Sdk.SubType.sub)
                    .addAllPoints(pointIds);
            logger.info("sub domain: " + domainId + ": " + transport.isStarted());

            if (transport.isStarted()) {
                transport.write(builder.build());
            }
        }
    }

    /**
     * 订阅一部分点，区分域
     */
    public void subscribe(IPointCalHandler handler, Collection<String> pointIds,
                          String... domainIds) {
        // Mirrors the data-handler domain subscribe but stores into ptHandler2devPtSetMap and
        // sends ptsub; matching points reach the handler through msgToHandler(Sdk.PointDetail).
        if (handler == null) {
            throw new NullPointerException("handler null");
        }
        if (transport == null) {
            throw new NullPointerException("transport null");
        }

        Map<String, Map<String, Set<String>>> devPtMap = ptHandler2devPtSetMap.get(handler);
        if (devPtMap == null) {
            ptHandler2devPtSetMap.put(handler, devPtMap = new ConcurrentHashMap<>());
        }
        Map<String, Set<String>> pMap = devPtMap.get(ALL);
        if (pMap == null) {
            devPtMap.put(ALL, pMap = new HashMap<>());
        }

        List<String> domainList = null;
        if (domainIds == null || domainIds.length == 0) {
            domainList = new ArrayList<>();
            domainList.add(DEFAULTDOMAIN);
        } else {
            domainList = Arrays.asList(domainIds);
        }
        for (String domainId : domainList) {
            Set<String> pSet = pMap.get(domainId);
            if (pSet == null) {
                pMap.put(domainId, pSet = new HashSet<String>());
            }
            pSet.addAll(pointIds);

            // send to cloud
            Sdk.SubDomainData.Builder builder = Sdk.SubDomainData.newBuilder();
            builder.setDomain(domainId)
                    .setSubType(Sdk.SubType.ptsub)
                    .addAllPoints(pointIds);
            logger.info("sub domain: " + domainId + ": " + transport.isStarted());
            if (transport.isStarted()) {
                transport.write(builder.build());
            }
        }
    }

    /**
     * Get-or-create; a new map is empty and so means subscribe-all until the caller adds entries.
     */
    private Map<String, Map<String, Set<String>>> getDevPtMap(IDataHandler handler) {
        Map<String, Map<String, Set<String>>> devPtMap = handler2devPtSetMap.get(handler);
        if (devPtMap == null) {
            handler2devPtSetMap.put(handler, devPtMap = new ConcurrentHashMap<>());
        }
        return devPtMap;
    }

    /**
     * 取消订阅 所有设备的所有点记录，向平台发送unsubscribe, 并清空点集。
     */
    public synchronized void unsubscribe(IDataHandler handler)
            throws NullPointerException, SubscribeException {
        // Synchronized on this proxy, so whole-handler unsubscribes run one at a time; any failure
        // is logged and rethrown as SubscribeException.
        if (handler == null) {
            throw new NullPointerException("handler null");
        }
        if (transport == null) {
            throw new NullPointerException("transport null");
        }

        //发送UN订阅信息，
        // (若其余handler没有订阅任何数据，发全部UN订阅韧性到平台；否则，发送需要UN订阅信息)
        try {
            sendUnSubInfo(handler);
        } catch (Exception e) {
            logger.error("exception: " + e);
            throw new SubscribeException("unsubscribe failed.");
        }
    }

    /**
     * 发送UN订阅信息，
     * (若其余handler没有订阅任何数据，发全部UN订阅韧性到平台；否则，发送需要UN订阅信息)
     */
    private void sendUnSubInfo(IDataHandler handler) {
        Map<String, Map<String, Set<String>>> dev2PtMap = handler2devPtSetMap.get(handler);
        if (dev2PtMap == null) {
            return;
        }

        // Copies only the outer map; inner domain maps and point sets are shared with the removed
        // entry and are pruned in place below.
        Map<String, Map<String, Set<String>>> unsubInfo = new HashMap<>(dev2PtMap);

        // Removed first so the loops below see only the remaining handlers.
        handler2devPtSetMap.remove(handler);

        // A subscribe-all handler leaving sends SubAllData unsub unless another handler still has
        // an empty map; then unsubInfo is empty, the loop below returns at once and nothing is
        // sent.
        if (dev2PtMap.isEmpty()) {
            boolean unsubAll = true;
            for (IDataHandler h : handler2devPtSetMap.keySet()) {
                if (handler2devPtSetMap.get(h).isEmpty()) {
                    unsubAll = false;
                    break;
                }
            }
            //取消订阅所有
            if (unsubAll) {
                if (transport.isStarted()) {
                    transport.write(
                            Sdk.SubAllData.newBuilder().setSubType(Sdk.SubType.unsub).build());
                }
                return;
            }
        }

        //only unsub the point not subsribed by other handler
        for (IDataHandler h : handler2devPtSetMap.keySet()) {
            if (unsubInfo.isEmpty()) {
                return;
            }
            Map<String, Map<String, Set<String>>> devPts = handler2devPtSetMap.get(h);

            for (String dev : devPts.keySet()) {
                Map<String, Set<String>> domainPtMap = unsubInfo.get(dev);
                Map<String, Set<String>> domainPts = devPts.get(dev);
                if (domainPts == null || domainPtMap == null) {
                    continue;
                }

                for (String domain : domainPts.keySet()) {
                    Set<String> unsubPoints = domainPtMap.get(domain);
                    Set<String> points = domainPts.get(domain);

                    if (unsubPoints == null || points == null) {
                        continue;
                    }

                    // Drops points another handler still holds under the same key and domain:
                    // leaving A with ALL {d1:{p1,p2}} and remaining B with ALL {d1:{p2}} leaves
                    // only p1 to unsubscribe in d1.
                    unsubPoints.removeAll(points);

                    if (unsubPoints.isEmpty()) {
                        domainPtMap.remove(domain);
                    }

                    if (domainPtMap.isEmpty()) {
                        unsubInfo.remove(dev);
                    }
                }
            }
        }

        Map<String, Set<String>> domainPtMap = new HashMap<>();
        Map<String, Set<String>> devPtMap = new HashMap<>();

        getPtMap(unsubInfo, domainPtMap, devPtMap);
        sendDomainInfo(Sdk.SubType.unsub, domainPtMap);
        sendDevInfo(Sdk.SubType.unsub, devPtMap);
    }

    /**
     * 取消订阅 肯定是订阅了域，
     */
    public void unsubscribe(IDataHandler handler,
                            Collection<String> pointIds,
                            String domainId) throws NullPointerException, SubscribeException {
        // Only domain subscriptions under ALL are touched; a missing handler, ALL entry or domain
        // returns without sending anything.
        init(handler);

        Map<String, Map<String, Set<String>>> devPtSetMap = handler2devPtSetMap.get(handler);

        if (devPtSetMap == null) {
            return;
        }

        Map<String, Set<String>> pMap = devPtSetMap.get(ALL);
        if (pMap == null) {
            return;
        }
        Set<String> ptSet = pMap.get(domainId);

        if (ptSet == null) {
            return;
        }

        ptSet.removeAll(pointIds);

        if (ptSet.isEmpty()) {
            pMap.remove(domainId);
        }

        //若已无任何订阅，先取消该handler的订阅，其清空的点集不会被当作订阅所有
        if (pMap.isEmpty() && devPtSetMap.size() == 1) {
            handler2devPtSetMap.remove(handler);
        }

        // Dropping an emptied ALL entry lets validPoint fall back to the handler's device keys
        // instead of rejecting every point.
        if (pMap.isEmpty()) {
            devPtSetMap.remove(ALL);
        }

        //只发送需取消的域内点
        Map<String, Set<String>> unsubDomainPtMap = new HashMap<>();
        // The request carries every id the caller named, even ones this handler never held, minus
        // those another handler holds in the same domain under ALL.
        unsubDomainPtMap.put(domainId, new HashSet<String>(pointIds));

        //only unsub the point not subsribed by other handler
        for (IDataHandler h : handler2devPtSetMap.keySet()) {
            Set<String> unsubPts = unsubDomainPtMap.get(domainId);

            if (unsubPts.isEmpty()) {
                break;
            }

            if (h == handler) {
                continue;
            }

            Map<String, Set<String>> domainPtMap = handler2devPtSetMap.get(h).get(ALL);

            if (domainPtMap == null) {
                continue;
            }

            Set<String> points = domainPtMap.get(domainId);

            if (points == null) {
                continue;
            }

            unsubPts.removeAll(points);
        }

        // An emptied set is skipped, so removing p1 from d1 while another handler holds p1 in d1
        // sends nothing.
        sendDomainInfo(Sdk.SubType.unsub, unsubDomainPtMap);
    }

    /**
     * One Point per pair that passes validPoint; all share the record's utc timestamp, and a
     * repeated attribute key keeps its last value.
     */
    private List<Point> getPoint(Map<String, Map<String, Set<String>>> devPtMap,
                                 Common.KVPairRecord msg) {
        List<Point> points = new ArrayList<>();
        for (Common.KVPair kvPair : msg.getDatasList()) {
            if (!validPoint(kvPair.getPoint(), kvPair.getDeviceId(), kvPair.getDomain(), devPtMap)) {
                continue;
            }

            Map<String, String> attrs = new HashMap<>();

            for (Common.PointAttr attr : kvPair.getAttrsList()) {
                attrs.put(attr.getKey(), attr.getValue());
            }
            points.add(new Point(kvPair.getPoint(), kvPair.getDeviceId(),
                    kvPair.getValue(), msg.getUtc(), attrs, kvPair.getDomain()));
        }
        return points;
    }

    /**
     * 判断点是否在handler的订阅范围内；订阅为空表示订阅了所有
     */
    private boolean validPoint(String pointId, String deviceId, String domainId,
                               Map<String, Map<String, Set<String>>> devPtMap) {
        // An empty map means subscribe-all, so every point is accepted.
        if (devPtMap.isEmpty()) {
            return true;
        }

        // E.g. ALL {DEFAULTDOMAIN:{p1}, d2:{p3}}: p1 in any domain is true, p3 in d2 is true, p3
        // in d1 is false.
        if (devPtMap.containsKey(ALL)) {
            if (!devPtMap.get(ALL).containsKey(DEFAULTDOMAIN)) {
                if (!devPtMap.get(ALL).containsKey(domainId)) {
                    return false;
                }

                if (!devPtMap.get(ALL).get(domainId).contains(pointId)) {
                    return false;
                }

                return true;
            } else {
                if (devPtMap.get(ALL).get(DEFAULTDOMAIN).contains(pointId)) {
                    return true;
                }

                if (!devPtMap.get(ALL).containsKey(domainId)) {
                    return false;
                }

                if (!devPtMap.get(ALL).get(domainId).contains(pointId)) {
                    return false;
                }

                return true;
            }
        } else {
            // Without ALL, the device must be a key and its DEFAULTDOMAIN set must hold the point;
            // the record's domain plays no part.
            if (!devPtMap.containsKey(deviceId)) {
                return false;
            }
            if (!devPtMap.get(deviceId).get(DEFAULTDOMAIN).contains(pointId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The point-calculation map is left as it is; subscribe and unsubscribe calls throw
     * NullPointerException until setTransport runs again.
     */
    public void shutdown() {
        transport = null;
        handler2devPtSetMap.clear();
    }
}
