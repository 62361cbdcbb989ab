/*
 * Reads frames and decodes payloads for the wire format: each frame is a varint length followed by
 * that many bytes of a serialized TransferPkg. parse takes one package from a buffer, or returns
 * null while the frame is incomplete, rewinding the reader index so the bytes are read again
 * later. parseData then finds the parser registered for the package's cmdId and decodes its data,
 * gunzipping it first when the package says it is compressed. The frame length and the
 * decompressed size are both capped at MAX_LENGTH.
 */
package com.teldavik.energy.connective.common.protobuf;

import com.teldavik.energy.connective.common.RegManager;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.CorruptedFrameException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Analyse {

    private static Logger logger = LoggerFactory.getLogger(Analyse.class);
    /**
     * Cap in bytes on a frame body and on the size of decompressed data.
     */
    private static final int MAX_LENGTH = 8192000;
    /**
     * cmdId that marks acknowledgement packets, which carry no message.
     */
    public static final int ACK_CMD = -1;

    public static Common.TransferPkg parse(ByteBuf in) throws Exception {

        // Marked so that every exit on an incomplete frame can rewind to the first length byte.
        in.markReaderIndex();
        // Holds the varint length prefix, at most 5 bytes
        final byte[] buf = new byte[5];
        for (int i = 0; i < buf.length; i++) {
            if (!in.isReadable()) {
                in.resetReaderIndex();
                if (logger.isDebugEnabled()) {
                    logger.debug("bytebuf not readable.");
                }
                return null;
            }

            buf[i] = in.readByte();
            // A byte with its high bit clear ends a varint. For example, a length of 300 arrives
            // as 0xAC, 0x02: the first is negative as a Java byte and the second is 2, so two
            // bytes are decoded into 300.
            if (buf[i] >= 0) {
                int length = CodedInputStream.newInstance(buf, 0, i + 1).readRawVarint32();
                // A five-byte varint can set the sign bit of the int result.
                if (length < 0) {
                    throw new CorruptedFrameException("negative length: " + length);
                }

                if (length > MAX_LENGTH) {
                    throw new CorruptedFrameException("length greater than max length: " + length);
                }

                // Not enough body bytes yet, so the reader rewinds past the length prefix as well
                // and returns null for the caller to wait for more data.
                if (in.readableBytes() < length) {
                    in.resetReaderIndex();
                    return null;
                } else {
                    return getPkg(in, length);
                }
            }
        }
        // Reached only when all five bytes had the high bit set.
        throw new CorruptedFrameException("length wider than 32-bit");
    }

    public static void parseData(List<Object> out, Common.TransferPkg pkg) throws Exception {
        Parser<?> parser = RegManager.getDecoderParser(pkg.getCmdId());
        if (parser == null) {
            logger.warn("cmd: " + pkg.getCmdId() + " not found parser!");
            return;
        }
        // Compression is honoured only at version 1 or later, and only when the zip field is
        // present and true; any other package has its data parsed as it is.
        if (pkg.hasVer() && pkg.getVer() >= 1 && pkg.hasZip()) {
            if (pkg.getZip()) {
                // Adding to out passes the decoded message on to the next inbound handler.
                out.add(parser.parseFrom(getUncompressData(pkg.getData())));
                return;
            }
        }
        out.add(parser.parseFrom(pkg.getData()));

    }

    private static byte[] getUncompressData(ByteString bytes) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes.toByteArray());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (GZIPInputStream input = new GZIPInputStream(bais)) {
            byte[] buf = new byte[1024];
            int len = 0;
            int total = 0;
            // Reads 1024-byte chunks and counts the decompressed bytes, so a small compressed
            // payload that expands past the cap is rejected. For example, 8000 full chunks reach
            // exactly 8192000 and pass, but one more byte fails.
            while ((len = input.read(buf)) > 0) {
                total += len;
                if (total > MAX_LENGTH) {
                    input.close();
                    throw new CorruptedFrameException("uncompressed length greater than max length: " + total);
                }
                baos.write(buf, 0, len);
            }
            input.close();
            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            // The frame is rejected: the failure reaches the caller, and no empty message is parsed.
            logger.warn("", e);
            throw e;
        }
    }


    private static Common.TransferPkg getPkg(ByteBuf in, int length) throws Exception{
        // The frame bytes are consumed here. A parse failure returns null, and those bytes stay
        // consumed. The copy is released once parsed.
        ByteBuf buffer = Unpooled.buffer(length);
        in.readBytes(buffer);
        byte[] array = buffer.array();
        // The offset covers both the backing array's start and the copy's reader index, and the
        // parse reads exactly length bytes from there.
        int offset = buffer.arrayOffset() + buffer.readerIndex();
        try {
            return Common.TransferPkg.getDefaultInstance().getParserForType().parseFrom(array, offset, length);
        } catch (Exception e) {
            logger.warn("", e);
        } finally {
            buffer.release();
        }
        return null;
    }

    /**
     * Round-trips a sample text through gzip and getUncompressData, printing the original,
     * compressed and restored sizes.
     */
    public static void main(String[] args) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String d = "int length = CodedInputStream.newInstance(buf, 0, i + 1).readRawVarint32();ByteArrayInputStream bais = new ByteArrayInputStream(bytes.toByteArray());GZIPOutputStream output = new GZIPOutputStream(baos);byte[] unzipData = getUncompressData(ByteString.copyFrom(gzipData));int length = CodedInputStream.newInstance(buf, 0, 2).readRawVarint32();return TransferPkg.getDefaultInstance().getParserForType().parseFrom(array, offset, length);";
            byte[] data = d.getBytes("utf-8");
            GZIPOutputStream output = new GZIPOutputStream(baos);
            output.write(data);
            output.finish();
            output.close();
            byte[] gzipData = baos.toByteArray();
            System.out.println("data: " + data.length + "; zip: " + gzipData.length);
            byte[] unzipData = getUncompressData(ByteString.copyFrom(gzipData));
            System.out.println("unzip: " + unzipData.length + "; data: " + new String(unzipData, "utf-8"));
        } catch (Exception e) {
            logger.warn("", e);
        }
    }
}
