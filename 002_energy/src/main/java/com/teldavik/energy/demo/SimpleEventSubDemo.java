/*
 * Builds a client from the static settings and subscribes one handler, which prints each event it
 * receives, to the event service for a single customer ID. A failure to subscribe or to build the
 * client is logged. main runs this once and does not wait afterwards.
 */
package com.teldavik.energy.demo;

import com.teldavik.energy.eos.exception.EOSClientException;
import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.eos.sdk.EOSClient;
import com.teldavik.energy.eos.sdk.IEventHandler;
import com.teldavik.energy.eos.sdk.IEventService;
import com.teldavik.eos.event.api.bo.Event;
import com.google.common.collect.Lists;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SimpleEventSubDemo {

    /**
     * The logger is keyed to SimpleAssetSubDemo, so messages from this class appear under that
     * class's name.
     */
    private static Logger logger = LogManager.getLogger(SimpleAssetSubDemo.class);

    private static String appKey = "xxxxxx";
    private static String host = "xxxxxx";
    private static String appSecret = "xxxxxx";
    private static String customerId = "xxxxxx";
    /**
     * 简单的订阅demo,仅做逻辑示范，请根据现实需求
     * 进行操作
     */
    public static void startSimpleDemo(){



        try {
            // The arguments go in the order key, secret, host.
            EOSClient client = new EOSClient(appKey, appSecret, host);
            IEventService eventService = client.getEventService();
            try {
                eventService.subscribe(new IEventHandler() {
                    public void eventRead(Event event) {
                        System.out.println(event);
                    }
                }, Lists.newArrayList("xxxxxx"));

            }catch (SubscribeException subEx){
                logger.error("subscribe err ",subEx);
            }

        }catch (EOSClientException e){
            logger.error("init client err ",e);
        }


    }


    public static void main(String[] args) {


        startSimpleDemo();

    }
}
