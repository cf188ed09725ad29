/*
 * Builds hex-encoded command packets for a lock from a lock status hex string, signed server
 * responses and keys held by the caller, and offers a few helpers that read fields or derive
 * tokens from those responses. Most verified builders split httpData into a body and a
 * 32-character signature, check them with Md5Verifier and sdkKey, and decode the body with
 * BaseUtils.dispose into a map. They then require returnCode to match ResultCode.OK before reading
 * lockSn, mainKey, secretKey and other fields. Offline builders skip the server step and take keys
 * from the caller or from the parsed LockStatus. Every builder fills a new PackConfig, passes it
 * to a PackMaker variant with fixed numeric arguments, and turns the bytes into hex with
 * OTAFactory.Bytes2HexString.
 */
package com.jaldevel.codelibNew;

import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;
import com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory;
import com.jaldevel.codelibNew.bluetoothKeyUtils.PackMaker;
import com.jaldevel.codelibNew.model.LockStatus;
import com.jaldevel.codelibNew.model.PackConfig;
import com.jaldevel.codelibNew.otp.HmacSha1Otp;
import com.jaldevel.codelibNew.crypto.Md5Verifier;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Declares no fields, so the methods share no state and their calls need no particular order. Each
 * builder creates its own LockStatus and PackConfig. Results follow one convention: hex text on
 * success, null for a failed signature or a non-OK returnCode, and "500" for a caller key or token
 * that is malformed or whose signature does not match.
 */
public class LockCommands {

