/*
 * Inbound stage that turns framed bytes into protobuf messages. decode asks Analyse for one
 * TransferPkg and counts its size in the per-handler FlowStatistics and in the channel's
 * NetworkTraffic. It then passes the package to TransferVer, drops acknowledgement packets,
 * filters by sequence id, and lets Analyse decode the payload into the output list. Two channel
 * attributes track sequence ids, the latest accepted id and the last acknowledged id, and writeAck
 * sends an acknowledgement once the gap between them reaches 100.
 */
package com.teldavik.energy.connective.common.protobuf;

import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.google.protobuf.ByteString;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder extends ByteToMessageDecoder {

    private static Logger logger = LoggerFactory.getLogger("Decoder");

    /**
     * Holds the sequence id most recently accepted by checkIfAckNeeded; it reads as 0 while unset.
     */
    private static final AttributeKey<Integer> CH_HB_ID = AttributeKey.valueOf("CH_HB_ID");
    /**
     * Holds the sequence id carried by the last acknowledgement written; it reads as 0 while
     * unset.
     */
    private static final AttributeKey<Integer> CH_LAST_ACK_ID = AttributeKey.valueOf("CH_LAST_ACK_ID");

    private FlowStatistics inboundFlow = new FlowStatistics("Decode");

    public static int getCurHeartbeat(Channel channel) {
        Integer heartbeat = channel.attr(CH_HB_ID).get();
        if (heartbeat == null) {
            logger.info("last hb id attr null: " + channel.remoteAddress());
            return 0;
        }
        return heartbeat;
    }


    public static int getLastAck(Channel channel) {
        Integer lastAck = channel.attr(CH_LAST_ACK_ID).get();
        if (lastAck == null) {
            logger.info("last ack id attr null: " + channel.remoteAddress());
            return 0;
        }
        return lastAck;
    }

    public static void setCurHeartbeat(Channel channel, int heartbeat) {
        Attribute<Integer> hbAttr = channel.attr(CH_HB_ID);
        hbAttr.set(heartbeat);
    }

    public static void setLastAck(Channel channel, int lastAck) {
        Attribute<Integer> lastAckAttr = channel.attr(CH_LAST_ACK_ID);
        lastAckAttr.set(lastAck);
    }


    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Common.TransferPkg pkg = Analyse.parse(in);
        // null means no complete package yet, or one that failed to parse, and nothing is emitted.
        if (pkg == null) {
            return;
        }
        inboundFlow.updateByteCnt(ctx, pkg.getSerializedSize());
        NetworkTraffic.getByChannel(ctx.channel()).updateDeCnt(pkg.getSerializedSize(),1);

        // Runs before the acknowledgement check, so acknowledgement packets also reach
        // TransferVer.
        TransferVer.setChannelVer(ctx, pkg);
        if (pkg.getCmdId() == Analyse.ACK_CMD) {
            logger.info("heartbeat: " + ctx.channel().remoteAddress() + ">>> " + pkg.getSeqId());
            return;
        }

        if (!checkIfAckNeeded(ctx, pkg)) {
            return;
        }

        Analyse.parseData(out, pkg);
    }

    /**
     * Returns false only for a negative seqId whose absolute value is at or below the stored id.
     * With 60 stored, -50 is dropped, while -70 is accepted and stored as 70. Zero passes without
     * touching the attributes, and positive ids are always stored.
     */
    private boolean checkIfAckNeeded(ChannelHandlerContext ctx, Common.TransferPkg pkg) {
        int seqId = pkg.getSeqId();
        if (seqId == 0) {
            logger.debug("get seqId=0: " + pkg.getCmdId() + " >> " + ctx.channel().remoteAddress());
            return true;
        }
        int ackId = getCurHeartbeat(ctx.channel());
        if (seqId < 0) {
            seqId = -seqId;
            if (seqId <= ackId) {
                logger.debug("discard seqid: " + seqId + " : " + pkg.getCmdId() + " cur Ack: " + ackId);
                return false;
            }
        }

        setCurHeartbeat(ctx.channel(), seqId);
        // Example: with a last ack of 0, ids 1 to 99 send nothing, id 100 triggers an
        // acknowledgement, and the next one comes at 200.
        if (seqId - getLastAck(ctx.channel()) >= 100) {
            writeAck(ctx);
        }
        return true;
    }

    public static void writeAck(ChannelHandlerContext ctx) {
        int heartbeat = getCurHeartbeat(ctx.channel());
        // Written as raw bytes, which Encoder only length-prefixes, so the acknowledgement is not
        // wrapped in a second package.
        ctx.writeAndFlush(Common.TransferPkg.newBuilder().setCmdId(Analyse.ACK_CMD).setSeqId(heartbeat).setData(ByteString.EMPTY).setZip(false).setVer(TransferVer.getChannelVer(ctx)).build().toByteArray());
        // Recorded without waiting for the write to complete.
        setLastAck(ctx.channel(), heartbeat);
        logger.debug(ctx.channel().remoteAddress() + " write hb: " + heartbeat);
    }

}
