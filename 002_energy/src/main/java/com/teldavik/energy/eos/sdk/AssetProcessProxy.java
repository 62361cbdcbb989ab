/*
 * Keeps asset-change subscriptions as one SubAssetData filter per handler, sends them to the
 * server over the transport, and fans incoming change batches out to the handlers. subscribe
 * records a handler's filter and writes it at once if the transport is started, and sendSubMsg()
 * rewrites every stored filter. Each received batch is filtered separately for each handler by
 * event kind, type id and ancestor, so a handler sees only its matching details. Removing the last
 * handler sends an unsub covering all events, and shutdown drops the transport but keeps the
 * handler map.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.eos.sdk.data.AssetChangeDetail;
import com.teldavik.energy.eos.sdk.data.AssetChangeResponse;
import com.teldavik.energy.util.AssetChangeEventUtil;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetProcessProxy {

    private Logger logger = LoggerFactory.getLogger(AssetProcessProxy.class);
    private static final Gson gson = new Gson();
    private Transport transport = null;
    /**
     * Subscribing the same handler again replaces its earlier filter, because put overwrites the
     * existing key.
     */
    private Map<IAssetHandler, Sdk.SubAssetData> assetHandlerMap = new HashMap<>();

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void sendSubMsg() {
        if (transport != null) {
            // Rewrites every stored filter; entries whose value is null are skipped.
            for (Map.Entry<IAssetHandler, Sdk.SubAssetData> entry : assetHandlerMap.entrySet()) {
                Sdk.SubAssetData subAssetData = entry.getValue();
                if (subAssetData != null) {
                    sendSubMsg(subAssetData);
                }
            }
        }

    }

    public void sendSubMsg(Sdk.SubAssetData subAssetData) {
        if (transport != null && transport.isStarted() && subAssetData != null) {
            transport.write(subAssetData);
        }
    }

    /**
     * 数据成功接收之后的回调接口，匹配handler
     */
    public void msgToHandler(Sdk.AssetChangeRsp msg) {
        // The response is built once, and each handler then gets its own filtered copy, so one
        // handler's filter never hides details from another.
        AssetChangeResponse response = AssetChangeResponse.create(msg);
        logger.info("local receive {}", response);
        for (Map.Entry<IAssetHandler, Sdk.SubAssetData> handlerEntry : assetHandlerMap.entrySet()) {
            AssetChangeResponse filtered = filter(response, handlerEntry.getValue());
            // null means the event kind is not subscribed or no detail matched, so this handler is
            // not called.
            if (filtered == null) {
                continue;
            }
            logger.info("after filter", response);
            IAssetHandler handler = handlerEntry.getKey();
            if (handler != null) {
                try {
                    handler.assetChangeRead(filtered);
                } catch (Exception e) {
                    // A throwing handler is logged and the loop goes on to the remaining handlers.
                    logger.error("callback asset handle err :", e);
                }
            }
        }
    }

    private boolean eventMatch(AssetChangeResponse reponse, int event) {
        // The event is compared with the exact strings Delete, Insert and Update; any other value
        // matches no subscription.
        switch (reponse.getEvent()) {
            case "Delete":
                return AssetChangeEventUtil.hasDelete(event);
            case "Insert":
                return AssetChangeEventUtil.hasInsert(event);
            case "Update":
                return AssetChangeEventUtil.hasUpdate(event);
            default:
                return false;
        }
    }

    /**
     * 过滤一下变更的数据
     */
    private AssetChangeResponse filter(AssetChangeResponse response,
                                       Sdk.SubAssetData subAssetData) {
        // A filter with neither ancestors nor types matches nothing here, even though matchType
        // and matchAncestorOrSelf each treat an empty list as match-all.
        if (subAssetData.getAncestorsList().isEmpty() && subAssetData.getTypesList().isEmpty()) {
            return null;
        }
        if (!eventMatch(response, subAssetData.getEvent())) {
            return null;
        }
        List<AssetChangeDetail> details = Lists.newArrayList();
        for (AssetChangeDetail detail : response.getData()) {
            // Both tests must hold: with types [3] and ancestors ["A"], a type-3 detail whose own
            // id is A or whose ancestors include A is kept, while a type-3 detail outside A or a
            // type-5 detail under A is dropped.
            if (matchType(detail.getTypeId(), subAssetData)
                    && matchAncestorOrSelf(detail.getMdmId(), detail.getAncestors(), subAssetData)) {
                details.add(detail);
            }
        }
        if (!details.isEmpty()) {
            // The copy keeps the original event but holds only the matching details.
            return new AssetChangeResponse(response.getEvent(), details);
        } else {
            return null;
        }
    }

    private boolean matchType(int typeId, Sdk.SubAssetData subAssetData) {
        // An empty types list lets every type through; filter enforces that ancestors or types is
        // non-empty.
        if (subAssetData.getTypesList().isEmpty()) {
            return true;
        }
        return subAssetData.getTypesList().contains(typeId);
    }

    private boolean matchAncestorOrSelf(String mdmId, List<String> ancestors,
                                        Sdk.SubAssetData subAssetData) {
        // An empty ancestors list lets every asset through, wherever it sits in the tree.
        if (subAssetData.getAncestorsList().isEmpty()) {
            return true;
        }
        //孩子节点是自己的情况
        if (subAssetData.getAncestorsList().contains(mdmId)) {
            return true;
        }
        //再判断祖先们
        for (String ancestor : ancestors) {
            if (subAssetData.getAncestorsList().contains(ancestor)) {
                return true;
            }
        }
        return false;
    }

    public void subscribe(IAssetHandler handler, int event, Collection<String> ancestors,
                          Collection<Integer> cimTypes) throws NullPointerException, SubscribeException {

        // The protobuf builder copies both collections, so later changes to the caller's
        // collections do not alter the stored filter.
        Sdk.SubAssetData subAssetData = Sdk.SubAssetData.newBuilder().setSubType(Sdk.SubType.sub)
                .addAllAncestors(ancestors).addAllTypes(cimTypes).setEvent(event).build();
        // The filter is stored before sending, so sendSubMsg() can write it later if the transport
        // is not yet started.
        assetHandlerMap.put(handler, subAssetData);
        sendSubMsg(subAssetData);
    }


    /**
     * Sends the unsub request but leaves the handler map intact, so a later sendSubMsg()
     * resubscribes every stored filter, and any changes still received are delivered.
     */
    public void unsubscribe() {
        sendUnsubMsg();

    }

    private void sendUnsubMsg() {
        if (transport != null) {
            // The unsub request carries all three event kinds and empty lists, so it covers every
            // event rather than one handler's filter.
            Sdk.SubAssetData subAssetData = Sdk.SubAssetData.newBuilder().setSubType(Sdk.SubType.unsub)
                    .setEvent(AssetChangeEventUtil.subscribe(Lists.newArrayList(
                            AssetChangeEventUtil.INSERT,
                            AssetChangeEventUtil.UPDATE,
                            AssetChangeEventUtil.DELETE
                    )))
                    .addAllAncestors(Lists.newArrayList())
                    .addAllTypes(Lists.newArrayList())
                    .build();
            sendSubMsg(subAssetData);
        }
    }

    public void unsubscribe(IAssetHandler handler) {
        if (assetHandlerMap != null) {
            assetHandlerMap.remove(handler);
        }
        // The server is told to stop only when no handler is left; removing one of several
        // handlers sends nothing, and later changes are still filtered for the remaining handlers.
        if (assetHandlerMap == null || assetHandlerMap.isEmpty()) {
            unsubscribe();
        }
    }


    public void shutdown() {
        // Handlers and their filters are kept; only sending is disabled until setTransport is
        // called again.
        transport = null;
    }


}
