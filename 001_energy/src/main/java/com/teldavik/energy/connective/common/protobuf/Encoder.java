/*
 * Outbound stage that frames messages for the wire. It accepts three forms: a raw byte array,
 * taken as an already serialized TransferPkg; a Pair of command id and message; or a message whose
 * class RegManager maps to a command id. Anything else is logged and dropped. Messages are wrapped
 * in a TransferPkg with sequence id 0 and the channel's version, and gzipped when the version
 * allows and the payload is large. Every frame then gets a varint length prefix, the form
 * Analyse.parse reads back.
 */
package com.teldavik.energy.connective.common.protobuf;

import com.teldavik.energy.connective.common.RegManager;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.eos.commons.pojo.Pair;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encoder extends MessageToByteEncoder<Object> {

    private static Logger logger = LoggerFactory.getLogger("Encoder");
    
    /**
     * Payloads longer than this many bytes are compressed.
     */
    private static final int ZIPLEN = 50;
    
    private FlowStatistics outboundFlow = new FlowStatistics("Encode");

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {

        ByteBuf buf = null;
        String msgName = null;
        Class<?> cls = msg.getClass();

        if (cls == byte[].class) {
            buf = Unpooled.wrappedBuffer((byte[]) msg);
            msgName = "kvPair/alert";
        } else {
            Integer cmdId = null;
            MessageLite send = null;
            if (cls == Pair.class) {
                // A null second element is sent as an empty payload by getBuf.
                Pair<Integer, MessageLite> pair = (Pair<Integer, MessageLite>) msg;
                cmdId = pair.first;
                if (cmdId == null) {
                    logger.warn("send cmdId is null");
                    return;
                }
                send = pair.second;
            } else {
                cmdId = RegManager.getEncoderCmd(cls);
                if (cmdId == null) {
                    logger.warn("not found cmd for cls(" + cls + ")");
                    return;
                }
                send = (MessageLite) msg;
            }
            buf = getBuf(ctx, cmdId, send);
            msgName = "cmd#" + String.valueOf(cmdId);
        }



        // Counts the body size without the length prefix, the same measure Decoder records on the
        // receiving side.
        outboundFlow.updateByteCnt(ctx, buf.readableBytes());
        NetworkTraffic.getByChannel(ctx.channel()).updateEnCnt(msgName, buf.readableBytes(),1);

        writeBuf(out, buf);

    }

    private ByteBuf getBuf(ChannelHandlerContext ctx, int cmdId, MessageLite send){

        ByteString data = send == null ? ByteString.EMPTY : send.toByteString();
        int ver= TransferVer.getChannelVer(ctx);
        // Example: on a version 1 channel a 51-byte payload is gzipped and a 50-byte one is not; a
        // channel below version 1 never compresses.
        boolean zip = ver<1?false:needZip(data);
        ByteString d = zip?getCompressData(data):data;


        return Unpooled.wrappedBuffer(Common.TransferPkg.newBuilder().setSeqId(0).setCmdId(cmdId).setData(d).setZip(zip).setVer(ver).build().toByteArray());
    }

    public static boolean needZip(ByteString data) {
        return data.size() > ZIPLEN;
    }

    public static ByteString getCompressData(ByteString data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream output = new GZIPOutputStream(baos);
            output.write(data.toByteArray());
            output.finish();
            output.close();
            return ByteString.copyFrom(baos.toByteArray());
        } catch (Exception e) {
            logger.warn("", e);
        }
        return ByteString.EMPTY;
    }
    private  void writeBuf(ByteBuf out, ByteBuf buf) throws IOException {
        int bodyLen = buf.readableBytes();

        // A varint takes one byte for lengths up to 127, two bytes up to 16383, and at most five;
        // for example, a 300-byte body gets a two-byte prefix.
        int headerLen = CodedOutputStream.computeRawVarint32Size(bodyLen);
        out.ensureWritable(headerLen + bodyLen);

        CodedOutputStream headerOut = CodedOutputStream.newInstance(new ByteBufOutputStream(out), headerLen);
        headerOut.writeRawVarint32(bodyLen);
        // The header stream buffers up to headerLen bytes, so this flush must come before the body
        // write or the prefix would land after the body.
        headerOut.flush();
        out.writeBytes(buf, buf.readerIndex(), bodyLen);
    }

}
