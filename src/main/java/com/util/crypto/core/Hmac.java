package com.util.crypto.core;

import com.jaldevel.codelibNew.otp.Sha1Digest;

public final class Hmac {

    public Hmac() {
    }

    public static byte[] hmac(byte[] data, byte[] key, int len) {
	byte[] ipad = new byte[64];
	byte[] opad = new byte[64];
	byte[] tmp1 = new byte[64];
	Sha1Digest sha1 = new Sha1Digest();
	// Key bytes are copied into the 64-byte block; a key longer than 64 bytes makes this loop
	// throw ArrayIndexOutOfBoundsException.
	for (int i = 0; i < key.length; i++) {
	    tmp1[i] = key[i];
	}
	for (int i = 20; i < (64); i++) {
	    tmp1[i] = 0;
	}
	for (int i = 0; i < (64); i++) {
	    opad[i] = (byte) (0x5c ^ tmp1[i]);
	    ipad[i] = (byte) (0x36 ^ tmp1[i]);
	}
	// The inner digest covers ipad followed by data, and the outer digest covers opad followed by
	// that inner result.
	return sha1.digest(concat(opad, sha1.digest(concat(ipad, data))));
    }

    private static byte[] concat(byte[] a, byte[] b) {
	// Only the first 64 bytes of a are used.
	byte[] c = new byte[64 + b.length];
	for (int i = 0; i < 64; i++)
	    c[i] = a[i];
	for (int i = 0; i < b.length; i++)
	    c[i + 64] = b[i];
	return c;
    }
}
