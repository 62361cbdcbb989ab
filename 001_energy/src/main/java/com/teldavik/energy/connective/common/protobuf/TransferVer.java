/*
 * Keeps a protocol version and an idle flag per connection as Netty channel attributes.
 * setChannelVer stores the version from a TransferPkg, or DEFVER when the package has no ver
 * field. Because it uses setIfAbsent, the first stored value stays. getChannelVer returns that
 * stored value, or CURVER when ctx is null or nothing was stored yet. hasChannelVer tells those
 * cases apart. HISTORY maps version numbers to the feature each one added.
 */
package com.teldavik.energy.connective.common.protobuf;

import com.teldavik.energy.connective.common.protobuf.generated.Common;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 记录版本号，说明版本号对应功能的变化，便于升级、兼容处理
 */
public class TransferVer {
    private static Logger logger = LoggerFactory.getLogger("TransferVer");
    //默认版本，支持SEQ ID
    private static int DEFVER = 0;
    //当前版本
    private static int CURVER = 1;

    //版本号记录
    private static AttributeKey<Integer> CHANNELVER = AttributeKey.valueOf("CHANNELVER");
    /**
     * setChannelIdle and clearChannelIdle toggle this flag, and both do nothing when ctx is null.
     */
    private static AttributeKey<Boolean> CHANNELIDLE = AttributeKey.valueOf("CHANNELIDLE");

    public static final String FEATURES = "GZIP; KVPari2.0";

    public static void setChannelIdle(ChannelHandlerContext ctx){
        if(ctx != null){
            ctx.channel().attr(CHANNELIDLE).set(true);
        }
    }

    public static void clearChannelIdle(ChannelHandlerContext ctx){
        if(ctx != null){
            ctx.channel().attr(CHANNELIDLE).set(false);
        }
    }

    public static void setChannelVer(ChannelHandlerContext ctx, Common.TransferPkg pkg){
        if(ctx != null){
            int ver = DEFVER;
            if(pkg.hasVer()){
                ver = pkg.getVer();
            }
            // setIfAbsent keeps whatever version the channel first recorded, so later packages
            // carrying another ver do not change it.
            ctx.channel().attr(CHANNELVER).setIfAbsent(ver);
        }
    }

    /**
     * A null ctx or a missing attribute both yield CURVER (1), not DEFVER (0).
     */
    public static int getChannelVer(ChannelHandlerContext ctx){
        if(ctx == null){
            logger.info("ctx null");
            return CURVER;
        }
        Integer ver = ctx.channel().attr(CHANNELVER).get();
        if(ver == null){
            //如果连接之前没有交互，则默认最新的服务处理
            logger.info("ver not exist. " + ctx.channel().remoteAddress());
            return CURVER;
        }
        return ver;
    }

    public static boolean hasChannelVer(ChannelHandlerContext ctx){
        if(ctx == null){
            return false;
        }

        return ctx.channel().attr(CHANNELVER).get() != null;
    }

    public static final Map<Integer, String> HISTORY = new HashMap<>();

    /**
     * 历史版本
     */
    static {
        // The static block fills HISTORY when the class loads, with version 0 as its only entry.
        HISTORY.put(DEFVER, "SEQ ID");
    }

}
