/*
 * Creates a new handler on each call by reflection on the stored class, so that class needs an
 * accessible no-argument constructor.
 */
package com.teldavik.energy.connective.common.channel.impl;

import com.teldavik.energy.connective.common.channel.IChannelHandlerGenerator;

import io.netty.channel.ChannelHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHandlerGenerator implements IChannelHandlerGenerator {
    private Logger logger = LoggerFactory.getLogger(SimpleHandlerGenerator.class);
    private Class<? extends ChannelHandler> cls;

    public SimpleHandlerGenerator(Class<? extends ChannelHandler> cls){
        this.cls = cls;
    }
    @Override
    public ChannelHandler generate() {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            logger.error("generate channelHandler err:"+cls,e);
            // Rethrown so that a handler which cannot be built makes the channel's pipeline setup
            // fail instead of being skipped.
            throw new RuntimeException(e);
        }
    }
}
