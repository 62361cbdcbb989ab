/*
 * Starts a client against a local endpoint, takes its event service and registers two event
 * handlers, one for a list of customer IDs and one for site IDs combined with code IDs. Each
 * handler prints the site ID, code and info of every event it receives, or a notice when the event
 * is null. A subscription failure is printed and does not end the program. The main thread then
 * sleeps in an endless loop, so main never returns.
 */
package com.teldavik.energy;

import com.teldavik.energy.eos.exception.EOSClientException;
import com.teldavik.energy.eos.sdk.EOSClient;
import com.teldavik.energy.eos.sdk.IDataHandler;
import com.teldavik.energy.eos.sdk.IEventHandler;
import com.teldavik.energy.eos.sdk.IEventService;
import com.teldavik.energy.sdk.eos.core.Point;
import com.teldavik.eos.event.api.bo.Event;

import java.util.ArrayList;
import java.util.List;

public class App {
    public static void main(String[] args) throws InterruptedException, EOSClientException {

        String appKey = "xxxxxxxxxxxx";//You need to replace your developer information here

        String appSecrect = "xxxxxxxxxxxxxxxxx"; //You need to replace your developer information here

        String url="127.0.0.1:9001";//You need to replace your developer information here

        IDataHandler handler = new IDataHandler() {
            public void dataRead(Point point) {
                //yo ,some business logic need to be process here when the dataRead method trigged

                System.out.println("1 :::: "+point);
            }
        };

        IDataHandler handler2 = new IDataHandler() {
            public void dataRead(Point point) {
                //yo ,some business logic need to be process here when the dataRead method trigged

                System.out.println("2 :::: "+point);
            }
        };

        EOSClient eosCli = new EOSClient(appKey, appSecrect, url);

        eosCli.getDataService();

        IEventService eventService = eosCli.getEventService();





        IEventHandler eventHandler=new IEventHandler() {
            public void eventRead(Event event) {

                // The null check stops the print below from throwing on a null event.
                if(event==null){

                    System.out.println("event is null...");
                    return;
                }

                System.out.println("event customer : "+event.getSiteId() +"   "+event.getCode()+"   "+event.getInfo());
            }
        };

        // This handler prints the same fields as the customer handler, with a different prefix so
        // output from the two subscriptions can be told apart.
        IEventHandler eventHandler2=new IEventHandler() {
            public void eventRead(Event event) {

                if(event==null){

                    System.out.println("event is null...");
                    return;
                }

                System.out.println("event site & code : "+event.getSiteId() +"   "+event.getCode()+"   "+event.getInfo());
            }
        };

        try {

            List<String> customerIDs=new ArrayList<String>();
            customerIDs.add("customerID");
            // Both subscriptions share one try, so if this call throws, the site and code
            // subscription below is never made.
            eventService.subscribe(eventHandler,customerIDs);

            List<String> siteIDs=new ArrayList<String>();
            siteIDs.add("siteId1");
            siteIDs.add("siteId2");
            siteIDs.add("siteId3");
            List<String> codeIDS=new ArrayList<String>();
            codeIDS.add("codeID");

            // The three site IDs and the one code ID go to the service together; the service
            // decides how the two lists combine.
            eventService.subscribe(eventHandler2,siteIDs,codeIDS);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The loop sleeps in one-second steps forever; an InterruptedException from sleep leaves
        // main through its throws clause.
        while (true){
            Thread.sleep(1000);
        }

    }}
