package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.sdk.data.AssetChangeResponse;

/**
 * 实时资产推送回调接口
 *
 */
public interface IAssetHandler {

    /**
     * 回调实时返回结果
     *
     * @param response 实时资产更新结果
     */
    void assetChangeRead(AssetChangeResponse response);

}
