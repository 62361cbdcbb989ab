/*
 * Forwards each received version-two event string request to the ProxyManager singleton's V2 event
 * proxy; the channel context is not used.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class EventV2StrReqProcessor implements IProtoProcessor<Sdk.EventV2StrReq> {

    public void receive(ChannelHandlerContext channelHandlerContext, Sdk.EventV2StrReq eventV2StrReq) {

        // A null request is dropped without being forwarded.
        if (eventV2StrReq == null) {

            return;
        }

        ProxyManager.INSTANCE.msgToEventV2Proxy(eventV2StrReq);
    }

}
