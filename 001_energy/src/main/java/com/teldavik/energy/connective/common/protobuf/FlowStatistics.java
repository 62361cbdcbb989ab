/*
 * Per-handler traffic counter that logs byte and package totals once a minute. The first update
 * that has a context schedules this object at a fixed rate on that channel's event loop, and each
 * run logs the counters and resets them. Updates come from Encoder and Decoder, which Netty runs
 * on the channel's event loop, the same thread that runs the scheduled task.
 */
package com.teldavik.energy.connective.common.protobuf;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowStatistics implements Runnable {

    private static Logger logger = LoggerFactory.getLogger("Flow");
    private static Logger metricsLogger = LoggerFactory.getLogger("flow_metrics");
    private static final int DELAY = 1;
    private static final int PERIOD = 1;
    private static final TimeUnit UNIT = TimeUnit.MINUTES;

    private ChannelHandlerContext ctx = null;
    private int byteCnt = 0;
    private int pkgCnt = 0;
    private String name = "default";

    public FlowStatistics(String name) {
        this.name = name;
    }


    public void updateByteCnt(ChannelHandlerContext context, int delta) {
        if(context == null){
            return;
        }
        byteCnt += delta;
        pkgCnt++;
        // Only the first context is kept and scheduled, so one instance reports on one channel.
        if (ctx == null) {
            ctx = context;
            ctx.channel().eventLoop().scheduleAtFixedRate(this, DELAY, PERIOD, UNIT);
        }
    }

    @Override
    public void run() {
        if (!ctx.channel().isActive()) {
            // An exception from a fixed-rate task stops its later runs, so reporting ends once the
            // channel is inactive.
            throw new RuntimeException("inactive channel " + ctx.channel().remoteAddress());
        }
        logger.info(name + " >> " + ctx.channel().remoteAddress() + " byte count: " + byteCnt + "; pkg cnt: " + pkgCnt
                + " attr: " + ctx.channel().isOpen() + ": " + ctx.channel().isActive() + ": " + ctx.channel().isRegistered() + ": " + ctx.channel().isWritable());
        metricsLogger.info("transfer.byte.size {} {}", name, byteCnt);
        metricsLogger.info("transfer.record.count {} {}", name, pkgCnt);
        byteCnt = 0;
        pkgCnt = 0;
    }
}
