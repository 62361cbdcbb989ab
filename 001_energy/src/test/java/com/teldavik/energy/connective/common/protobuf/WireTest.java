/*
 * Exercises the wire path on Netty embedded channels: the Encoder frames a message or raw package
 * bytes, the Decoder rebuilds a message from a framed TransferPkg while tracking seqIds, acks and
 * the peer's version, and ProtoHandler passes each message to the processor registered for its
 * class and forwards it. Command 0 is bound to KVPairRecord before each test, and frame() and
 * encode() feed Decoders through a lone Encoder.
 */
package com.teldavik.energy.connective.common.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.common.ProtoHandler;
import com.teldavik.energy.connective.common.RegManager;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.eos.commons.pojo.Pair;
import com.google.protobuf.MessageLite;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Encoder, Decoder and ProtoHandler on embedded channels, fed direct buffers as a socket read gives.
 */
public class WireTest {

    /**
     * JUnit makes a new instance per test, so this list starts empty each time and collects what
     * the processor registered in register() receives.
     */
    private final List<Object> processed = new ArrayList<>();

    @Before
    public void register() {
        // frame() defaults to command 0, and the Encoder counts records under cmd#0.
        RegManager.register(0, Common.KVPairRecord.class, new IProtoProcessor<Common.KVPairRecord>() {
            public void receive(ChannelHandlerContext ctx, Common.KVPairRecord msg) {
                processed.add(msg);
            }
        });
    }

    /**
     * Equal counts give equal messages, so tests compare with a fresh record(n).
     */
    private static Common.KVPairRecord record(int points) {
        Common.KVPairRecord.Builder builder = Common.KVPairRecord.newBuilder().setUtc(1000);
        for (int i = 0; i < points; i++) {
            builder.addDatas(Common.KVPair.newBuilder().setDeviceId("dev" + i).setPoint("p" + i).setValue("1.5"));
        }
        return builder.build();
    }

    /** What the channel's Encoder writes for msg, copied into a direct buffer. */
    private static ByteBuf encode(EmbeddedChannel channel, Object msg) {
        // Copying the heap output into a direct buffer gives Decoders the kind of buffer a socket
        // read delivers; a message the Encoder drops still yields an empty buffer here.
        channel.writeOutbound(msg);
        ByteBuf heap = channel.readOutbound();
        ByteBuf direct = Unpooled.directBuffer(heap.readableBytes()).writeBytes(heap);
        heap.release();
        return direct;
    }

    private static ByteBuf frame(Common.TransferPkg.Builder pkg) {
        // Only an unset cmdId is defaulted, so a caller's ACK_CMD is kept.
        if (!pkg.hasCmdId()) {
            pkg.setCmdId(0);
        }
        return encode(new EmbeddedChannel(new Encoder()), pkg.setData(record(1).toByteString()).build().toByteArray());
    }

    @Test
    public void frameSplitAcrossReadsIsDecodedOnceWhole() {
        ByteBuf frame = encode(new EmbeddedChannel(new Encoder()), record(3));
        EmbeddedChannel channel = new EmbeddedChannel(new Decoder(), new ProtoHandler());

        // readRetainedSlice takes 3 bytes with their own reference and advances frame, so the next
        // write carries exactly the rest.
        assertFalse(channel.writeInbound(frame.readRetainedSlice(3)));
        assertTrue(processed.isEmpty());
        long heap = UnpooledByteBufAllocator.DEFAULT.metric().usedHeapMemory();
        assertTrue(channel.writeInbound(frame));
        // ProtoHandler hands the record to the processor and also forwards it.
        assertEquals(record(3), channel.readInbound());
        assertEquals(Collections.<Object>singletonList(record(3)), processed);
        // The frame's copy is released once parsed.
        assertEquals(heap, UnpooledByteBufAllocator.DEFAULT.metric().usedHeapMemory());
    }

    @Test
    public void payloadsAbove50BytesAreGzippedOnVersion1ChannelsOnly() throws Exception {
        Common.KVPairRecord big = record(5);
        // Guards the sizes the zip checks rely on: record(5) above 50 bytes, record(1) at or
        // below.
        assertTrue(big.getSerializedSize() > 50 && record(1).getSerializedSize() <= 50);

        // Nothing inbound has reached this channel, so the Encoder uses the fallback version 1.
        EmbeddedChannel v1 = new EmbeddedChannel(new Encoder());
        Common.TransferPkg zipped = Analyse.parse(encode(v1, big));
        assertTrue(zipped.getZip());
        assertEquals(1, zipped.getVer());
        assertFalse(Analyse.parse(encode(v1, record(1))).getZip());
        List<Object> out = new ArrayList<>();
        // parseData unzips the data and parses it back into the original record.
        Analyse.parseData(out, zipped);
        assertEquals(big, out.get(0));

        // A peer whose first package has no version is version 0, and later packages don't change it.
        EmbeddedChannel v0 = new EmbeddedChannel(new Encoder(), new Decoder());
        v0.writeInbound(frame(Common.TransferPkg.newBuilder()));
        v0.writeInbound(frame(Common.TransferPkg.newBuilder().setVer(1)));
        // The Encoder sees the version the Decoder recorded, so the version is kept per channel.
        Common.TransferPkg plain = Analyse.parse(encode(v0, big));
        assertFalse(plain.getZip());
        assertEquals(0, plain.getVer());
        assertEquals(big.toByteString(), plain.getData());
    }

