/*
 * Last inbound stage of the pipeline: it takes the protobuf messages that Decoder produces and
 * hands each one to the processor RegManager holds for its exact runtime class. It then passes the
 * message on down the pipeline in every case. Errors are logged with a user key read from a
 * channel attribute plus the remote address, and the channel is then closed.
 */
package com.teldavik.energy.connective.common;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoHandler extends ChannelInboundHandlerAdapter {

    private static Logger logger = LoggerFactory.getLogger("ProtoHandler");


    private static AttributeKey<String> CH_USER_KEY = AttributeKey.valueOf("CH_USER_KEY");

    /**
     * Returns null when the channel attribute holds no value, so the error id then reads as
     * "null_" followed by the address.
     */
    protected String getUserKey(ChannelHandlerContext ctx){
        String userKey=null;
        Attribute<String> userKeyAttr = ctx.channel().attr(CH_USER_KEY);
        if(userKeyAttr!=null && userKeyAttr.get()!=null){
            userKey = userKeyAttr.get();
        }
        return userKey;
    }

    protected String getErrId(ChannelHandlerContext ctx) {
        return getUserKey(ctx)+"_"+ctx.channel().remoteAddress();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("exceptionCaught: " + getErrId(ctx) + " >>> ", cause);
        ctx.close();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("proto handler: " + ctx.channel().remoteAddress() + ">>" + msg);
        }
        // The lookup uses the exact class, so a subclass of a registered type finds no processor
        // and the message is only forwarded.
        IProtoProcessor<Object> handler = RegManager.getProcessor(msg.getClass());
        if (handler != null) {
            handler.receive(ctx, msg);
        }

        // Forwarded whether or not a processor ran, so later handlers also see every message.
        ctx.fireChannelRead(msg);
    }


}
