/*
 * Supplies a handler each time DefaultChannelInitializer sets up a channel pipeline.
 */
package com.teldavik.energy.connective.common.channel;

import io.netty.channel.ChannelHandler;

public interface IChannelHandlerGenerator {
    ChannelHandler generate();
}
