package com.jaldevel.codelibNew.crypto;

import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;

import java.security.NoSuchAlgorithmException;

public class Md5Verifier {

    /**
     * 校验 text 与 key 计算出的 MD5 是否等于 expectedValue
     *
     * @param text          参与 MD5 计算的文本
     * @param expectedValue 预期值
     * @param key           参与 MD5 计算的密钥
     * @return 是否一致
     */

    public static boolean verifyMd5(String text, String expectedValue, String key) {

        String newStr = "";
        try {
            newStr = BaseUtils.MD5(text, key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        if (expectedValue.equals(newStr)) {
            return true;
        } else {
            return false;
        }
    }

}