    /**
     * Offline key packet. Every value comes from the caller or from the decoded status, and no
     * server response is involved. The packet is always built with makePackageV3 and the arguments
     * 4, 1, 7. The active flag only records whether the status reports the V2 format; it does not
     * pick a packer as it does in the settings builder.
     */
    public static String buildKeyPacket(String LockStatus, String MainKey, String SeriesNo, String LockSn) {
        PackConfig mConfig = new PackConfig();
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        // The timestamp goes through String.valueOf and then Integer.parseInt. If the value does
        // not fit in an int, parseInt throws NumberFormatException, so a timestamp above
        // 2147483647 aborts the build instead of wrapping. The same conversion appears in every
        // builder that reads the status timestamp.
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(LockSn);
        // The same SeriesNo fills both the landlord and the guest serial. The verified builders do
        // the same with the server's secretKey.
        mConfig.setLandlordSerial(SeriesNo);
        mConfig.setGuestSerial(SeriesNo);
        mConfig.setActive(status.isV2Format());
        mConfig.setSecretKey(MainKey);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 1, 7);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }


    /**
     * Settings packet built from a signed server response. MainKey and token are both optional.
     * When MainKey is empty, the server's mainKey is used. When token is empty, no token is set.
     * The packer variant depends on the status format, lock type, firmware version, event count
     * and the server's lockType.
     */
    public static String buildLockSettingsPacket(String LockStatus, String httpData, String MainKey, String token, String sdkKey) {
        // 后 32 位为签名
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        // The signature is checked before dispose runs, so a body that fails the check is never
        // decoded and the method returns null.
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        // The map must contain every key read below: lockSn, secretKey, timeZone, landlordSerial,
        // lockType and, when MainKey is empty, mainKey. Under the Map contract an absent key gives
        // null from get, and the following toString call then throws NullPointerException.
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        // Both sides are compared as text through toString. A returnCode stored as an Integer or
        // as a String with the same digits therefore passes. A missing returnCode or any other
        // value returns null before PackConfig is touched.
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        // The server's secretKey field, not a serial number field, fills both the landlord and
        // guest serials.
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // timeZone is parsed as an int and stored as the key index, and the server's
        // landlordSerial is parsed as an int and stored as the mode. Text that is not an integer
        // throws NumberFormatException.
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setActive(status.isV2Format());
        //设置mainKey
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                // With 32 characters or fewer there is no body to decode, so the method gives
                // "500". A 32-character MainKey is rejected because its body would be empty, while
                // a 40-character one gives an 8-character hex body.
                if (MainKey.length() <= 32) {
                    return "500";
                }
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));

                // The trailing 32 characters must equal BaseUtils.MD5 of the body with an empty
                // second argument. String.equals is case-sensitive, so the signature's letter case
                // must match what MD5 returns exactly.
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    // The hex body is decoded to bytes and read with new String(byte[]). That
                    // constructor uses the platform default charset, so the secret key text
                    // depends on that charset for any non-ASCII bytes.
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    String mainkey1 = new String(data);
                    mConfig.setSecretKey(mainkey1);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException ignored) {

            }
        }
        //设置token
        if (token != null && !"".equals(token)) {
            // The token follows the same layout as MainKey: a hex body plus a 32-character
            // signature. Anything of 32 characters or fewer gives "500" before any hashing.
            if (token.length() <= 32) {
                return "500";
            }
            try {
                String token2 = token.substring(0, (token.length() - 32));
                String tokenSigh = token.substring((token.length() - 32));
                if (BaseUtils.MD5(token2, "").equals(tokenSigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(token2);
                    String tokenStr = new String(data);
                    mConfig.setToken(tokenStr);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {
                return "500";
            }
        }
        byte[] data;
        // A status in the V2 format always uses makePackageV3. Only the first argument changes,
        // based on the server's lockType and the event count.
        if (status.isV2Format()) {
            int eventCount = status.getEventCount();
            // The first argument is 4 only for that exact lockType string together with an event
            // count below 66304. For example, an event count of 66303 gives 4, and 66304 or any
            // other lockType gives 3.
            if (httpInfo.get("lockType").toString().equals("M300") && eventCount < 66304) {
                data = PackMaker.makePackageV3(mConfig, 4, 1, 8);
            } else {
                data = PackMaker.makePackageV3(mConfig, 3, 1, 8);
            }
        } else if (status.getLockType() == 2 && status.getFirmwareVersion() <= 3 && status.getEventCount() < 13 ||
                status.getLockType() == 3 && (status.getFirmwareVersion() == 0 || status.getFirmwareVersion() == 1) && status.getEventCount() < 13) {
            // Reached for a status that is not in the V2 format when it matches one of two
            // old-firmware groups. Because && binds tighter than ||, each line is one complete
            // group: lock type 2 with firmware up to 3 and fewer than 13 events, or lock type 3
            // with firmware 0 or 1 and fewer than 13 events. For example, type 2, firmware 3 and
            // 12 events uses makePackage, while 13 events falls through to makePackageV2.
            data = PackMaker.makePackage(mConfig, 4, 1, 8);
        } else {
            // Every other status that is not in the V2 format, such as lock type 3 with firmware
            // 2, uses makePackageV2 with the same 4, 1, 8 arguments.
            data = PackMaker.makePackageV2(mConfig, 4, 1, 8);
        }
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Setup packet. It uses the same verification, returnCode check and MainKey handling as the
     * settings builder, but takes no token and skips the lockType and event count split inside the
     * V2 branch. Its last packer argument is 1.
     */
    public static String buildSetupPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        // This is the shared MainKey rule: empty means the server key, otherwise a hex body plus a
        // signature is required. Here the length check sits inside the try block, but the results
        // match the settings builder.
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }

        // The serials, key index and mode are set only after the key step. A "500" return
        // therefore leaves them unset, but that PackConfig is discarded anyway.
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setActive(status.isV2Format());
        byte[] data;

        // The packer is chosen by the same three-way test as in the settings builder: the V2
        // format, then the two old-firmware groups, then the fallback. All three branches use the
        // arguments 4, 1, 1.
        if (status.isV2Format()) {
            data = PackMaker.makePackageV3(mConfig, 4, 1, 1);
        } else if (status.getLockType() == 2 && status.getFirmwareVersion() <= 3 && status.getEventCount() < 13 ||
                status.getLockType() == 3 && (status.getFirmwareVersion() == 0 || status.getFirmwareVersion() == 1) && status.getEventCount() < 13) {
            data = PackMaker.makePackage(mConfig, 4, 1, 1);
        } else {
            data = PackMaker.makePackageV2(mConfig, 4, 1, 1);
        }
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Admin packet. It follows the setup builder step for step and differs only in the packer
     * arguments, 3, 3, 5, which are the same in all three branches.
     */
    public static String buildAdminPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setActive(status.isV2Format());
        byte[] data;

        // The branch structure matches the setup builder, so a status that selects makePackage
        // there selects it here as well.
        if (status.isV2Format()) {
            data = PackMaker.makePackageV3(mConfig, 3, 3, 5);
        } else if (status.getLockType() == 2 && status.getFirmwareVersion() <= 3 && status.getEventCount() < 13 ||
                status.getLockType() == 3 && (status.getFirmwareVersion() == 0 || status.getFirmwareVersion() == 1) && status.getEventCount() < 13) {
            data = PackMaker.makePackage(mConfig, 3, 3, 5);
        } else {
            data = PackMaker.makePackageV2(mConfig, 3, 3, 5);
        }
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Serial packet. It sets no key index and no active flag, and it always uses makePackageV3
     * with 3, 3, 6 whatever format the status reports. The status is read only for its timestamp.
     */
    public static String buildSerialPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // The timestamp count is set after the serials here, unlike in most builders. Only the
        // setters called before the packer matter, not their order.
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));

        byte[] data = PackMaker.makePackageV3(mConfig, 3, 3, 6);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }

    /**
     * Timed rule packet. The three rule integers are stored in PackConfig fields with other names:
     * bleRuleId goes to openMode, start goes to closeMode and ruleType goes to delay. Callers must
     * pass them in this parameter order.
     */
    public static String buildTimedPacket(String LockStatus, String httpData, String MainKey, int bleRuleId, int start, int ruleType, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));

        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        // The values are passed as given, with no range checks. Any narrowing to packet fields is
        // left to PackMaker.
        mConfig.setOpenMode(bleRuleId);
        mConfig.setCloseMode(start);
        mConfig.setDelay(ruleType);
        // Always V3 with 3, 2, 7. No format or firmware test is made here.
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 2, 7);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }


    /**
     * Window packet. It takes no MainKey parameter, so the server's mainKey is always the secret
     * key. badRetries goes to retryCount and limit goes to limit.
     */
    public static String buildWindowPacket(String LockStatus, String httpData, String sdkKey, int badRetries, int limit) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setRetryCount(badRetries);
        mConfig.setLimit(limit);
        // It uses the same packer arguments, 3, 3, 7, as buildDelayedPacket. Only the retry and
        // limit values and the source of the key differ.
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 3, 7);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }


    /**
     * Delayed packet. It follows the window builder but accepts an optional signed MainKey. The
     * interval argument is stored in the limit field, where the window builder stores its limit.
     */
    public static String buildDelayedPacket(String LockStatus, String httpData, String MainKey, int retryCount, int interval, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setRetryCount(retryCount);
        // interval shares the setter that the window builder uses for limit, so the lock receives
        // it in the same packet position.
        mConfig.setLimit(interval);
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 3, 7);
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Offline setting packet. The serial number comes from the lock's own status, mKey is the
     * secret key and oData fills both serials. It emits the same 4, 3, 8 packet as the verified
     * offline builder.
     */
    public static String buildOfflineSettingPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        // Offline builders take the serial from the status bytes instead of a server lockSn, so
        // the status string must hold the serial.
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 8);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified variant of the offline setting packet. It always uses the server's mainKey, and the
     * lock status supplies only the timestamp count.
     */
    public static String buildVerifiedOfflinePacket(String LockStatus, String httpData, String sdkKey) {

        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        // The status is decoded after the signature check but before the returnCode check. A
        // non-OK response therefore still costs one status parse.
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 8);
        String mOffline = OTAFactory.Bytes2HexString(data);
        return mOffline;
    }

    /**
     * Offline counter packet. duration is passed through setDuration and the packet is built with
     * 4, 1, 9. The active flag mirrors the status format, but the packer does not change with it.
     */
    public static String buildCounterPacket(String LockStatus, String MainKey, String LockSn, String SeriesNo, int duration) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(LockSn);
        mConfig.setSecretKey(MainKey);
        mConfig.setLandlordSerial(SeriesNo);
        mConfig.setGuestSerial(SeriesNo);
        mConfig.setActive(status.isV2Format());
        mConfig.setDuration(duration);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 1, 9);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }

    /**
     * Verified counter packet. Here the first parameter, data, is the lock status hex, and num
     * becomes the duration. The packet arguments, 4, 1, 9, match the offline counter builder.
     */
    public static String buildVerifiedCounterPacket(String data, String httpData, String sdkKey, int num) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus lockStatus = new LockStatus(OTAFactory.hexStr2Byte(data));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(lockStatus.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setActive(lockStatus.isV2Format());
        mConfig.setDuration(num);
        // The name data2 keeps the packet bytes apart from the status parameter data.
        byte[] data2 = PackMaker.makePackageV3(mConfig, 4, 1, 9);

        return OTAFactory.Bytes2HexString(data2);
    }

    /**
     * Builds a 4, 3, 4 packet without any lock status. The count comes straight from the caller,
     * so the caller must supply the value that the timestamp would otherwise supply.
     */
    public static String buildPacketWithCount(String httpData, int count, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(count);
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            // The length check sits outside the try block here. A short MainKey still gives "500"
            // before any hashing.
            if (MainKey.length() <= 32) {
                return "500";
            }
            try {
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    mainkey = new String(data);
                    mConfig.setSecretKey(mainkey);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // These are the same packer arguments as buildDefaultKeyPacket, which takes the count from
        // the status and has the all-zero serial rule.
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 4);
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Full state packet. Its many caller values are stored in PackConfig fields with other names.
     * The status decides the packer variant as in the settings builder, with the last argument 6.
     */
    public static String buildFullStatePacket(String LockStatus, String httpData, int err, int permission, long counter, int status, long unlockTime, int count, long lastTime, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        LockStatus lockStatus = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(lockStatus.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                    String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                    if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkey);
                        mainkey = new String(data);
                        mConfig.setSecretKey(mainkey);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {

            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        // Mapping of parameters to fields: lastTime goes to lastTime, err to userType, permission
        // to permission, counter to both counter and syncTime, status to status, unlockTime to
        // pwdExpiry and count to level.
        mConfig.setLastTime(lastTime);
        mConfig.setUserType(err);
        mConfig.setPermission(permission);
        // One counter value feeds two fields, so they always match in this packet.
        mConfig.setCounter(counter);
        mConfig.setSyncTime(counter);
        mConfig.setStatus(status);
        mConfig.setPwdExpiry(unlockTime);
        mConfig.setActive(lockStatus.isV2Format());
        mConfig.setLevel(count);
        byte[] data;
        // Same selection as in the settings builder. For a V2 status, the server's lockType and an
        // event count below 66304 give the first argument 4; otherwise it is 3. A status that is
        // not in the V2 format goes through the old-firmware test to makePackage or makePackageV2.
        if (lockStatus.isV2Format()) {
            int eventCount = lockStatus.getEventCount();
            if (httpInfo.get("lockType").toString().equals("M300") && eventCount < 66304) {
                data = PackMaker.makePackageV3(mConfig, 4, 1, 6);
            } else {
                data = PackMaker.makePackageV3(mConfig, 3, 1, 6);
            }

        } else if (lockStatus.getLockType() == 2 && lockStatus.getFirmwareVersion() <= 3 && lockStatus.getEventCount() < 13 ||
                lockStatus.getLockType() == 3 && (lockStatus.getFirmwareVersion() == 0 || lockStatus.getFirmwareVersion() == 1) && lockStatus.getEventCount() < 13) {
            data = PackMaker.makePackage(mConfig, 4, 1, 6);
        } else {
            data = PackMaker.makePackageV2(mConfig, 4, 1, 6);
        }
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline counterpart of the full state packet, with caller-supplied keys and serials. Without
     * a server lockType there is no 4 or 3 split: a V2 status always gets 4, 1, 6.
     */
    public static String buildExtendedPacket(String LockStatus, String MainKey, String LockSn, String Seriesno, int err, int permission, long counter, int status, long unlockTime, long lastTime, int count) {
        LockStatus lockStatus = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(lockStatus.getTimestamp())));
        mConfig.setSerialNo(LockSn);
        mConfig.setSecretKey(MainKey);
        mConfig.setLandlordSerial(Seriesno);
        mConfig.setGuestSerial(Seriesno);
        mConfig.setLastTime(lastTime);
        mConfig.setUserType(err);
        mConfig.setPermission(permission);
        mConfig.setCounter(counter);
        mConfig.setSyncTime(counter);
        mConfig.setStatus(status);
        mConfig.setPwdExpiry(unlockTime);
        mConfig.setActive(lockStatus.isV2Format());
        mConfig.setLevel(count);
        byte[] data;
        // The branches match the full state builder except that the V2 branch has no lockType
        // test.
        if (lockStatus.isV2Format()) {
            data = PackMaker.makePackageV3(mConfig, 4, 1, 6);
        } else if (lockStatus.getLockType() == 2 && lockStatus.getFirmwareVersion() <= 3 && lockStatus.getEventCount() < 13 ||
                lockStatus.getLockType() == 3 && (lockStatus.getFirmwareVersion() == 0 || lockStatus.getFirmwareVersion() == 1) && lockStatus.getEventCount() < 13) {
            data = PackMaker.makePackage(mConfig, 4, 1, 6);
        } else {
            data = PackMaker.makePackageV2(mConfig, 4, 1, 6);
        }
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }


    /**
     * Timestamp sync packet. type must be 1 or 2, and anything else gives null. That check runs
     * only after the signature and returnCode checks pass.
     */
    public static String buildTimestampPacket(String LockStatus, String httpData, int type, String mainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus lockStatus = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        // 同步类型只允许 1 或 2
        if (type != 1 && type != 2) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(lockStatus.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (mainKey == null || "".equals(mainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (mainKey.length() <= 32) {
                    return "500";
                } else {
                    String mainkeyJai = mainKey.substring(0, (mainKey.length() - 32));
                    String mainkeySigh = mainKey.substring((mainKey.length() - 32));
                    if (BaseUtils.MD5(mainkeyJai, "").equals(mainkeySigh)) {
                        byte[] data = OTAFactory.hexStr2Byte(mainkeyJai);
                        mainkeyJai = new String(data);
                        mConfig.setSecretKey(mainkeyJai);
                    } else {
                        return "500";
                    }
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        // The current clock in whole seconds. Integer division drops the milliseconds, so 5999 ms
        // becomes 5 s. This is the lock status timestamp's counterpart on the host side.
        mConfig.setLastTime(System.currentTimeMillis() / 1000);
        // The last argument is type plus 16, so type 1 gives 17 and type 2 gives 18.
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 3, type + 16);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }


    /**
     * Offline timestamp sync packet. Here data is the lock status hex, and lockSn and seriesNum
     * come from the caller. The status is decoded before type is checked, and lastTime again comes
     * from the host clock.
     */
    public static String buildOfflineTimestampPacket(String data, String mainKey, String lockSn, String seriesNum, int type) {

        LockStatus lockStatus = new LockStatus(OTAFactory.hexStr2Byte(data));

        // 同步类型只允许 1 或 2
        if (type != 1 && type != 2) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(lockStatus.getTimestamp())));
        mConfig.setSerialNo(lockSn);
        mConfig.setSecretKey(mainKey);
        mConfig.setLandlordSerial(seriesNum);
        mConfig.setGuestSerial(seriesNum);
        mConfig.setLastTime(System.currentTimeMillis() / 1000);
        // It uses the same 3, 3, 17 or 18 arguments as the verified timestamp builder.
        byte[] data2 = PackMaker.makePackageV3(mConfig, 3, 3, type + 16);

        return OTAFactory.Bytes2HexString(data2);
    }

    /**
     * Timestamp sync packet built without any lock status. packageNum is the count and seriesNum
     * becomes the serial number. solt fills both the landlord and guest serials.
     */
    public static String buildSessionlessPacket(int packageNum, String mainKey, String seriesNum, String solt, int type) {

        // 同步类型只允许 1 或 2
        if (type != 1 && type != 2) {
            return null;
        }
        PackConfig config = new PackConfig();
        config.setCount(packageNum);
        config.setSerialNo(seriesNum);
        config.setSecretKey(mainKey);
        config.setLandlordSerial(solt);
        config.setGuestSerial(solt);
        // lastTime is fixed at 0 instead of the clock, unlike the other two timestamp builders.
        config.setLastTime(0);
        // For example, type 1 gives 3, 3, 17.
        byte[] data = PackMaker.makePackageV3(config, 3, 3, type + 16);
        return OTAFactory.Bytes2HexString(data);
    }


    /**
     * Lock type packet. It always uses makePackageV3 and never checks the status format. The first
     * argument depends only on the server's lockType and the event count, and lastTime comes from
     * the caller.
     */
    public static String buildLockTypePacket(String LockStatus, String httpData, long lastTime, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }

        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                }
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    // The decoded key replaces the MainKey parameter. This changes only the local
                    // copy, not anything the caller holds.
                    MainKey = new String(data);
                    mConfig.setSecretKey(MainKey);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {

            }

        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setKeyIndex(Integer.parseInt(httpInfo.get("timeZone").toString()));
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        Integer.parseInt(httpInfo.get("timeZone").toString());
        mConfig.setLastTime(lastTime);
        int eventCount = status.getEventCount();
        byte[] data;
        // For example, that lockType string with an event count of 100 gives 4, 1, 3, while any
        // other lockType gives 3, 1, 3.
        if (httpInfo.get("lockType").toString().equals("M300") && eventCount < 66304) {
            data = PackMaker.makePackageV3(mConfig, 4, 1, 3);
        } else {
            data = PackMaker.makePackageV3(mConfig, 3, 1, 3);
        }
        return OTAFactory.Bytes2HexString(data);

    }

    /**
     * Landlord packet. The mode comes from the server's landlordSerial. It sets no key index or
     * lastTime, and the packet is always V3 with 3, 2, 3.
     */
    public static String buildLandlordPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                }
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    MainKey = new String(data);
                    mConfig.setSecretKey(MainKey);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {

            }

        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 2, 3);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;

    }

    /**
     * Reset packet. Its steps match the landlord builder exactly; only the last packer argument,
     * 2, differs.
     */
    public static String buildVerifiedResetPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            try {
                if (MainKey.length() <= 32) {
                    return "500";
                }
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    MainKey = new String(data);
                    mConfig.setSecretKey(MainKey);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {

            }

        }
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // The format is never checked; V3 is used whatever the status reports.
        byte[] data = PackMaker.makePackageV3(mConfig, 3, 2, 2);
        String packageLandlord2 = OTAFactory.Bytes2HexString(data);
        return packageLandlord2;
    }

    /**
     * Offline info packet. It takes the serial from the status, mKey as the key and oData as both
     * serials, and builds with 4, 2, 67.
     */
    public static String buildOfflineInfoPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 67);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified info packet, paired with the offline version. All keys come from the server and the
     * arguments are the same, 4, 2, 67.
     */
    public static String buildVerifiedInfoPacket(String LockStatus, String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 67);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline query packet. It has the same shape as the info packet, with the arguments 4, 2, 10.
     */
    public static String buildOfflineQueryPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 10);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified query packet with the same 4, 2, 10 arguments as its offline pair. The server's
     * mainKey is always used.
     */
    public static String buildVerifiedQueryPacket(String LockStatus, String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 10);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Default key packet. It accepts an optional signed MainKey and replaces the serials with a
     * fixed literal when the server's lockSn is the all-zero value.
     */
    public static String buildDefaultKeyPacket(String LockStatus, String httpData, String MainKey, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        // lockSn is kept in a local variable because it is needed again after the key step, for
        // the all-zero test.
        String lockSn = httpInfo.get("lockSn").toString();
        mConfig.setSerialNo(lockSn);
        if (MainKey == null || "".equals(MainKey)) {
            mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        } else {
            if (MainKey.length() <= 32) {
                return "500";
            }
            try {
                String mainkey = MainKey.substring(0, (MainKey.length() - 32));
                String mainkeySigh = MainKey.substring((MainKey.length() - 32));
                if (BaseUtils.MD5(mainkey, "").equals(mainkeySigh)) {
                    byte[] data = OTAFactory.hexStr2Byte(mainkey);
                    mainkey = new String(data);
                    mConfig.setSecretKey(mainkey);
                } else {
                    return "500";
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        // 序列号全为 0 时使用默认的 secretKey
        if (lockSn.equals("000000000")) {
            mConfig.setGuestSerial("12345678901234567890");
            mConfig.setLandlordSerial("12345678901234567890");
        } else {
            mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
            mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        }
        // It uses the same arguments as buildPacketWithCount, but the count comes from the lock
        // status.
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 4);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Returns the server's lockSn only when the signature verifies and returnCode matches OK;
     * otherwise it returns null. A missing lockSn in an OK response throws NullPointerException.
     */
    public static String getLockSn(String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        return httpInfo.keySet().contains("returnCode")
                && (String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())
                ? httpInfo.get("lockSn").toString() : null;
    }

    /**
     * Same checks as getLockSn, but it returns the lockType field. The builders compare this value
     * with a literal to pick the first packer argument.
     */
    public static String getLockType(String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        return httpInfo.keySet().contains("returnCode")
                && (String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())
                ? httpInfo.get("lockType").toString() : null;
    }

    /**
     * Time-based token from the server's mainKey and lockSn. time is read in milliseconds and
     * shifted by the server's timeZone in hours before being cut into 10-minute slots.
     */
    public static String generateToken(String httpData, long time, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (httpInfo.keySet().contains("returnCode")
                && (String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            // For example, with time 1200000 and timeZone 8, the offset is 28800000 and the sum is
            // 30000000; dividing by 600000 gives slot 50. timeZone*60*60 is computed as an int,
            // and only the step with 1000L makes the result a long.
            int timeZone = Integer.parseInt(httpInfo.get("timeZone").toString());
            // 按时区换算后以 10 分钟为一个时间片
            return HmacSha1Otp.createHexToken(httpInfo.get("mainKey").toString(), 20, 0, httpInfo.get("lockSn").toString(),
                    "00".getBytes(), (time + timeZone * 60 * 60 * 1000L) / 600000L);
        }
        // A response that verifies but is not OK gives null, as a signature failure does.
        return null;
    }

    /**
     * Token from the server's timeZone, mainKey and lockSn. Unlike generateToken it takes no time
     * argument and hands the time-zone offset to createTimedToken instead.
     */
    public static String generateMainKeyToken(String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        return HmacSha1Otp.createTimedToken(Integer.parseInt(httpInfo.get("timeZone").toString()), httpInfo.get("mainKey").toString(), 20, 0, httpInfo.get("lockSn").toString());
    }

    /**
     * Link packet. It carries a second lock's credentials: peerSecretKey goes to remark,
     * peerMainKey goes to code and peerSerialNo goes to passcode. The packet is built with 4, 1,
     * 49, and buildUnlinkPacket uses the same field layout.
     */
    public static String buildLinkPacket(String LockStatus, String mKey, String oData, String peerMainKey, String peerSecretKey, String peerSerialNo) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        mConfig.setRemark(peerSecretKey);
        mConfig.setCode(peerMainKey);
        mConfig.setPasscode(peerSerialNo);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 1, 49);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified link packet with two signed responses: one for this lock under sdkKey and one for
     * the peer under peerMainKey. A signature failure on either gives "500", not null. A non-OK
     * returnCode on either gives null.
     */
    public static String buildVerifiedLinkPacket(String LockStatus, String httpData, String sdkKey, String peerHttpData, String peerMainKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return "500";
        }
        // The peer response needs at least 32 characters too, or substring throws. Its signature
        // is checked with peerMainKey, which then also decodes it.
        String peerSign = peerHttpData.substring(peerHttpData.length() - 32);
        String peerHTTP = peerHttpData.substring(0, peerHttpData.length() - 32);
        if (!Md5Verifier.verifyMd5(peerHTTP, peerSign, peerMainKey)) {
            return "500";
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        Map<String, Object> peerInfo = BaseUtils.dispose(peerHTTP, peerMainKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())
                || !peerInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(peerInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // The peer's secretKey, mainKey and lockSn go into the same remark, code and passcode
        // fields that the offline link builder fills from parameters.
        mConfig.setRemark(peerInfo.get("secretKey").toString());
        mConfig.setCode(peerInfo.get("mainKey").toString());
        mConfig.setPasscode(peerInfo.get("lockSn").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 1, 49);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline sync packet. It has the same shape as the other offline builders, with the arguments
     * 4, 3, 5.
     */
    public static String buildOfflineSyncPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 5);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified sync packet with the same 4, 3, 5 arguments. The server's mainKey is always used.
     */
    public static String buildVerifiedSyncPacket(String LockStatus, String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 5);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Unlink packet. Its field mapping matches buildLinkPacket and only the last argument, 50,
     * differs.
     */
    public static String buildUnlinkPacket(String LockStatus, String mKey, String oData, String peerMainKey, String peerSecretKey, String peerSerialNo) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        mConfig.setRemark(peerSecretKey);
        mConfig.setCode(peerMainKey);
        mConfig.setPasscode(peerSerialNo);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 1, 50);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline link query. It carries no peer fields, and its arguments are 4, 3, 49, which differs
     * from the link packet's 4, 1, 49.
     */
    public static String buildOfflineLinkQueryPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 49);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified link query with the same 4, 3, 49 arguments as its offline pair.
     */
    public static String buildVerifiedLinkQueryPacket(String LockStatus, String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 49);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline value packet. firstValue goes to lockMode and secondValue goes to version, so the
     * two integers are stored in reverse of their parameter order. The packet is built with 4, 3,
     * 50.
     */
    public static String buildOfflineValuePacket(String LockStatus, String mKey, String oData, int firstValue, int secondValue) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        mConfig.setVersion(secondValue);
        mConfig.setLockMode(firstValue);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 50);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified value packet with the same field mapping and the same 4, 3, 50 arguments as the
     * offline version.
     */
    public static String buildVerifiedValuePacket(String LockStatus, String httpData, String sdkKey, int firstValue, int secondValue) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setVersion(secondValue);
        mConfig.setLockMode(firstValue);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 50);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline read packet with the arguments 4, 2, 48.
     */
    public static String buildOfflineReadPacket(String LockStatus, String mKey, String oData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 48);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified read packet with the same 4, 2, 48 arguments.
     */
    public static String buildVerifiedReadPacket(String LockStatus, String httpData, String sdkKey) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 2, 48);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Builds a packet from the data string alone with the makePackageV3 overload taking 0, 2, 3
     * and the string. No status, key or serial is involved.
     */
    public static String buildRawPacket(String data) {
        return OTAFactory.Bytes2HexString(PackMaker.makePackageV3(0, 2, 3, data));
    }

    /**
     * Offline code packet. index goes to port, code goes to mac and codeType goes to channel. The
     * start and end times arrive in milliseconds.
     */
    public static String buildOfflineCodePacket(String LockStatus, String mKey, String oData, int index, String code, long startTime, long endTime, int codeType) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        // 毫秒转为分钟
        mConfig.setStartTime(startTime / 1000L / 60L);
        // Both times go through the same truncating integer division. For example, 119999 ms
        // becomes 119 s and then 1 minute, and 3600000 ms becomes 60 minutes.
        mConfig.setEndTime(endTime / 1000L / 60L);
        mConfig.setMac(code);
        mConfig.setPort(index);
        mConfig.setChannel(codeType);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 64);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified code packet. It has the same field mapping and millisecond-to-minute conversion as
     * the offline version, and uses the same 4, 3, 64 arguments.
     */
    public static String buildVerifiedCodePacket(String LockStatus, String httpData, String sdkKey, int index, String code, long startTime, long endTime, int codeType) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        // 毫秒转为分钟
        mConfig.setStartTime(startTime / 1000L / 60L);
        mConfig.setEndTime(endTime / 1000L / 60L);
        mConfig.setMac(code);
        mConfig.setPort(index);
        mConfig.setChannel(codeType);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 64);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline code state packet. index goes to port and codeState goes to rssi, and the packet is
     * built with 4, 3, 65.
     */
    public static String buildOfflineCodeStatePacket(String LockStatus, String mKey, String oData, int index, int codeState) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        mConfig.setPort(index);
        mConfig.setRssi(codeState);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 65);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified code state packet with the same port and rssi mapping and the same 4, 3, 65
     * arguments.
     */
    public static String buildVerifiedCodeStatePacket(String LockStatus, String httpData, String sdkKey, int index, int codeState) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setPort(index);
        mConfig.setRssi(codeState);
        byte[] data = PackMaker.makePackageV3(mConfig, 4, 3, 65);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Offline extra packet. extraData goes to the nonce field. It uses the makePackageV3 overload
     * whose integer arguments 0, 3, 32 come before the config.
     */
    public static String buildOfflineExtraPacket(String LockStatus, String mKey, String oData, String extraData) {
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        PackConfig mConfig = new PackConfig();
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(status.getSerial());
        mConfig.setSecretKey(mKey);
        mConfig.setLandlordSerial(oData);
        mConfig.setGuestSerial(oData);
        mConfig.setNonce(extraData);
        byte[] data = PackMaker.makePackageV3(0, 3, 32, mConfig);
        return OTAFactory.Bytes2HexString(data);
    }

    /**
     * Verified extra packet. It has the same nonce mapping and the same 0, 3, 32 overload as the
     * offline version, with every key taken from the server.
     */
    public static String buildVerifiedExtraPacket(String LockStatus, String httpData, String sdkKey, String extraData) {
        String httpSign = httpData.substring(httpData.length() - 32);
        String HTTP = httpData.substring(0, httpData.length() - 32);
        if (!Md5Verifier.verifyMd5(HTTP, httpSign, sdkKey)) {
            return null;
        }
        LockStatus status = new LockStatus(OTAFactory.hexStr2Byte(LockStatus));
        Map<String, Object> httpInfo = BaseUtils.dispose(HTTP, sdkKey);
        if (!httpInfo.keySet().contains("returnCode")
                || !(String.valueOf(ResultCode.OK.getCode())).equals(httpInfo.get("returnCode").toString())) {
            return null;
        }
        PackConfig mConfig = new PackConfig();
        mConfig.setMode(Integer.parseInt(httpInfo.get("landlordSerial").toString()));
        mConfig.setCount(Integer.parseInt(String.valueOf(status.getTimestamp())));
        mConfig.setSerialNo(httpInfo.get("lockSn").toString());
        mConfig.setSecretKey(httpInfo.get("mainKey").toString());
        mConfig.setLandlordSerial(httpInfo.get("secretKey").toString());
        mConfig.setGuestSerial(httpInfo.get("secretKey").toString());
        mConfig.setNonce(extraData);
        byte[] data = PackMaker.makePackageV3(0, 3, 32, mConfig);
        return OTAFactory.Bytes2HexString(data);
    }

}
