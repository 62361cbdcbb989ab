/*
 * Netty inbound handler that consumes SDK authentication responses and passes every other message
 * down the pipeline. A negative server time closes the transport. Otherwise the token, if present,
 * is stored before subscribe is called.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

@ChannelHandler.Sharable
public class AuthResMessageProcessor extends ChannelInboundHandlerAdapter{

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // The exact class comparison means a subclass of SDKAuthRes would go on to the next
        // handler.
        if(msg != null && msg.getClass() == Sdk.SDKAuthRes.class){
            Sdk.SDKAuthRes data = (Sdk.SDKAuthRes)msg;
            if(data.getSvrTime() < 0){
                ProxyManager.INSTANCE.closeTransport();
            }else{
                if(data.hasToken()){
                    ProxyManager.INSTANCE.setToken(data.getToken());
                }
                ProxyManager.INSTANCE.subscribe();
            }
        }else{
            //调用下一个handler处理
            ctx.fireChannelRead(msg);
        }
    }


}