    @Test
    public void seqIdsAtOrBelowTheCurrentOneAreDiscardedWhenNegativeAndAckedEvery100() throws Exception {
        EmbeddedChannel channel = new EmbeddedChannel(new Encoder(), new Decoder(), new ProtoHandler());

        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(-10)));
        assertNotNull(channel.readInbound());
        // After the first -10 is accepted, the repeat and then -3 yield no inbound message and no
        // ack.
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(-10)));
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(-3)));
        assertNull(channel.readInbound());
        assertNull(channel.readOutbound());

        // Of 100, 199 and 200 only 100 and 200 draw an ack; all three reach the processor, making
        // four with the first -10.
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(100)));
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(199)));
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(200)));
        List<Integer> acks = new ArrayList<>();
        for (ByteBuf out; (out = channel.readOutbound()) != null; ) {
            Common.TransferPkg ack = Analyse.parse(out);
            assertEquals(Analyse.ACK_CMD, ack.getCmdId());
            acks.add(ack.getSeqId());
        }
        assertEquals(Arrays.asList(100, 200), acks);
        assertEquals(4, processed.size());

        // An ack coming in touches neither the counters nor the pipeline.
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(500).setCmdId(Analyse.ACK_CMD)));
        // It stays at 200, the last handled seqId.
        assertEquals(200, Decoder.getCurHeartbeat(channel));
    }

    @Test
    public void negativeOversizedAndOverlongLengthsAreRefused() {
        byte[][] headers = {
                {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0F},
                {(byte) 0x81, (byte) 0x80, (byte) 0xF4, 0x03},
                {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80},
        };
        // Each header gets a fresh channel, and EmbeddedChannel rethrows the Decoder's exception
        // from writeInbound, so the header alone must be refused.
        for (byte[] header : headers) {
            try {
                new EmbeddedChannel(new Decoder()).writeInbound(Unpooled.directBuffer().writeBytes(header));
                fail("accepted " + Arrays.toString(header));
            } catch (CorruptedFrameException expected) {
            }
        }
    }

    @Test
    public void messagesAreDispatchedByExactClassAndAllForwarded() {
        EmbeddedChannel channel = new EmbeddedChannel(new ProtoHandler());
        channel.writeInbound(record(1));
        // KVPair has no processor of its own, yet it is forwarded after the record.
        channel.writeInbound(Common.KVPair.getDefaultInstance());

        assertEquals(Collections.<Object>singletonList(record(1)), processed);
        assertEquals(record(1), channel.readInbound());
        assertEquals(Common.KVPair.getDefaultInstance(), channel.readInbound());
    }

    @Test
    public void encoderTakesThePairsCommandIdAndDropsUnregisteredMessages() throws Exception {
        EmbeddedChannel channel = new EmbeddedChannel(new Encoder());
        Pair<Integer, MessageLite> pair = new Pair<>();
        pair.first = 42;
        pair.second = record(1);
        // The Pair's first value, 42, becomes the cmdId instead of the 0 registered for the
        // record.
        assertEquals(42, Analyse.parse(encode(channel, pair)).getCmdId());

        assertEquals(0, encode(channel, Common.PointAttr.getDefaultInstance()).readableBytes());
    }

    @Test
    public void trafficIsCountedPerChannelAndPerMessageName() {
        EmbeddedChannel channel = new EmbeddedChannel(new Encoder(), new Decoder());
        encode(channel, record(1));
        encode(channel, record(2));
        // The repeated -1 counts toward dePkgCnt too, though the seqId test shows such a frame is
        // not passed on.
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(-1)));
        channel.writeInbound(frame(Common.TransferPkg.newBuilder().setSeqId(-1)));

        NetworkTraffic traffic = NetworkTraffic.getByChannel(channel);
        assertSame(traffic, NetworkTraffic.getByChannel(channel));
        assertEquals(2, traffic.getEnPkgCnt());
        assertEquals(Integer.valueOf(2), traffic.getEnPkgCntMap().get("cmd#0"));
        assertEquals(2, traffic.getDePkgCnt());

        // With nothing recorded the average is 0.
        assertEquals(0f, traffic.getSendDelayAvg(), 0f);
        // First arguments feed the fe average, second ones the send average: (5+20)/2 = 12.5 and
        // (10+30)/2 = 20.
        traffic.updateDelay(5, 10);
        traffic.updateDelay(20, 30);
        assertEquals(12.5f, traffic.getFeDelayAvg(), 0f);
        assertEquals(20f, traffic.getSendDelayAvg(), 0f);

        traffic.resetAll();
        assertEquals(0, traffic.getEnPkgCnt());
        // resetAll zeroes per-name counts but keeps their keys.
        assertEquals(Integer.valueOf(0), traffic.getEnPkgCntMap().get("cmd#0"));
    }

    @Test
    public void channelVersionFallsBackToTheCurrentOneUntilRecorded() {
        EmbeddedChannel channel = new EmbeddedChannel(new Decoder());
        ChannelHandlerContext ctx = channel.pipeline().firstContext();
        // A null context and one with nothing recorded both fall back to 1.
        assertEquals(1, TransferVer.getChannelVer(null));
        assertFalse(TransferVer.hasChannelVer(ctx));
        assertEquals(1, TransferVer.getChannelVer(ctx));

        channel.writeInbound(frame(Common.TransferPkg.newBuilder()));
        assertTrue(TransferVer.hasChannelVer(ctx));
        // A package without ver is recorded as version 0.
        assertEquals(0, TransferVer.getChannelVer(ctx));
    }
}
