package com.teldavik.energy.stubs;

import com.teldavik.energy.connective.common.RegManager;
import com.teldavik.energy.connective.common.channel.DefaultChannelInitializer;
import com.teldavik.energy.connective.common.channel.IChannelHandlerGenerator;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.teldavik.energy.util.SignUtil;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform server that the SDK connects to, which can't be had here. It is not
 * the platform: it only lets the SDK and its demos run on this machine, on the loopback address.
 * Built from the wire library's own pipeline and Transport's command ids, it checks each
 * SDKAuthReq against the key and secret it was started with and answers SDKAuthRes (svrTime -1 on
 * a mismatch), prints every message a client sends in protobuf text form, and pushes to every
 * authenticated client each line typed on standard input: {@code <MessageName> <protobuf text>}.
 * Started with {@code <port> <appKey> <appSecret>}.
 */
public class PlatformStandIn {

    /** Every message a client has sent, in order of arrival. */
    public final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    private final String appKey;
    private final String appSecret;
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private EventLoopGroup group;
    private Channel server;

    public PlatformStandIn(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        RegManager.register(0, Common.KVPairRecord.class);
        RegManager.register(1, Sdk.SDKAuthReq.class);
        RegManager.register(2, Sdk.SDKAuthRes.class);
        RegManager.register(4, Sdk.IdleRsp.class);
        RegManager.register(6, Sdk.AlertStrReq.class);
        RegManager.register(7, Sdk.SubAllData.class);
        RegManager.register(8, Sdk.SubDevData.class);
        RegManager.register(9, Sdk.SubDomainData.class);
        RegManager.register(10, Sdk.SubAllAlarm.class);
        RegManager.register(11, Sdk.PointDetail.class);
        RegManager.register(12, Sdk.SubEventCustomer.class);
        RegManager.register(13, Sdk.EventStrReq.class);
        RegManager.register(14, Sdk.SubAssetData.class);
        RegManager.register(15, Sdk.AssetChangeRsp.class);
        RegManager.register(17, Sdk.SubEventV2Customer.class);
        RegManager.register(18, Sdk.EventV2StrReq.class);
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws InterruptedException {
        Map<DefaultChannelInitializer.AddChannelHandlerPoint, List<IChannelHandlerGenerator>> generators = new HashMap<>();
        generators.put(DefaultChannelInitializer.AddChannelHandlerPoint.ProtoHandlerAfterPoint,
                Collections.<IChannelHandlerGenerator>singletonList(new IChannelHandlerGenerator() {
                    @Override
                    public ChannelHandler generate() {
                        return new ClientHandler();
                    }
                }));
        group = new NioEventLoopGroup();
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new DefaultChannelInitializer(generators))
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /**
     * Closes the listening socket and every connection.
     */
    public void stop() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /**
     * Sends the message to every authenticated client.
     */
    public void push(Message message) {
        clients.writeAndFlush(message).syncUninterruptibly();
    }

    /**
     * Parses {@code <MessageName> <protobuf text format>}, the name one of the Sdk or Common
     * messages, and pushes it.
     */
    public void push(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        Class<?> cls;
        try {
            cls = Class.forName(Sdk.class.getName() + "$" + parts[0]);
        } catch (ClassNotFoundException e) {
            cls = Class.forName(Common.class.getName() + "$" + parts[0]);
        }
        Message.Builder builder = (Message.Builder) cls.getMethod("newBuilder").invoke(null);
        TextFormat.merge(parts.length > 1 ? parts[1] : "", builder);
        push(builder.build());
    }

    private class ClientHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            Message message = (Message) msg;
            System.out.println("<< " + ctx.channel().remoteAddress() + " " + message.getDescriptorForType().getName()
                    + " " + TextFormat.printer().shortDebugString(message));
            received.add(message);
            if (message instanceof Sdk.SDKAuthReq) {
                Sdk.SDKAuthReq req = (Sdk.SDKAuthReq) message;
                boolean valid = appKey.equals(req.getAppkey())
                        && SignUtil.sign(appKey, appSecret, null).equals(req.getSignature());
                Sdk.SDKAuthRes.Builder res = Sdk.SDKAuthRes.newBuilder().setSvrTime(valid ? System.currentTimeMillis() : -1);
                if (valid) {
                    res.setToken(UUID.randomUUID().toString());
                    clients.add(ctx.channel());
                }
                ctx.channel().writeAndFlush(res.build());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("args: <port> <appKey> <appSecret>");
            return;
        }
        PlatformStandIn platform = new PlatformStandIn(args[1], args[2]);
        int port = platform.start(Integer.parseInt(args[0]));
        System.out.println("stand-in platform listening on port " + port
                + "; push with a line: <MessageName> <protobuf text format>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                platform.push(line);
                System.out.println(">> pushed " + line);
            } catch (Exception e) {
                System.out.println("not pushed: " + e);
            }
        }
        platform.server.closeFuture().sync();
    }
}
