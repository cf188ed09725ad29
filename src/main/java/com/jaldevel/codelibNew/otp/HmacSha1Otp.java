/*
 * Computes HMAC-SHA1 by hand on top of Sha1Digest and turns digests into decimal-digit codes. Each
 * HMAC routine zero-pads the first blockSize key bytes to 64 and XORs them with 0x36, then hashes
 * that block followed by the message. It then XORs a fresh key block with 0x5c and hashes it with
 * the 20-byte inner digest. truncateToDigits reduces a digest to eight ASCII digits, of which
 * buildOtpCode and buildOtpResponse keep five behind fixed lead bytes. The token methods first
 * derive a 20-byte key from mainKey and lockSn via hmacWithPrefix, then feed a time-based counter.
 */
package com.jaldevel.codelibNew.otp;

public class HmacSha1Otp {

    /**
     * The message is in.length + 8 bytes: prefix big-endian in bytes 0 to 3, bytes 4 to 7 left
     * zero, and input from byte 8. With prefix 0 and a 3-byte input, the HMAC covers eight zeros
     * then the input.
     */
    public static byte[] hmacWithPrefix(byte key[], int blockSize, int prefix, byte in[]) {
        byte bytesMsg[] = new byte[in.length + 8];
        bytesMsg[0] = (byte) (prefix >>> 24);
        bytesMsg[1] = (byte) (prefix >>> 16);
        bytesMsg[2] = (byte) (prefix >>> 8);
        bytesMsg[3] = (byte) (prefix >>> 0);
        for (int j = 0; j < in.length; j++)
            bytesMsg[j + 8] = in[j];
        return hmacSha1(key, blockSize, bytesMsg);
    }

    /**
     * blockSize must not exceed 64 or key.length, or the copy throws
     * ArrayIndexOutOfBoundsException; key bytes past blockSize are ignored.
     */
    public static byte[] hmacSha1(byte key[], int blockSize, byte bytesMsg[]) {
        Sha1Digest converter = new Sha1Digest();
        byte temp[] = new byte[64 + bytesMsg.length];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];

