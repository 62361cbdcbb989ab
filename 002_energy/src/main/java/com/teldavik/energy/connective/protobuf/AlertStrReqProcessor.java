/*
 * Forwards each received alert string request to the ProxyManager singleton's alarm proxy; the
 * channel context is not used.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class AlertStrReqProcessor implements IProtoProcessor<Sdk.AlertStrReq> {
    public void receive(ChannelHandlerContext channelHandlerContext, Sdk.AlertStrReq alertStrReq) {
        // A null message is dropped without being forwarded.
        if (alertStrReq == null) {
            return;
        }
        ProxyManager.INSTANCE.msgToAlarmProxy(alertStrReq);
    }

}
