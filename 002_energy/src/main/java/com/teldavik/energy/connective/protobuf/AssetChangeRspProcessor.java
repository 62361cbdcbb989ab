/*
 * Hands each received asset change response to the ProxyManager singleton's asset proxy; the
 * channel context is not used.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class AssetChangeRspProcessor implements IProtoProcessor<Sdk.AssetChangeRsp> {

    public void receive(ChannelHandlerContext channelHandlerContext, Sdk.AssetChangeRsp assetChangeRsp) {


        // A null response is ignored rather than forwarded.
        if(assetChangeRsp==null){

            return;
        }
        ProxyManager.INSTANCE.msgToAssetProxy(assetChangeRsp);

    }
}
