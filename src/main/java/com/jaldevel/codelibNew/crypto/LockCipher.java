/*
 * The sninfo cipher: 8-byte blocks of 16 TEA rounds keyed by the first 16 bytes of the password
 * (zero-padded) read as four big-endian ints, written as uppercase hex. decrypt runs each block
 * through XteaCipher.decipherBlock; encrypt runs the same rounds forward.
 */
package com.jaldevel.codelibNew.crypto;

import com.util.crypto.core.ByteUtil;
import com.util.crypto.core.XteaCipher;

public class LockCipher {

    private static final int DELTA = 0x9E3779B9;
    private static final String HEX = "0123456789ABCDEF";

    public static String decrypt(String hex, String pwd) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (ByteUtil.hexDigitValue(hex.charAt(2 * i)) << 4 | ByteUtil.hexDigitValue(hex.charAt(2 * i + 1)));
        }
        int[] key = keyOf(pwd);
        XteaCipher cipher = new XteaCipher();
        byte[] plain = new byte[data.length / 8 * 8];
        for (int off = 0; off < plain.length; off += 8) {
            System.arraycopy(cipher.decipherBlock(data, off, key, 16), 0, plain, off, 8);
        }
        return ByteUtil.toText(plain);
    }

    public static String encrypt(String pwd, String text) {
        byte[] plain = new byte[(text.length() + 7) / 8 * 8];
        for (int i = 0; i < text.length(); i++) {
            plain[i] = (byte) text.charAt(i);
        }
        int[] key = keyOf(pwd);
        StringBuilder sb = new StringBuilder();
        for (int off = 0; off < plain.length; off += 8) {
            int v0 = ByteUtil.readInt(new byte[]{plain[off], plain[off + 1], plain[off + 2], plain[off + 3]});
            int v1 = ByteUtil.readInt(new byte[]{plain[off + 4], plain[off + 5], plain[off + 6], plain[off + 7]});
            int sum = 0;
            for (int round = 0; round < 16; round++) {
                sum += DELTA;
                v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            }
            for (int word : new int[]{v0, v1}) {
                for (int shift = 28; shift >= 0; shift -= 4) {
                    sb.append(HEX.charAt((word >>> shift) & 0x0F));
                }
            }
        }
        return sb.toString();
    }

    private static int[] keyOf(String pwd) {
        byte[] raw = new byte[16];
        byte[] bytes = pwd.getBytes();
        System.arraycopy(bytes, 0, raw, 0, Math.min(16, bytes.length));
        int[] key = new int[4];
        for (int i = 0; i < 4; i++) {
            key[i] = ByteUtil.readInt(new byte[]{raw[4 * i], raw[4 * i + 1], raw[4 * i + 2], raw[4 * i + 3]});
        }
        return key;
    }
}
