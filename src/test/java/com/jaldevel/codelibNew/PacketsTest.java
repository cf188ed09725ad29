/*
 * Decodes frames from MainApi's packet builders and checks the bytes the lock would read: the
 * command and option that open the payload and, for some builders, the fields after them. read
 * checks the length byte and strips header and trailer. When byte 1 is 0x10 it decrypts the body
 * with AES/ECB under the first 16 characters of the secret key; other frames are read as plain
 * bytes. Builders come in two forms, one given the main key and secret directly and one given an
 * sninfo plus the SDK key, and most tests check both forms.
 */
package com.jaldevel.codelibNew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.jaldevel.codelibNew.bluetoothKeyUtils.BaseUtils;
import com.jaldevel.codelibNew.bluetoothKeyUtils.OTAFactory;
import com.jaldevel.codelibNew.otp.HmacSha1Otp;
import com.jaldevel.sdk.CommandPacketBuilder;
import com.jaldevel.sdk.LockFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Each packet builder of codelibNew.MainApi gives a frame the lock reads with its key. */
@RunWith(RobolectricTestRunner.class)
public class PacketsTest {

    private static final String KEY = LockFixture.SDK_KEY;
    private static final String SECRET = LockFixture.SECRET_KEY;
    private static final String MAIN_KEY = "mainkey-0123456789ab";
    /**
     * An sninfo for lock type U104. The reset-key test compares it with an M300 sninfo.
     */
    private final String sninfo = LockFixture.sninfo("U104");
    /** A V2 status: serial 123456789, 3.75 V, event count 5. */
    private final String status = "BABA0000000000" + OTAFactory.Bytes2HexString(LockFixture.SERIAL.getBytes())
            + "0177" + "00000005" + "1000";

