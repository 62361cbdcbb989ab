/*
 * Command-line demo for the version-two event service. main copies the connection settings from
 * the arguments into static fields, then subscribes by customer, subscribes by sites and codes, or
 * unsubscribes. Each path builds a new client, stores it in the shared static field and uses its
 * V2 event service; the subscribing paths register a handler that prints every event. Subscription
 * failures are logged in every path. Client failures are logged in the customer and unsubscribe
 * paths but propagate out of main in the sites and codes path.
 */
package com.teldavik.energy.demo;

import com.teldavik.energy.eos.exception.SubscribeException;
import com.teldavik.energy.eos.sdk.EOSClient;
import com.teldavik.energy.eos.sdk.IEventV2Handler;
import com.teldavik.energy.eos.sdk.IEventV2Service;
import com.teldavik.event.bean.Event;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SimpleEventV2SubDemo {

    /**
     * The argument count selects the mode. Four subscribes by customer, five by sites and codes.
     * None prints the usage; any other count unsubscribes.
     */
    private static final int SUB_BY_CUS_ARGS_LENGTH = 4;
    private static final int SUB_BY_SITES_AND_CODES_ARGS_LENGTH = 5;

    /**
     * The logger is keyed to SimpleAssetSubDemo, so messages from this class appear under that
     * class's name.
     */
    private static Logger logger = LogManager.getLogger(SimpleAssetSubDemo.class);

    /**
     * Each path that main takes overwrites this field with its own freshly built client.
     */
    private static EOSClient client;

    private static String appKey;
    private static String host;
    private static String appSecret;
    private static String customerId;
    /**
     * The sites and codes lists are filled only in the five-argument path, from comma-separated
     * arguments.
     */
    private static List<String> sites;
    private static List<String> codes;

    /**
     * 简单的订阅demo,仅做逻辑示范，请根据现实需求
     * 进行操作
     */
    public static void startSimpleDemo() {
        try {
            client = new EOSClient(appKey, appSecret, host);
            // Any exception from building the client or getting the service is caught by the outer
            // block below, not only SubscribeException.
            IEventV2Service eventService = client.getEventV2Service();
            try {
                eventService.subscribe(new IEventV2Handler() {
                    public void eventRead(Event event) {
                        System.out.println(event);
                    }
                }, Lists.newArrayList(customerId));

            } catch (SubscribeException subEx) {
                logger.error("subscribe err ", subEx);
            }

        } catch (Exception e) {
            logger.error("init client err ", e);
        }


    }

    /**
     * 根据站点和code订阅事件
     */
    public static void subcribeBySitesAndCodes() throws Exception {
        // Unlike in startSimpleDemo, a construction error is not caught here and leaves main
        // through its throws clause.
        client = new EOSClient(appKey, appSecret, host);
        IEventV2Service eventService = client.getEventV2Service();
        try {
            eventService.subscribe(new IEventV2Handler() {
                public void eventRead(Event event) {
                    System.out.println(event);
                }
            }, sites, codes);

        } catch (SubscribeException subEx) {
            logger.error("subscribe err ", subEx);
        }

    }

    /**
     * 取消订阅
     */
    public static void unsubscribe() {
        try {
            // A fresh client is built just to unsubscribe, using whatever settings are set; with
            // the counts that reach here they are all unset.
            client = new EOSClient(appKey, appSecret, host);
            IEventV2Service eventService = client.getEventV2Service();
            try {
                eventService.unsubscribe();
            } catch (SubscribeException subEx) {
                logger.error("subscribe err ", subEx);
            }
        } catch (Exception e) {
            logger.error("init client err ", e);
        }
    }


    public static void main(String[] args) throws Exception {

        // The JVM passes an empty array rather than null when there are no arguments; the null
        // check also covers direct calls to main.
        if (args == null || args.length == 0) {
            System.out.println("args: (appKey host appSecret customerId) or (appKey host appSecret site1,site2 code1,code2), split by space");
            return;
        }

        if (args.length == SUB_BY_CUS_ARGS_LENGTH) {
            appKey = args[0];
            host = args[1];
            appSecret = args[2];
            customerId = args[3];
            startSimpleDemo();
        } else if (args.length == SUB_BY_SITES_AND_CODES_ARGS_LENGTH) {
            appKey = args[0];
            host = args[1];
            appSecret = args[2];
            // split drops trailing empty strings, so "s1,s2" gives [s1, s2] and "s1," gives [s1];
            // Arrays.asList returns a fixed-size list.
            sites = Arrays.asList(args[3].split(","));
            codes = Arrays.asList(args[4].split(","));
            subcribeBySitesAndCodes();
        } else {
            // Reached for any other count but zero.
            unsubscribe();
        }
    }
}
