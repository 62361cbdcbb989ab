/*
 * Maintains one Netty TCP client connection for the SDK and reconnects it when it drops. create
 * parses "host:port". The constructor registers message classes with RegManager, builds a
 * Bootstrap whose pipelines receive the handlers from getGeneratorMap, and runs DoConnect on a new
 * thread. DoConnect connects asynchronously: on success it stores the channel, carries the saved
 * heartbeat counter onto it and sends an authentication request, and on failure it retries after
 * the interval. An inactive channel saves the counter, clears the channel and schedules DoConnect
 * again, until close() marks the instance closed and shuts the event loop group down.
 */
package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.connective.common.RegManager;
import com.teldavik.energy.connective.common.channel.DefaultChannelInitializer;
import com.teldavik.energy.connective.common.channel.IChannelHandlerGenerator;
import com.teldavik.energy.connective.common.protobuf.Decoder;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.connective.protobuf.AlertStrReqProcessor;
import com.teldavik.energy.connective.protobuf.AssetChangeRspProcessor;
import com.teldavik.energy.connective.protobuf.AuthResMessageProcessor;
import com.teldavik.energy.connective.protobuf.EventStrReqProcessor;
import com.teldavik.energy.connective.protobuf.EventV2StrReqProcessor;
import com.teldavik.energy.connective.protobuf.KVPairRecordProcessor;
import com.teldavik.energy.connective.protobuf.PointDetailProcessor;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.util.SignUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK使用入口类，负责管理<code>netty</code>连接到服务器端<br>
 * 该类对外使用实例通过静态方法<code>create</code>调用获取
 */
class Transport {

    // <editor-fold desc="private field">
    private String host;
    /**
     * Parsed from the text after the last colon of the url, or DEF_PORT when the url has no colon.
     */
    private int port;
    /**
     * Seconds to wait before each reconnect attempt, used both after a failed connect and after a
     * channel goes inactive.
     */
    private int interval;
    /**
     * Heartbeat counter kept while no channel exists; it starts at 0 and is copied onto each new
     * channel so the count continues across reconnects.
     */
    private int curAckId;
    private String appKey = null;
    private String appSecrect = null;
    /**
     * The live channel: null before the first successful connect, after it goes inactive and after
     * close(), and write() throws while it is null.
     */
    private Channel channel = null;
    /**
     * Set by close() and checked at the start of DoConnect, so any reconnect scheduled afterwards
     * does nothing.
     */
    private Boolean isClosed = false;
    /**
     * Becomes true only through started(), and is reset to false when the channel goes inactive or
     * close() runs; connecting alone does not set it.
     */
    private Boolean isStarted = false;
    private EventLoopGroup workerGroup = null;
    private Bootstrap bootstrap = null;
    /**
     * Optional; when set it is added to each authentication request, including the ones sent after
     * a reconnect.
     */
    private String token = null;
    /**
     * getGeneratorMap hands out this one processor for every pipeline, so all channels across
     * reconnects share the same object.
     */
    private AuthResMessageProcessor authMsgProcessor = new AuthResMessageProcessor();
    /**
     * A single Runnable reused for the first connect and for every rescheduled retry.
     */
    private DoConnect doConnect = null;
    private static Logger logger = LoggerFactory.getLogger(Transport.class);
    private static final int DEF_PORT = 80;
    private static final int DEF_INTERVAL = 5;
    // </editor-fold>

    /**
     * 此方法会创建一个使用固定时间{@link #DEF_INTERVAL}作为断开连接重新连接的间隔的连接的实例，并启动netty异步<br>
     * 该实例应该在SDK载入的时候就开始创建，并持续使用该实例，直到SDK关闭。
     *
     * @param appKey 连接认证的appKey
     * @param appSecrect 连接认证的appSecrect
     * @param url 服务的地址，不包含协议，例如<br>
     *            <ul>
     *                <li>正确的例子： 192.168.3.3:80</li>
     *                <li>错误：http://192.168.3.3:80</li>
     *            </ul>
     * @return 返回一个实例，如果失败，返回null
     */
    public static Transport create(String appKey, String appSecrect, String url) {
        return create(appKey, appSecrect, url, DEF_INTERVAL);
    }

    /**
     * 此方法会创建一个实例，并连接到对应地址的服务器，并启动netty异步<br>
     * 该实例应该在SDK载入的时候就开始创建，并持续使用该实例，直到SDK关闭。
     *
     * @param appKey 连接认证的appKey
     * @param appSecrect 连接认证的appSecrect
     * @param url 服务的地址，不包含协议，例如<br>
     *            <ul>
     *                <li>正确的例子： 192.168.3.3:80</li>
     *                <li>错误：http://192.168.3.3:80</li>
     *            </ul>
     * @param retryTimeSec 连接断开后，重新连接的间隔，单位：秒
     * @return 返回一个实例，如果失败，返回null
     */
    public static Transport create(String appKey, String appSecrect, String url, int retryTimeSec) {
        // Only null arguments make create return null; otherwise it constructs an instance, which
        // immediately starts connecting.
        if (appKey == null || appSecrect == null || url == null) {
            return null;
        }

        int idx = url.lastIndexOf(":");
        String host = "";
        int port = DEF_PORT;
        if (idx < 0 || idx >= url.length()) {
            host = url;
            port = DEF_PORT;
        } else {
            host = url.substring(0, idx);
            port = Integer.valueOf(url.substring(idx + 1));
        }
        return new Transport(appKey, appSecrect, host, port, retryTimeSec);
    }

