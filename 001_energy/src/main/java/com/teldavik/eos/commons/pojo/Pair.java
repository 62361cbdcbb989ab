package com.teldavik.eos.commons.pojo;

/**
 * Two values held together; the Encoder reads first as the command id and second as the message.
 */
public class Pair<A, B> {
    public A first;
    public B second;
}
