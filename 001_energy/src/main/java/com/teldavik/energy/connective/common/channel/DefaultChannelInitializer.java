/*
 * Builds the pipeline of each new socket channel from handler generators grouped under nine named
 * insertion points. By default only the encoder, decoder and ProtoHandler points are filled, each
 * with a generator that creates a fresh instance per channel. A caller's map can add handlers at
 * the other points or replace the defaults. initChannel walks the points in enum order and appends
 * every generated handler, so pipeline order follows the enum declaration.
 */
package com.teldavik.energy.connective.common.channel;

import com.teldavik.energy.connective.common.ProtoHandler;
import com.teldavik.energy.connective.common.channel.impl.SimpleHandlerGenerator;
import com.teldavik.energy.connective.common.protobuf.Decoder;
import com.teldavik.energy.connective.common.protobuf.Encoder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultChannelInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * Declaration order is pipeline order. Inbound bytes pass the decoder points before
     * ProtoHandler. Outbound writes move toward the head, so handlers at EncoderAfterPoint see
     * messages before Encoder does, and handlers at EncoderBeforePoint see its framed bytes.
     */
    public enum AddChannelHandlerPoint{
        EncoderBeforePoint,
        EncoderPoint,
        EncoderAfterPoint,
        DecoderBeforePoint,
        DecoderPoint,
        DecoderAfterPoint,
        ProtoHandlerBeforePoint,
        ProtoHandlerPoint,
        ProtoHandlerAfterPoint
    }

    /**
     * Passes the failure to the next handler first, then logs it.
     */
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        ctx.fireExceptionCaught(cause);
        logger.error("default channel catch exception",cause);
    }

    private static Logger logger = LoggerFactory.getLogger(DefaultChannelInitializer.class);

    /**
     * One generator list per point; a point with no entry or an empty list adds nothing.
     */
    protected Map<AddChannelHandlerPoint,List<? extends IChannelHandlerGenerator>> generatorMap = new HashMap<>();
    public DefaultChannelInitializer(){
        initStandardHandler();
    }

    public DefaultChannelInitializer(Map<AddChannelHandlerPoint,List<IChannelHandlerGenerator>> generatorMap){
        initStandardHandler();
        // Applied after the defaults, so a caller's entry for EncoderPoint, DecoderPoint or
        // ProtoHandlerPoint replaces that default list instead of adding to it.
        this.generatorMap.putAll(generatorMap);
    }

    protected void initStandardHandler(){
        generatorMap.put(AddChannelHandlerPoint.EncoderPoint, Collections.singletonList(new SimpleHandlerGenerator(Encoder.class)));
        generatorMap.put(AddChannelHandlerPoint.DecoderPoint, Collections.singletonList(new SimpleHandlerGenerator(Decoder.class)));
        generatorMap.put(AddChannelHandlerPoint.ProtoHandlerPoint, Collections.singletonList(new SimpleHandlerGenerator(ProtoHandler.class)));
    }

    private void addHandlerToChannel(ChannelPipeline pipeline,AddChannelHandlerPoint point){
        List<? extends IChannelHandlerGenerator> generatorList = generatorMap.get(point);
        if(generatorList==null || generatorList.isEmpty())
            return;
        for(IChannelHandlerGenerator generator:generatorList){
            // generate() is called once per channel, so each generator decides whether channels
            // share a handler instance.
            pipeline.addLast(generator.generate());
            if(logger.isDebugEnabled())
                logger.debug("pipeline add channel handler at:" +generator+pipeline.last().getClass());
        }
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        for(AddChannelHandlerPoint point:AddChannelHandlerPoint.values()){
            addHandlerToChannel(pipeline,point);
        }

    }
}
