/*
 * Converts a protobuf asset change message into a serializable response: the numeric event code
 * becomes a name, and each protobuf detail becomes an AssetChangeDetail.
 */
package com.teldavik.energy.eos.sdk.data;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.io.Serializable;
import java.util.List;

public class AssetChangeResponse implements Serializable {
    private static final long serialVersionUID = 6481723604025943145L;

    private String event;
    /**
     * Holds the details in the same order as the message's data list.
     */
    private List<AssetChangeDetail> data;

    public AssetChangeResponse(String event, List<AssetChangeDetail> data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<AssetChangeDetail> getData() {
        return data;
    }

    public void setData(List<AssetChangeDetail> data) {
        this.data = data;
    }

    public static AssetChangeResponse create(Sdk.AssetChangeRsp msg) {
        String event;
        // Only codes 1, 2 and 4 have names (Insert, Update, Delete); any other value, including 3,
        // becomes "Unknown".
        switch (msg.getEvent()) {
            case 1:
                event = "Insert";
                break;
            case 2:
                event = "Update";
                break;
            case 4:
                event = "Delete";
                break;
            default:
                event = "Unknown";
                break;
        }

        // Guava's toList builds an immutable list, so adding to what getData() returns throws
        // UnsupportedOperationException and setData is the way to replace it. A message with no
        // data gives an empty list.
        List<AssetChangeDetail> details = FluentIterable.from(msg.getDataList())
                .transform(new Function<Sdk.AssetChangeDetail, AssetChangeDetail>() {
                    @Override
                    public AssetChangeDetail apply(Sdk.AssetChangeDetail input) {
                        return AssetChangeDetail.create(input);
                    }
                }).toList();

        return new AssetChangeResponse(event, details);
    }

    @Override
    public String toString() {
        return "AssetChangeReponse{" +
                "event='" + event + '\'' +
                ", data=" + data +
                '}';
    }
}