    /**
     * Registers each message class with RegManager under a fixed numeric id. Classes paired with a
     * processor instance get that processor; the rest are registered by class alone. This runs
     * once per constructed instance.
     */
    private void initReg() {
        RegManager.register(0, Common.KVPairRecord.class, new KVPairRecordProcessor());
        RegManager.register(6, Sdk.AlertStrReq.class, new AlertStrReqProcessor());
        RegManager.register(13, Sdk.EventStrReq.class, new EventStrReqProcessor());
        RegManager.register(18, Sdk.EventV2StrReq.class, new EventV2StrReqProcessor());
        RegManager.register(15, Sdk.AssetChangeRsp.class, new AssetChangeRspProcessor());

        RegManager.register(7, Sdk.SubAllData.class);
        RegManager.register(8, Sdk.SubDevData.class);
        RegManager.register(9, Sdk.SubDomainData.class);
        RegManager.register(10, Sdk.SubAllAlarm.class);
        RegManager.register(1, Sdk.SDKAuthReq.class);
        RegManager.register(4, Sdk.IdleRsp.class);
        RegManager.register(2, Sdk.SDKAuthRes.class);

        RegManager.register(11, Sdk.PointDetail.class, new PointDetailProcessor());
        RegManager.register(12, Sdk.SubEventCustomer.class);
        RegManager.register(17, Sdk.SubEventV2Customer.class);

        RegManager.register(14, Sdk.SubAssetData.class);
    }

    /**
     * Fields and registrations are set before start() because start() launches DoConnect on
     * another thread right away, and that thread reads host, port and interval.
     */
    private Transport(String appKey, String appSecrect, String host, int port, int retryTimeSec) {
        init(appKey, appSecrect, host, port);
        interval = retryTimeSec;
        curAckId = 0;
        doConnect = new DoConnect();
        start();
    }


    private void init(String appKey, String appSecrect, String host, int port) {
        this.appKey = appKey;
        this.appSecrect = appSecrect;
        this.host = host;
        this.port = port;
        initReg();
    }

    /**
     * 判断是否连接已经启动连接到对应的服务
     *
     * @return 布尔值，返回true，ok了，可以进行操作，返回false，等待
     */
    public Boolean isStarted() {
        return isStarted;
    }

