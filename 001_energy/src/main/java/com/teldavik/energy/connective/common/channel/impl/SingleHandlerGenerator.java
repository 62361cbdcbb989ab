/*
 * Returns the same handler instance for every channel, so Netty accepts it in more than one
 * pipeline only if it is marked sharable.
 */
package com.teldavik.energy.connective.common.channel.impl;

import com.teldavik.energy.connective.common.channel.IChannelHandlerGenerator;

import io.netty.channel.ChannelHandler;

public class SingleHandlerGenerator implements IChannelHandlerGenerator {
    private ChannelHandler handler;
    public SingleHandlerGenerator(ChannelHandler handler){
        this.handler = handler;
    }
    @Override
    public ChannelHandler generate() {
        return handler;
    }
}
