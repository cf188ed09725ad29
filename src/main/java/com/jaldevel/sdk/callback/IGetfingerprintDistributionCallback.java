/*
 * Callback whose success carries a list of integers and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

import java.util.List;

/**
 * 获取指纹分布情况的回调
 */
public interface IGetfingerprintDistributionCallback {

    void onSuccess(List<Integer> res);

    void onFailed(String msg);

}
