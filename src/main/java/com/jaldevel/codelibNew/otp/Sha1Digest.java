/*
 * Computes SHA-1 digests of byte arrays. digest() resets the five state words from sha1Constants
 * and pads the input. It then runs each 64-byte block through processBlock, which expands the
 * schedule in w and adds the 80-round result into h. Finally it writes h out big-endian as 20
 * bytes. h and w are instance fields, so calls on one instance reuse them and must not overlap
 * across threads, while sequential calls start afresh.
 */
package com.jaldevel.codelibNew.otp;

public class Sha1Digest {

    private final int sha1Constants[] = new int[]{0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
    private int h[] = new int[5];
    private int w[] = new int[80];


    private int processMessage(byte[] in) {
        for (int i = 0; i < sha1Constants.length; i++)
            h[i] = sha1Constants[i];

        byte[] bytesMessage = this.padMessage(in);
        // Padding makes the length a multiple of 64, so n counts whole blocks.
        int n = (bytesMessage.length / 64);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 16; j++) {
                w[j] = readBigEndianInt(bytesMessage, i * 64 + j * 4);
            }

            processBlock();
        }
        // SHA-1 output length in bytes, which digest uses to size the result.
        return 20;
    }


    private byte[] padMessage(byte[] in) {
        int m = in.length;
        int append;
        // With r = m % 64: below 56 adds 55 − r zero bytes, exactly 56 adds 63, and above 56 adds
        // 119 − r, so every case ends on a 64-byte boundary. For example, m = 3 gives 52 zeros and
        // 64 bytes, while m = 84 gives 35 and 128.
        if ((m % 64) < 56) {
            append = 55 - (m % 64);
        } else if ((m % 64) == 56) {
            append = 63;
        } else {
            append = 63 - (m % 64) + 56;
        }
        // 0x80 marker, zero padding, then the 64-bit big-endian bit length
        byte[] newBytes = new byte[m + 1 + append + 8];
        for (int i = 0; i < m; i++) {
            newBytes[i] = in[i];
        }
        int padVal = 0x80;
        newBytes[m++] = (byte) padVal;
        for (int i = 0; i < append; i++) {
            padVal = 0;
            newBytes[m++] = (byte) padVal;
        }
        // Computed as a long so the bit count of any int-length input fits.
        long longval = (long) in.length * 8;
        newBytes[m++] = (byte) (longval >> 56);
        newBytes[m++] = (byte) (longval >> 48 & 0xff);
        newBytes[m++] = (byte) (longval >> 40 & 0xff);
        newBytes[m++] = (byte) (longval >> 32 & 0xff);
        newBytes[m++] = (byte) (longval >> 24 & 0xff);
        newBytes[m++] = (byte) (longval >> 16 & 0xff);
        newBytes[m++] = (byte) (longval >> 8 & 0xff);
        newBytes[m++] = (byte) (longval & 0xff);
        return newBytes;
    }


    private int ch(int x, int y, int z) {
        return ((x & y) | ((~x) & z));
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int maj(int x, int y, int z) {
        return ((x & y) | (x & z) | (y & z));
    }


    private int ROTL(int x, int n) {
        // Rotates left by n, used here with 1, 5 or 30; >>> keeps the wrapped-in bits free of sign
        // extension.
        return (x << n) | (x >>> (32 - n));
    }

    private void processBlock() {
        // Expands the 16 message words into 80, so w[0..15] must already hold the current block.
        for (int t = 16; t <= 79; t++) {
            w[t] = ROTL((w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16]), 1);
        }
        int localH[] = new int[5];
        for (int i = 0; i < localH.length; i++)
            localH[i] = h[i];
        int t = 0, temp = 0;
        // int addition wraps modulo 2^32, as SHA-1 requires.
        for (t = 0; t <= 19; t++) {
            temp = ROTL(localH[0], 5) + ch(localH[1], localH[2], localH[3]) + localH[4] + w[t] + 0x5A827999;
            localH[4] = localH[3];
            localH[3] = localH[2];
            localH[2] = ROTL(localH[1], 30);
            localH[1] = localH[0];
            localH[0] = temp;
        }
        for (t = 20; t <= 39; t++) {
            temp = ROTL(localH[0], 5) + parity(localH[1], localH[2], localH[3]) + localH[4] + w[t] + 0x6ED9EBA1;
            localH[4] = localH[3];
            localH[3] = localH[2];
            localH[2] = ROTL(localH[1], 30);
            localH[1] = localH[0];
            localH[0] = temp;
        }

        for (t = 40; t <= 59; t++) {
            temp = ROTL(localH[0], 5) + maj(localH[1], localH[2], localH[3]) + localH[4] + w[t] + 0x8F1BBCDC;
            localH[4] = localH[3];
            localH[3] = localH[2];
            localH[2] = ROTL(localH[1], 30);
            localH[1] = localH[0];
            localH[0] = temp;
        }

        for (t = 60; t <= 79; t++) {
            temp = ROTL(localH[0], 5) + parity(localH[1], localH[2], localH[3]) + localH[4] + w[t] + 0xCA62C1D6;
            localH[4] = localH[3];
            localH[3] = localH[2];
            localH[2] = ROTL(localH[1], 30);
            localH[1] = localH[0];
            localH[0] = temp;
        }


        // Adds this block's result into the running state, which carries it to the next block.
        for (int i = 0; i < localH.length; i++)
            h[i] = (h[i] + localH[i]);

        for (int i = 0; i < w.length; i++) {
            w[i] = 0;
        }
    }

    private int readBigEndianInt(byte arr[], int loc) {
        int i = 0;
        // The shifted bytes don't overlap, so += works as bitwise OR.
        i += (arr[loc] & 0xff) << 24;
        i += (arr[loc + 1] & 0xff) << 16;
        i += (arr[loc + 2] & 0xff) << 8;
        i += (arr[loc + 3] & 0xff) << 0;
        return i;
    }

    private void writeBigEndianInt(int i, byte arr[], int loc) {
        arr[loc] = (byte) (i >>> 24);
        arr[loc + 1] = (byte) (i >>> 16);
        arr[loc + 2] = (byte) (i >>> 8);
        arr[loc + 3] = (byte) (i >>> 0);
    }

    private static String byteToHex(byte b) {
        char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // >>> then & 0x0f drops sign extension, so byte -1 gives "ff".
        char[] array = {hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    /**
     * Two lowercase hex characters per byte, so {0x0A, 0xFF} gives "0aff".
     */
    public String toHexString(byte hashBytes[]) {
        String hexHash = "";
        for (int i = 0; i < hashBytes.length; i++) {
            hexHash += byteToHex(hashBytes[i]);
        }
        return hexHash;
    }

    public byte[] digest(byte[] in) {
        int len = processMessage(in);
        // Five words of four bytes each fill the 20-byte array.
        byte hash[] = new byte[len];
        for (int i = 0; i < h.length; i++) {
            writeBigEndianInt(h[i], hash, i * 4);
        }
        return hash;
    }

}
