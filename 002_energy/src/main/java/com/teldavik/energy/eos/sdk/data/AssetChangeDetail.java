/*
 * Value object built from the protobuf asset change detail. create decodes the message's
 * attributes JSON with a shared Gson into a string map, and the accessors read values out of that
 * map, parsing the "ancestors" entry as a JSON array of ids on each call.
 */
package com.teldavik.energy.eos.sdk.data;

import com.teldavik.energy.connective.protobuf.generated.Sdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AssetChangeDetail implements Serializable {
    private static final long serialVersionUID = 5138630083832269068L;
    /**
     * Gson instances are thread-safe, so one static instance serves every call; being static, it
     * is not part of the serialized state.
     */
    private static Gson gson = new Gson();

    private String mdmId;
    private Map<String, String> attributes;
    private long ts;

    public AssetChangeDetail(String mdmId, Map<String, String> attributes, long ts) {
        this.mdmId = mdmId;
        this.attributes = attributes;
        this.ts = ts;
    }

    public static AssetChangeDetail create(Sdk.AssetChangeDetail input) {
        Map<String, String> attr = gson.fromJson(input.getAttributesJson(), new TypeToken<Map<String, String>>() {
        }.getType());
        return new AssetChangeDetail(input.getMdmId(), attr, input.getTs());
    }

    /**
     * Returns null when attributes has no "ancestors" entry, because Gson maps null input to null.
     */
    public List<String> getAncestors() {
        String ancestors = attributes.get("ancestors");
        return gson.fromJson(ancestors, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * The parent is the last ancestor: ["root","site"] gives "site", while a missing entry or an
     * empty array gives "".
     */
    public String getParentId() {
        List<String> ancestors = gson.fromJson(attributes.get("ancestors"), new TypeToken<List<String>>() {
        }.getType());
        if (null != ancestors && !ancestors.isEmpty()) {
            return ancestors.get(ancestors.size() - 1);
        }
        return "";
    }

    public String getMdmId() {
        return mdmId;
    }

    public int getTypeId() {
        // Throws NumberFormatException when "objectTypeID" is absent or not an integer.
        return Integer.valueOf(attributes.get("objectTypeID"));
    }

    @Override
    public String toString() {
        return "AssetChangeDetail{" +
                "mdmId='" + mdmId + '\'' +
                ", attributes=" + attributes +
                ", ts=" + ts +
                '}';
    }
}
