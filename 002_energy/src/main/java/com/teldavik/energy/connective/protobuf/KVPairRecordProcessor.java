/*
 * Passes each received key-value pair record to the ProxyManager singleton's data proxy; the
 * channel context is not used.
 */
package com.teldavik.energy.connective.protobuf;

import com.teldavik.energy.connective.common.IProtoProcessor;
import com.teldavik.energy.connective.common.protobuf.generated.Common;
import com.teldavik.energy.eos.sdk.ProxyManager;

import io.netty.channel.ChannelHandlerContext;

public class KVPairRecordProcessor implements IProtoProcessor<Common.KVPairRecord> {

    public void receive(ChannelHandlerContext channelHandlerContext, Common.KVPairRecord kvpairRecord) {

        // A null record is ignored rather than forwarded.
        if (kvpairRecord == null) {

            return;
        }

        ProxyManager.INSTANCE.msgToDataProxy(kvpairRecord);

    }

}
