/*
 * Builds one client, takes its asset service and places three subscriptions, each for insert,
 * update and delete changes: by ancestor ID together with type 206, by ancestor alone, and by type
 * 207 alone. Each handler prints, for every detail in a response, the asset's ID, the response's
 * event name, the type ID and the parent ID. A subscription failure is logged and skips the
 * subscriptions after it. A client failure is logged and skips all three. main only calls
 * startSimpleDemo.
 */
package com.teldavik.energy.demo;

import com.teldavik.energy.eos.exception.EOSClientException;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.eos.sdk.EOSClient;
import com.teldavik.energy.eos.sdk.IAssetHandler;
import com.teldavik.energy.eos.sdk.IAssetService;
import com.teldavik.energy.eos.sdk.data.AssetChangeDetail;
import com.teldavik.energy.eos.sdk.data.AssetChangeResponse;
import com.teldavik.energy.util.AssetChangeEventUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 简单资产订阅demo
 *
 */
public class SimpleAssetSubDemo {

    /**
     * This logger serves only the two catch blocks below.
     */
    private static Logger logger = LogManager.getLogger(SimpleAssetSubDemo.class);

    private static String appKey = "xxxxxx";
    private static String host = "xxxxxx";
    private static String appSecret = "xxxxxx";

    /**
     * 简单的资产订阅demo,仅做逻辑示范，请根据现实需求
     * 进行操作
     */
    public static void startSimpleDemo(){



        try {
            // The arguments go in the order key, secret, host, which differs from the order in
            // which the fields are declared.
            EOSClient client = new EOSClient(appKey, appSecret, host);
            IAssetService assetService = client.getAssetService();
            // One try covers all three subscriptions, so a SubscribeException from an earlier call
            // leaves the later ones unregistered.
            try {
                //订阅一:订阅资产ID为ancestorId1下insert,update,delete事件并且资产TYPE为206的所有数据
                assetService.subscribe(new IAssetHandler() {
                    // The event name is read once per response and applies to every detail in that
                    // batch.
                    public void assetChangeRead(AssetChangeResponse response) {
                        String event = response.getEvent();
                        List<AssetChangeDetail> details = response.getData();
                        // An empty data list prints nothing; a null one makes this loop throw
                        // NullPointerException.
                        for(AssetChangeDetail detail: details){
                            String mdmId = detail.getMdmId();
                            int    typeId= detail.getTypeId();
                            // The value printed as ancestors is the detail's parent ID, not a full
                            // ancestor chain.
                            String ancestors = detail.getParentId();
                            // typeId is an int formatted through %s, which prints its decimal
                            // value, so type 206 prints as 206.
                            System.out.println(String.format("mdmId: %s , event: %s , type:%s , ancestors:%s",mdmId,event,typeId,ancestors));
                        }

                    }
                }, AssetChangeEventUtil.subscribe(Arrays.asList(new Integer[]{
                        AssetChangeEventUtil.INSERT,
                        AssetChangeEventUtil.UPDATE,
                        AssetChangeEventUtil.DELETE
                })),Arrays.asList("ancestorId1"),Arrays.asList(206));
                //订阅二
                assetService.subscribeAncestors(new IAssetHandler() {
                    // This handler prints the same way as the first one; this subscription filters
                    // only by the ancestor ancestorB.
                    public void assetChangeRead(AssetChangeResponse response) {
                        String event = response.getEvent();
                        List<AssetChangeDetail> details = response.getData();
                        for(AssetChangeDetail detail: details){
                            String mdmId = detail.getMdmId();
                            int    typeId= detail.getTypeId();
                            String ancestors = detail.getParentId();
                            System.out.println(String.format("mdmId: %s , event: %s , type:%s , ancestors:%s",mdmId,event,typeId,ancestors));
                        }

                    }
                }, AssetChangeEventUtil.subscribe(Arrays.asList(new Integer[]{
                        AssetChangeEventUtil.INSERT,
                        AssetChangeEventUtil.UPDATE,
                        AssetChangeEventUtil.DELETE
                })),Arrays.asList("ancestorB"));
                //订阅三
                assetService.subscribeTypes(new IAssetHandler() {
                    // This handler prints the same way again; this subscription filters only by
                    // type 207.
                    public void assetChangeRead(AssetChangeResponse response) {
                        String event = response.getEvent();
                        List<AssetChangeDetail> details = response.getData();
                        for(AssetChangeDetail detail: details){
                            String mdmId = detail.getMdmId();
                            int    typeId= detail.getTypeId();
                            String ancestors = detail.getParentId();
                            System.out.println(String.format("mdmId: %s , event: %s , type:%s , ancestors:%s",mdmId,event,typeId,ancestors));
                        }

                    }
                }, AssetChangeEventUtil.subscribe(Arrays.asList(new Integer[]{
                        AssetChangeEventUtil.INSERT,
                        AssetChangeEventUtil.UPDATE,
                        AssetChangeEventUtil.DELETE
                })),Arrays.asList(207));


            }catch (SubscribeException subEx){
                logger.error("subscribe err ",subEx);
            }

        }catch (EOSClientException e){
            // This block runs when an EOSClientException escapes the inner block, for example from
            // building the client or fetching the asset service; no subscription is then
            // attempted.
            logger.error("init client err ",e);
        }


    }


    public static void main(String[] args) {


        // main does not wait after the subscriptions are placed.
        startSimpleDemo();

    }


}
