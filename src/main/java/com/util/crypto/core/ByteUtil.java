package com.util.crypto.core;

public final class ByteUtil {

    public ByteUtil() {
    }

    public static String toText(byte[] data) {
	String datatxt = "";
	for (int i = 0; i < data.length; i++) {
	    if (data[0] != 0) {
		// A negative byte sign-extends when cast, so 0x80 becomes U+FF80.
		datatxt = datatxt + (char) data[i];
	    }
	}
	return datatxt;
    }

    public static byte hexDigitValue(char hex) {
	byte digit;
	String hexDigits = "0123456789ABCDEF";
	// Lowercase or non-hex characters give -1.
	digit = (byte) hexDigits.indexOf(hex);
	return digit;
    }

    public static int readInt(byte[] a) {
	// Big-endian: bytes 12 34 56 78 give 0x12345678; a[0] needs no mask because shifting by 24
	// drops its extended bits.
	int ret = (a[0] << 24);
	ret += (a[1] & 0xFF) << 16;
	ret += (a[2] & 0xFF) << 8;
	ret += (a[3] & 0xFF);
	return ret;
    }
}