    /** The frame's command, option and the payload after them, as the lock reads them. */
    private static byte[] read(String frameHex) throws Exception {
        byte[] frame = OTAFactory.hexStr2Byte(frameHex);
        // Byte 2 counts the bytes after the first three, so a frame whose byte 2 is 20 is 23 bytes
        // long.
        assertEquals(frame.length, (frame[2] & 0xFF) + 3);
        if (frame[1] != 0x10) {
            // Plain frames: the payload starts at byte 4 and the last byte is dropped.
            return Arrays.copyOfRange(frame, 4, frame.length - 1);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET.substring(0, 16).getBytes(), "AES"));
        // The ciphertext starts at byte 4 and the last 9 bytes are left out (4 + 9 = 13). With
        // NoPadding this length must be a multiple of 16 or doFinal throws.
        return cipher.doFinal(frame, 4, frame.length - 13);
    }

    private static void assertCommand(int command, int option, String frameHex) throws Exception {
        byte[] plain = read(frameHex);
        // Joined into one string so a mismatch shows both command and option in the failure
        // message.
        assertEquals(command + "," + option, plain[0] + "," + plain[1]);
    }

    @Test
    public void eachBuilderSendsTheCommandOfItsJob() throws Exception {
        assertCommand(3, 8, MainApi.resetPosition(status, MAIN_KEY, SECRET));
        assertCommand(3, 8, MainApi.getLockPwdModelSdk(status, sninfo, KEY));
        assertCommand(2, 67, MainApi.getLockConfigurationInfo(status, MAIN_KEY, SECRET));
        assertCommand(2, 67, MainApi.getLockConfigurationInfoSdk(status, sninfo, KEY));
        assertCommand(2, 2, MainApi.getLockTime(status, sninfo, null, KEY));
        assertCommand(3, 4, MainApi.upgrade(sninfo, 5, null, KEY));
        assertCommand(3, 4, MainApi.upgrade(sninfo, 5, KEY));
        assertCommand(3, 5, MainApi.fingerPrintDeviceDisconnectLock(status, MAIN_KEY, SECRET));
        assertCommand(3, 5, MainApi.fingerPrintDeviceDisconnectLockSdk(status, sninfo, KEY));
        assertCommand(3, 49, MainApi.registeFingerPrint(status, MAIN_KEY, SECRET));
        assertCommand(3, 49, MainApi.registeFingerPrintSdk(status, sninfo, KEY));
        assertCommand(2, 48, MainApi.getFingerPrintDistribution(status, MAIN_KEY, SECRET));
        assertCommand(2, 48, MainApi.getFingerPrintDistributionSdk(status, sninfo, KEY));
        assertCommand(3, 17, MainApi.lockOperationSdk(status, sninfo, 1, null, KEY));
        assertCommand(1, 3, MainApi.setLocalTime(status, sninfo, 1_700_000_000L, null, KEY));
    }

    @Test
    public void resetKeyFrameCarriesTheDeviceTypeOfTheLockModel() throws Exception {
        String token = OTAFactory.Bytes2HexString("newmainkey-012345678".getBytes());
        // The token is the hex of the new main key followed by its 32-character MD5 hex digest,
        // taken with an empty password.
        token += BaseUtils.MD5(token, "");
        // Byte 3, in the header before the payload, is 3 for the U104 sninfo and 4 for the M300
        // one.
        assertEquals(3, OTAFactory.hexStr2Byte(MainApi.resetkeySdk(status, sninfo, null, token, KEY))[3]);
        assertEquals(4, OTAFactory.hexStr2Byte(MainApi.resetkeySdk(status, LockFixture.sninfo("M300"), null, token, KEY))[3]);
    }

    @Test
    public void serialAndLockTypeAndDayKeyComeFromTheSninfo() throws Exception {
        assertEquals(LockFixture.SERIAL, MainApi.getSnFromSnInfo(sninfo, KEY));
        assertEquals("U104", MainApi.getLockTypeFromSnInfo(sninfo, KEY));
        long now = System.currentTimeMillis();
        String dayKey = MainApi.createDayKey(sninfo, now, KEY);
        assertNotNull(dayKey);
        // the whole day count reaches the OTP, so the key does not come back 256 days later
        assertNotEquals(dayKey, MainApi.createDayKey(sninfo, now + 256 * 86_400_000L, KEY));

        // the day key's HMAC reads an eight-byte prefix, then the serial
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(MAIN_KEY.getBytes(), "HmacSHA1"));
        // Eight zero bytes, from a fresh array.
        mac.update(new byte[8]);
        // hmacWithPrefix called with 20 and 0 must match HmacSHA1 under the main key over eight
        // zero bytes and then the serial.
        assertArrayEquals(mac.doFinal(LockFixture.SERIAL.getBytes()),
                HmacSha1Otp.hmacWithPrefix(MAIN_KEY.getBytes(), 20, 0, LockFixture.SERIAL.getBytes()));
    }

    @Test
    public void linkFramesCarryThePeersSerialSecretAndMainKey() throws Exception {
        String peerKey = "peer-sdk-key-987654";
        String peer = CommandPacketBuilder.buildPacket(
                LockFixture.lockFields("987654321", "peersecret-0123456789", "F100"), peerKey);
        // 9 + 20 + 20 = 49 characters. The peer's 21-character secret arrives cut to its first 20.
        String expected = "987654321" + "peersecret-012345678" + "mainkey-0123456789ab";
        byte[] plain = read(MainApi.fingerPrintDeviceConnectLockSdk(status, sninfo, KEY, peer, peerKey));
        assertEquals("1,49", plain[0] + "," + plain[1]);
        // The link data starts at payload byte 4, after command, option and two bytes this test
        // does not check.
        assertEquals(expected, new String(plain, 4, 49));

        plain = read(MainApi.fingerPrintDeviceConnectLock(status, MAIN_KEY, SECRET,
                "peermainkey-01234567", "peersecret-0123456789", "987654321"));
        assertEquals("1,49", plain[0] + "," + plain[1]);
        // In the direct form the main key in the frame is the peer main key passed in, not
        // MAIN_KEY.
        assertEquals("987654321" + "peersecret-012345678" + "peermainkey-01234567", new String(plain, 4, 49));
        assertCommand(1, 50, MainApi.keyboardDeviceConnectLock(status, MAIN_KEY, SECRET,
                "peermainkey-01234567", "peersecret-0123456789", "987654321"));
    }

    @Test
    public void codeFramesCarryIndexPasswordTypeAndMinutes() throws Exception {
        // The times go in as 120_000 ms and 600_000 ms, and the frame carries them as minutes: 2
        // and 10.
        byte[] plain = read(MainApi.addpasswordSdk(status, sninfo, KEY, 7, "654321", 120_000, 600_000, 1));
        assertEquals("3,64", plain[0] + "," + plain[1]);
        assertEquals(21, plain[5]);
        assertEquals(7, plain[6]);
        // Bytes 7 to 10 are read as one big-endian int: 120_000 / 60_000 = 2.
        assertEquals(2, ((plain[7] & 0xFF) << 24) | ((plain[8] & 0xFF) << 16) | ((plain[9] & 0xFF) << 8) | (plain[10] & 0xFF));
        // Only the low byte of the second time is checked: 600_000 / 60_000 = 10.
        assertEquals(10, plain[14]);
        // Byte 15 is the password length, 6, and the password text follows from byte 16.
        assertEquals("654321", new String(plain, 16, plain[15]));
        // Zero times and type 2 still give command 3, option 64.
        assertCommand(3, 64, MainApi.addpassword(status, MAIN_KEY, SECRET, 7, "654321", 0, 0, 2));

        plain = read(MainApi.deletepasswordSdk(status, sninfo, KEY, 7, 3));
        // Deletion puts the state at byte 6 and the index at byte 7, the same in both forms.
        assertEquals("3,65 state 3 index 7", plain[0] + "," + plain[1] + " state " + plain[6] + " index " + plain[7]);
        plain = read(MainApi.deletepassword(status, MAIN_KEY, SECRET, 7, 3));
        assertEquals("3,65 state 3 index 7", plain[0] + "," + plain[1] + " state " + plain[6] + " index " + plain[7]);
    }

    @Test
    public void valueFramesCarryTheModeAndTheSlot() throws Exception {
        byte[] plain = read(MainApi.deleteFingerPrintSdk(status, sninfo, KEY, 0, 12));
        // The mode is at byte 4 and the slot at byte 6. The direct form below is checked only for
        // its mode.
        assertEquals("3,50 mode 0 slot 12", plain[0] + "," + plain[1] + " mode " + plain[4] + " slot " + plain[6]);
        plain = read(MainApi.deleteFingerPrint(status, MAIN_KEY, SECRET, 1, 12));
        assertEquals("3,50 mode 1", plain[0] + "," + plain[1] + " mode " + plain[4]);
    }

    @Test
    public void extraFramesArePlainAndCarryTheirData() throws Exception {
        byte[] plain = read(MainApi.syncPwdTimeSdk(status, sninfo, KEY, "20261216120000"));
        // The 14-character time string follows straight after command and option, from payload
        // byte 2.
        assertEquals("3,32 20261216120000", plain[0] + "," + plain[1] + " " + new String(plain, 2, 14));
        plain = read(MainApi.syncPwdTime(status, MAIN_KEY, SECRET, "20261216120000"));
        assertEquals("3,32 20261216120000", plain[0] + "," + plain[1] + " " + new String(plain, 2, 14));
    }

    @Test
    public void recordWindowFrameCarriesItsRetryCountAndLimit() throws Exception {
        byte[] plain = read(MainApi.updateLockRecordsNumberNew(status, sninfo, KEY, 1, 20));
        // The retry count is at payload byte 4 and the limit at byte 6.
        assertEquals("3,7 retry 1 limit 20", plain[0] + "," + plain[1] + " retry " + plain[4] + " limit " + plain[6]);
    }
}
