/*
 * Forwards each received point detail to the ProxyManager singleton's data proxy, the same
 * destination the key-value record processor uses.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class PointDetailProcessor implements IProtoProcessor<Sdk.PointDetail> {

    public void receive(ChannelHandlerContext channelHandlerContext, Sdk.PointDetail pointDetail) {
        ProxyManager.INSTANCE.msgToDataProxy(pointDetail);
    }
}
