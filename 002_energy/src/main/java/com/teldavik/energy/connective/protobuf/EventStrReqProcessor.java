/*
 * Forwards each received event string request to the ProxyManager singleton's event proxy; the
 * channel context is not used.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class EventStrReqProcessor implements IProtoProcessor<Sdk.EventStrReq> {

    public void receive(ChannelHandlerContext channelHandlerContext, Sdk.EventStrReq eventStrReq) {

        // A null request is dropped without being forwarded.
        if (eventStrReq == null) {

            return;
        }

        ProxyManager.INSTANCE.msgToEventProxy(eventStrReq);
    }

}
