/*
 * Static registry that ties numeric command ids to protobuf message classes. On the decode side an
 * id maps to the class's parser; on the encode side a class maps back to its id; an optional
 * processor per class serves ProtoHandler. A class must be registered before matching traffic
 * arrives, or Decoder drops its frames and Encoder refuses to send it. Concurrent maps let
 * event-loop threads look up entries while registration goes on.
 */
package com.teldavik.energy.connective.common;

import com.google.protobuf.Parser;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegManager {

    private static Logger logger = LoggerFactory.getLogger(RegManager.class);


    private static Map<Integer, Parser<?>> decoderMap = new ConcurrentHashMap<>();
    private static Map<Class<?>, Integer> encoderMap = new ConcurrentHashMap<>();
    private static Map<Class<?>, IProtoProcessor<?>> processorMap = new ConcurrentHashMap<>();


    @SuppressWarnings("unchecked")
    public static <T> void register(Integer cmdId, Class<T> cls) {
        register(cmdId, cls, null);

    }

    /**
     * Reads the public static PARSER field that generated protobuf classes carry. If that read
     * fails the error is only logged, so the class still gets an encoder id but incoming frames
     * with this cmdId find no parser. A repeated cmdId or class overwrites the earlier entry.
     */
    public static <T> void register(Integer cmdId, Class<T> cls, IProtoProcessor<T> processor) {
        if (processor != null) {
            processorMap.put(cls, processor);
        }
        try {
            Field parser_field = cls.getField("PARSER");
            Parser<T> parser = (Parser<T>) parser_field.get(cls);
            decoderMap.put(cmdId, parser);
        } catch (Exception e) {
            logger.error("", e);
        }

        encoderMap.put(cls, cmdId);
    }

    @SuppressWarnings("unchecked")
    public static <T> Parser<T> getDecoderParser(Integer cmdId) {
        return (Parser<T>) decoderMap.get(cmdId);
    }

    public static <T> Integer getEncoderCmd(Class<T> cls) {
        return encoderMap.get(cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> IProtoProcessor<T> getProcessor(Class<?> cls) {
        return (IProtoProcessor<T>) processorMap.get(cls);
    }
}