    /**
     * 判断对应连接是否需要关闭，即是否执行过{@link #close}
     *
     * @return 布尔值，返回true说明需要关闭
     */
    public Boolean isClosed() {
        return isClosed;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Builds the authentication message from appKey, a signature that SignUtil computes from
     * appKey and appSecrect, and the channel's current heartbeat counter as ackId. It is called
     * only from the connect listener, right after the counter is seeded, so on a reconnect the
     * ackId is the value saved from the previous channel.
     */
    private void sendAuthReq() {
        if (appKey == null || appSecrect == null) {
            return;
        }

        Sdk.SDKAuthReq.Builder builder = Sdk.SDKAuthReq.newBuilder();
        builder.setAppkey(appKey);
        builder.setSignature(SignUtil.sign(appKey, appSecrect, null));
        builder.setAckId(Decoder.getCurHeartbeat(channel));
        if (token != null) {
            builder.setToken(token);
        }

        channel.writeAndFlush(builder.build());
    }

    /**
     * Called only from the constructor, so each instance builds exactly one Bootstrap and event
     * loop group; once close() shuts that group down, the instance cannot connect again.
     */
    private void start() {
        isClosed = false;
        bootstrap = new Bootstrap();
        workerGroup = new NioEventLoopGroup();
        bootstrap.group(workerGroup);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        // The pipeline handlers come from the generator map built by getGeneratorMap.
        bootstrap.handler(new DefaultChannelInitializer(getGeneratorMap()));

        // 开始进行连接
        new Thread(doConnect).start();
    }

    /**
     * 关闭该连接
     */
    public void close() {
        // isClosed is set first so that a DoConnect already scheduled by an inactive channel sees
        // it and stops.
        isClosed = true;
        isStarted = false;
        // The heartbeat counter is kept in curAckId before the channel reference is dropped. With
        // no channel (never connected, or lost) the inactive handler has already kept it.
        if (channel != null) {
            curAckId = Decoder.getCurHeartbeat(channel);
        }
        // From here on, write() throws NullPointerException.
        channel = null;
        if (workerGroup != null) {
            // Shuts down the event loop group that runs the channel and its scheduled reconnects.
            workerGroup.shutdownGracefully();
        }

        logger.info("close connection to " + remoteSvrInfo());
    }

    /**
     * 发送对应的消息
     *
     * @param msg 消息内容，可以是请求消息，或者是回复消息，具体的有：
     *            <ul>
     *                <li>订阅：{@link Sdk.SubAllData}</li>
     *                <li>订阅：{@link Sdk.SubDevData}</li>
     *                <li>订阅：{@link Sdk.SubDomainData}</li>
     *                <li>订阅：{@link Sdk.SubAllAlarm}</li>
     *                <li>订阅：{@link Sdk.SubEventCustomer}</li>
     *                <li>订阅：{@link Sdk.SubEventV2Customer}</li>
     *                <li>订阅：{@link Sdk.PointDetail}</li>
     *            </ul>
     * @return 发送成功与否，true：成功，false，失败
     * @throws NullPointerException 通道未建立
     */
    public boolean write(Object msg) throws NullPointerException {
        // A null channel means no connection exists right now (not yet connected, dropped or
        // closed); this case is reported by exception rather than by the false return.
        if (channel == null) {
            throw new NullPointerException("channel null");
        }

        // When the outbound buffer is past its high-water mark, isWritable is false and the
        // message is dropped with a false return. True only means the message was queued, since
        // writeAndFlush completes asynchronously and its future is not checked.
        if (channel.isWritable()) {
            channel.writeAndFlush(msg);
            return true;
        }

        logger.error("channel can not be written.");
        return false;
    }

    /**
     * 标识该连接已经开始
     */
    public void started() {
        // This is the only place isStarted becomes true; a lost connection clears it, so started()
        // must run again for each new connection.
        isStarted = true;
        logger.info("connect to " + remoteSvrInfo());
    }

    // <editor-fold desc="back connect code">
    private class DoConnect implements Runnable {

        @Override
        public void run() {
            // This check runs on every attempt, including retries scheduled on the event loop, and
            // ends the retry chain once close() has run.
            if (isClosed()) {
                return;
            }

            // connect returns at once; the outcome is handled by the listener on the event loop.
            ChannelFuture f = bootstrap.connect(host, port);
            logger.info("do connection...");

            f.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        channel = future.channel();
                        // Seeds the new channel with the counter saved from the last channel (0 on
                        // the first connect) before sendAuthReq reads it back as the ackId.
                        Decoder.setCurHeartbeat(channel, curAckId);
                        sendAuthReq();
                    } else {
                        logger.error("connect " + remoteSvrInfo() + " failed, try again.");
                        // Retries on the failed channel's event loop after interval seconds; the
                        // chain continues until a connect succeeds or close() sets isClosed.
                        future.channel().eventLoop().schedule(doConnect, interval, TimeUnit.SECONDS);
                    }
                }
            });
        }
    }
    // </editor-fold>

    // <editor-fold desc="manage channelHandler">
    private Map<DefaultChannelInitializer.AddChannelHandlerPoint, List<IChannelHandlerGenerator>> getGeneratorMap() {
        // Groups handler generators by the pipeline point where DefaultChannelInitializer adds
        // them. The inactivity watcher and the idle timer go before the decoder; the shared auth
        // processor goes before the protobuf handlers.
        Map<DefaultChannelInitializer.AddChannelHandlerPoint, List<IChannelHandlerGenerator>> retMap = new HashMap<>();
        List<IChannelHandlerGenerator> decoderBeforePointList = new ArrayList<>();

        decoderBeforePointList.add(new IChannelHandlerGenerator() {
            @Override
            public ChannelHandler generate() {
                return new ChannelInboundHandlerAdapter() {

                    @Override
                    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                        // The channel may already be null if close() ran first; in that case
                        // close() has saved the counter itself.
                        if (channel != null) {
                            curAckId = Decoder.getCurHeartbeat(channel);
                            channel = null;
                        }
                        isStarted = false;
                        // A reconnect is scheduled on every loss, even after close(); DoConnect's
                        // isClosed check makes that attempt return at once.
                        ctx.channel().eventLoop().schedule(doConnect, interval, TimeUnit.SECONDS);
                        // Passes the event on so later handlers in the pipeline still see it.
                        super.channelInactive(ctx);
                    }   // channelInactive
                };
            }   // generate
        });

        decoderBeforePointList.add(new IChannelHandlerGenerator() {
            @Override
            public ChannelHandler generate() {
                // Reader and all-idle checks are off (0); a writer-idle event fires after 20
                // seconds without a write.
                return new IdleStateHandler(0, 20, 0, TimeUnit.SECONDS);
            }
        });

        retMap.put(DefaultChannelInitializer.AddChannelHandlerPoint.DecoderBeforePoint, decoderBeforePointList);

        List<IChannelHandlerGenerator> protoHandlerBeforePointList = new ArrayList<>();

        protoHandlerBeforePointList.add(new IChannelHandlerGenerator() {
            @Override
            public ChannelHandler generate() {
                // Returns the field rather than a new object, so every pipeline gets the same
                // processor instance.
                return authMsgProcessor;
            }
        });

        retMap.put(DefaultChannelInitializer.AddChannelHandlerPoint.ProtoHandlerBeforePoint, protoHandlerBeforePointList);
        return retMap;
    }
    // </editor-fold>

    private String remoteSvrInfo() {
        return "host: " + host + " port: " + port;
    }
}
