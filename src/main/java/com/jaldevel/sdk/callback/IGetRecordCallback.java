/*
 * Callback whose success carries a list of string-keyed maps and whose failure carries a message.
 */
package com.jaldevel.sdk.callback;

import java.util.List;
import java.util.Map;

/**
 * 获取设备历史记录的回调
 */
public interface IGetRecordCallback {

    void onSuccess(List<Map<String, Object>> res);

    void onFailed(String msg);

}
