/*
 * The sninfo cipher: 8-byte blocks of 16 TEA rounds keyed by the first 16 bytes of the password
 * (zero-padded) read as four big-endian ints, written as uppercase hex by ByteUtils2. decrypt runs each block
 * through XteaCipher.decipherBlock; encrypt runs the same rounds forward.
 */
package com.jaldevel.codelibNew.crypto;

import com.jaldevel.codelibNew.bluetoothKeyUtils.ByteUtils2;
import com.util.crypto.core.ByteUtil;
import com.util.crypto.core.XteaCipher;

import java.util.Arrays;

public class LockCipher {

    /**
     * Added to sum once per round before both half-updates, as in TEA.
     */
    private static final int DELTA = 0x9E3779B9;

    public static String decrypt(String hex, String pwd) {
        // Two hex digits per byte. With an odd length the last digit is dropped, because length /
        // 2 rounds down.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (ByteUtil.hexDigitValue(hex.charAt(2 * i)) << 4 | ByteUtil.hexDigitValue(hex.charAt(2 * i + 1)));
        }
        int[] key = keyOf(pwd);
        XteaCipher cipher = new XteaCipher();
        // Rounds down to whole 8-byte blocks, so a trailing partial block is left out of the
        // plaintext: 20 bytes give 16.
        byte[] plain = new byte[data.length / 8 * 8];
        for (int off = 0; off < plain.length; off += 8) {
            System.arraycopy(cipher.decipherBlock(data, off, key, 16), 0, plain, off, 8);
        }
        return ByteUtil.toText(plain);
    }

    public static String encrypt(String pwd, String text) {
        // Rounds the length up to a multiple of 8 and leaves the padding as zero bytes: 13 chars
        // give 16 bytes ending in three zeros. Each char keeps only its low 8 bits.
        byte[] data = new byte[(text.length() + 7) / 8 * 8];
        for (int i = 0; i < text.length(); i++) {
            data[i] = (byte) text.charAt(i);
        }
        int[] key = keyOf(pwd);
        for (int off = 0; off < data.length; off += 8) {
            // Each block splits into two big-endian ints: v0 from bytes 0-3 and v1 from bytes 4-7.
            int v0 = ByteUtil.readInt(Arrays.copyOfRange(data, off, off + 4));
            int v1 = ByteUtil.readInt(Arrays.copyOfRange(data, off + 4, off + 8));
            int sum = 0;
            for (int round = 0; round < 16; round++) {
                sum += DELTA;
                // v0 is updated first with keys 0 and 1, then v1 uses the new v0 with keys 2 and
                // 3, so deciphering has to undo them in the reverse order.
                v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            }
            for (int i = 0; i < 4; i++) {
                // Writes v0 and v1 back big-endian in place. Shifts of 24, 16, 8 and 0 give the
                // bytes from most to least significant.
                data[off + i] = (byte) (v0 >>> (24 - 8 * i));
                data[off + 4 + i] = (byte) (v1 >>> (24 - 8 * i));
            }
        }
        return ByteUtils2.bytesToHex(data);
    }

    private static int[] keyOf(String pwd) {
        byte[] raw = new byte[16];
        byte[] bytes = pwd.getBytes();
        // Passwords longer than 16 bytes are cut to 16, and shorter ones are padded with zeros.
        // "abc" and "abc" followed by NUL bytes therefore give the same key. getBytes uses the
        // platform default charset.
        System.arraycopy(bytes, 0, raw, 0, Math.min(16, bytes.length));
        int[] key = new int[4];
        for (int i = 0; i < 4; i++) {
            key[i] = ByteUtil.readInt(Arrays.copyOfRange(raw, 4 * i, 4 * i + 4));
        }
        return key;
    }
}
