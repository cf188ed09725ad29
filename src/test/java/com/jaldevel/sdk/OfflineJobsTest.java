/*
 * Checks the MainApi jobs that need no lock: reading an sninfo, MD5, the one-time password and its
 * time left. It also compares the SHA-1 and HMAC classes with the JDK. MainApi is built with a
 * null Activity and no Robolectric runner, and each job answers within the call, so the tests read
 * the list right after it.
 */
package com.jaldevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;
import com.jaldevel.codelibNew.otp.Sha1Digest;
import com.jaldevel.sdk.callback.IGetDynamicPasswordCallback;
import com.jaldevel.sdk.callback.IGetOtptimeCallback;
import com.util.crypto.core.Hmac;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The jobs that need no lock: reading an sninfo, MD5 and the one-time passwords. */
public class OfflineJobsTest {

    private final String sninfo = LockFixture.sninfo("U104");
    private final MainApi api = new MainApi(null, sninfo, LockFixture.SDK_KEY);

    @Test
    public void sninfoGivesItsSerialAndLockTypeOnlyWithItsSdkKey() {
        assertEquals(LockFixture.SERIAL, api.getSnFromSnInfo(sninfo, LockFixture.SDK_KEY));
        assertEquals("U104", api.getLockTypeFromSnInfo(sninfo, LockFixture.SDK_KEY));
        // With another key the sninfo cannot be read, and both getters answer null.
        assertNull(api.getSnFromSnInfo(sninfo, "another-sdk-key"));
        assertNull(api.getLockTypeFromSnInfo(sninfo, "another-sdk-key"));
    }

    @Test
    public void sninfoMadeByBuildPacketIsReadBackByDispose() {
        Map<String, Object> fields = LockFixture.lockFields(LockFixture.SERIAL, LockFixture.SECRET_KEY, "M300");
        String info = CommandPacketBuilder.buildPacket(fields, LockFixture.SDK_KEY);
        Map<String, Object> read = BaseUtils.dispose(info.substring(0, info.length() - 32), LockFixture.SDK_KEY);
        // dispose adds returnCode 200 to the fields; removing it leaves exactly the map that was
        // packed.
        assertEquals(200, read.remove("returnCode"));
        assertEquals(fields, read);
        // a wrong key deciphers to other text, which never holds the serial
        assertNotEquals(LockFixture.SERIAL,
                BaseUtils.dispose(info.substring(0, info.length() - 32), "another-sdk-key").get("lockSn"));
    }

    @Test
    public void md5IsTheHexDigestOfTextAndKey() throws Exception {
        StringBuilder expected = new StringBuilder();
        // The digest is of the text followed by the key, written as lower-case hex.
        for (byte b : MessageDigest.getInstance("MD5").digest("textkey".getBytes())) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), api.MD5("text", "key"));
    }

    @Test
    public void dynamicPasswordIsTheTotpOfTheLocksSecretKey() throws Exception {
        List<String> answers = new ArrayList<>();
        // The password is computed at both ends of the call; if a 30-second step ends during it,
        // either value is accepted.
        long before = totp(LockFixture.SECRET_KEY, System.currentTimeMillis() / 30000);
        api.getDynamicPassword(sninfo, callback(IGetDynamicPasswordCallback.class, answers));
        long after = totp(LockFixture.SECRET_KEY, System.currentTimeMillis() / 30000);
        String password = answers.get(0);
        assertTrue(password, password.equals(String.format("%06d", before)) || password.equals(String.format("%06d", after)));
    }

    @Test
    public void otpTimeIsTheSecondsLeftInTheStep() {
        List<String> answers = new ArrayList<>();
        api.getOtptime(sninfo, callback(IGetOtptimeCallback.class, answers));
        int seconds = Integer.parseInt(answers.get(0));
        // The seconds left in a 30-second step are expected to run from 30 down to 1, never 0.
        assertTrue(String.valueOf(seconds), seconds >= 1 && seconds <= 30);
    }

    @Test
    public void sha1DigestAndHmacMatchTheJdkAcrossPaddingBoundaries() throws Exception {
        byte[] key = "twenty-byte-key-0123".getBytes();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        // Lengths around SHA-1's 64-byte block: 55 is the most that fits with the 0x80 byte and
        // 8-byte length (55 + 1 + 8 = 64), 56 needs a second block, 64 fills one exactly.
        for (int length : new int[]{0, 55, 56, 64, 119, 200}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (i * 7);
            }
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), new Sha1Digest().digest(data));
            // The third argument is the data length; the 20-byte key is under the 64-byte block,
            // so HMAC pads it rather than hashing it.
            assertArrayEquals(mac.doFinal(data), Hmac.hmac(data, key, length));
        }
    }

    /** RFC 6238 with HMAC-SHA1 and 6 digits. */
    private static long totp(String secret, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
        // The step number goes in as an 8-byte big-endian counter.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // The low four bits of the last hash byte give an offset from 0 to 15, so the four bytes
        // read stay within the 20-byte hash.
        int offset = hash[19] & 0x0F;
        // Masking the sign bit makes the value non-negative before the last six decimal digits are
        // taken.
        return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1_000_000;
    }

    /**
     * Keeps only onSuccess's first argument and drops any other call, so a failed job leaves the
     * list empty and get(0) throws.
     */
    private static <T> T callback(Class<T> type, List<String> answers) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSuccess")) {
                        answers.add(String.valueOf(args[0]));
                    }
                    return null;
                }));
    }
}
