/*
 * Callback that ProtoHandler calls for each decoded message whose exact class has a processor
 * registered.
 */
package com.teldavik.energy.connective.common;

import io.netty.channel.ChannelHandlerContext;

public interface IProtoProcessor<T> {
    public void receive(ChannelHandlerContext ctx, T msg);
}