        for (int i = 0; i < 64; i++)
            temp[i] = (byte) (temp[i] ^ 0x36);
        for (int j = 0; j < bytesMsg.length; j++)
            temp[64 + j] = bytesMsg[j];
        byte hash[] = converter.digest(temp);
        // 84 bytes: the 64-byte outer key block followed by the 20-byte inner digest.
        temp = new byte[84];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];
        for (int i = 0; i < 64; i++) {
            temp[i] = (byte) (temp[i] ^ 0x5c);
        }
        for (int j = 0; j < 20; j++)
            temp[64 + j] = hash[j];
        hash = converter.digest(temp);
        return hash;
    }

    /**
     * Same HMAC over a fixed 8-byte message: bytes 64 to 67 stay zero and the counter fills 68 to
     * 71 big-endian, so counter 1 hashes seven zeros then 0x01.
     */
    public static byte[] hmacSha1WithCounter(byte key[], int blockSize, int counter) {
        Sha1Digest converter = new Sha1Digest();
        byte temp[] = new byte[72];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];
        for (int i = 0; i < 64; i++)
            temp[i] = (byte) ((temp[i] ^ 0x36));
        temp[68] = (byte) (counter >>> 24);
        temp[69] = (byte) (counter >>> 16);
        temp[70] = (byte) (counter >>> 8);
        temp[71] = (byte) (counter >>> 0);
        byte hash[] = converter.digest(temp);
        temp = new byte[84];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];

        for (int j = 0; j < 64; j++)
            temp[j] = (byte) (temp[j] ^ 0x5c);

        for (int i = 0; i < 20; i++)
            temp[64 + i] = hash[i];

        hash = converter.digest(temp);
        return hash;
    }

    /**
     * The message is in followed by the counter as four big-endian bytes, and the returned array
     * holds the eight ASCII digits from truncateToDigits.
     */
    public static byte[] computeOtpDigits(byte key[], int blockSize, int counter, byte in[]) {
        Sha1Digest converter = new Sha1Digest();
        byte temp[] = new byte[64 + in.length + 4];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];
        for (int j = 0; j < 64; j++)
            temp[j] = (byte) (temp[j] ^ 0x36);
        for (int i = 0; i < in.length; i++)
            temp[64 + i] = in[i];
        temp[64 + in.length] = (byte) (counter >>> 24);
        temp[64 + in.length + 1] = (byte) (counter >>> 16);
        temp[64 + in.length + 2] = (byte) (counter >>> 8);
        temp[64 + in.length + 3] = (byte) (counter);
        byte hash[] = converter.digest(temp);
        temp = new byte[84];
        for (int i = 0; i < blockSize; i++)
            temp[i] = key[i];

        for (int i = 0; i < 64; i++)
            temp[i] = (byte) (temp[i] ^ 0x5c);
        for (int i = 0; i < 20; i++)
            temp[64 + i] = hash[i];
        byte d[] = converter.digest(temp);
        byte rs[] = new byte[6];
        byte b[] = new byte[8];
        truncateToDigits(d, rs, b);
        return b;

    }

    /**
     * The result is 8 bytes: 0x32, the first two input bytes, then the first five of the eight
     * digits, so in needs at least two bytes.
     */
    public static byte[] buildOtpResponse(byte key[], int blockSize, int counter, byte in[]) {
        byte tmpBytes[] = computeOtpDigits(key, blockSize, counter, in);
        byte rs[] = new byte[8];
        rs[0] = 0x32;
        rs[1] = in[0];
        rs[2] = in[1];
        for (int i = 0; i < 5; i++)
            rs[3 + i] = tmpBytes[i];
        return rs;
    }

    /**
     * Returns 6 bytes: 0x30 then the first five of the eight digits, so digits 01234567 give 0x30
     * followed by 01234.
     */
    public static byte[] buildOtpCode(byte key[], int blockSize, int counter) {
        byte hash[] = hmacSha1WithCounter(key, blockSize, counter);
        byte rs[] = new byte[6];
        byte tmpBytes[] = new byte[8];
        truncateToDigits(hash, rs, tmpBytes);
        byte res[] = new byte[6];
        res[0] = 0x30;
        for (int i = 0; i < 5; i++)
            res[1 + i] = tmpBytes[i];
        return res;
    }

    private static void truncateToDigits(byte hash[], byte res[], byte digits[]) {
        // The low nibble of the last digest byte picks a start from 0 to 15, so the four bytes
        // read stay inside the 20-byte digest; hash[19] = 0x5A starts at 10.
        int offset = hash[19] & 0xf;
        // Masking the top bit keeps the 31-bit result non-negative before the modulo.
        int result = hash[offset] & 0x7f;
        result = (result << 8) | (hash[offset + 1] & 0xff);
        result = (result << 8) | (hash[offset + 2] & 0xff);
        result = (result << 8) | (hash[offset + 3] & 0xff);
        // Leaves 0 to 99,999,999, written as eight ASCII digits with leading zeros, so 1234567
        // becomes 01234567.
        result = result % 100000000;
        digits[0] = (byte) ((result / 10000000) + 0x30);
        digits[1] = (byte) ((result % 10000000) / 1000000 + 0x30);
        digits[2] = (byte) ((result % 1000000) / 100000 + 0x30);
        digits[3] = (byte) ((result % 100000) / 10000 + 0x30);
        digits[4] = (byte) ((result % 10000) / 1000 + 0x30);
        digits[5] = (byte) ((result % 1000) / 100 + 0x30);
        digits[6] = (byte) ((result % 100) / 10 + 0x30);
        digits[7] = (byte) ((result % 10) + 0x30);
        // res gets the last six digits, 234567 in that example.
        res[0] = digits[2];
        res[1] = digits[3];
        res[2] = digits[4];
        res[3] = digits[5];
        res[4] = digits[6];
        res[5] = digits[7];
    }

    public static String createTimedToken(int timeZone, String mainKey, int length, int type, String lockSn) {
        // Shifts the clock by timeZone hours, then counts 600,000-millisecond steps;
        // Integer.parseInt throws NumberFormatException if the count exceeds the int range.
        long millis = System.currentTimeMillis() + timeZone * 60 * 60 * 1000L;
        millis = millis / 1000 / 60 / 10;
        // mainKey.getBytes() uses the platform default charset and must give at least 20 bytes,
        // since blockSize 20 is copied from it.
        byte hmac[] =  buildOtpCode(hmacWithPrefix(mainKey.getBytes(), 20, 0, lockSn.getBytes()), 20, Integer.parseInt(String.valueOf(millis)));
        String rsHash = new String(hmac);
        return rsHash;
    }

    public static String createHexToken(
            String mainKey,
            int length,
            int type,
            String lockSn,
            byte[] rsba,
            long timeStamp
    ) {
        byte[] hmac = hmacWithPrefix(mainKey.getBytes(), 20, 0, lockSn.getBytes());

        // The counter is timeStamp divided by 144, so 1440 gives 10; values past the int range
        // make Integer.parseInt throw.
        int counter = Integer.parseInt(String.valueOf(timeStamp / 4 / 36));
        byte response[] = buildOtpResponse(hmac, 20, counter, rsba);

        Sha1Digest sha = new Sha1Digest();
        String rsHash = sha.toHexString(response);
        String token = "";

        // each hex pair becomes one char holding the signed byte value
        for (int i = 0; i < rsHash.length() / 2; i++) {
            String pair = rsHash.substring(i * 2, i * 2 + 2);
            int value = Integer.valueOf(pair, 16);
            // Bytes at or above 0x80 sign-extend: pair 9a is 154, then byte -102, then char
            // U+FF9A.
            token = token + (char) (byte) value;
        }

        return token;
    }
}
