package com.util.crypto.core;

public final class XteaCipher {
    public XteaCipher() {}
    /**
     * Reads the eight bytes at off as two big-endian ints, undoes 16 rounds keyed by key[0..3] and
     * returns the two resulting words as eight big-endian bytes.
     */
    public final byte[] decipherBlock(byte[] cipherBlock, int off, int[] key, int count) {
	byte[] block0 = new byte[4];
	byte[] block1 = new byte[4];
	for (int i = 0; i < 4; i++) {
	    block0[i] = cipherBlock[i+off];
	}
	for (int i = 0; i < 4; i++) {
	    block1[i] = cipherBlock[i + 4+off];
	}
	int[] tmp={ByteUtil.readInt(block0),ByteUtil.readInt(block1)};
	int v0 = tmp[0], v1 = tmp[1];
	long plus_delta = -1640531527L; 
	long plus_sum = -478700656; 
	int k0 = key[0];
	int k1 = key[1];
	int k2 = key[2];
	int k3 = key[3];
	// Both constants are moved to their unsigned 32-bit value by adding 2^32, e.g. -1640531527
	// becomes 2654435769.
	if(plus_sum<0)
	    plus_sum = plus_sum+0x100000000L;
	if(plus_delta<0)
	    plus_delta = plus_delta+0x100000000L;
	// intermediate values are handled as unsigned 32-bit numbers held in longs
	for (long i= 0; i <16; i++) {
	    // The int shift may set the sign bit; adding 2^32 restores the unsigned value before it is
	    // narrowed back.
	    long shiftedLeft = v0 << 4;
	    if(shiftedLeft<0){
		shiftedLeft = shiftedLeft + 0x100000000L;
	    }
	    int left = (int)shiftedLeft + k2;
	    long v0Unsigned = v0;
	    if(v0Unsigned<0){
		v0Unsigned = v0Unsigned + 0x100000000L;
	    }
	    long withSum = v0Unsigned + plus_sum;
	    if(withSum<0){
		withSum = withSum + 0x100000000L;
	    }
	    int middle = (int)withSum;
	    long shiftedRight = v0 >>> 5;
	    if(shiftedRight<0){
		shiftedRight = shiftedRight + 0x100000000L;
	    }
	    int right = (int)(shiftedRight + k3);
	    long v1Unsigned = v1;
	    if(v1Unsigned<0){
		v1Unsigned = v1Unsigned + 0x100000000L;
	    }
	    long mixed = left ^ middle ^ right;
	    if(mixed<0){
		mixed = mixed + 0x100000000L;
	    }
	    // The difference is narrowed to int, so it wraps modulo 2^32 like unsigned 32-bit
	    // subtraction.
	    v1 = (int)(v1Unsigned - mixed);

	    shiftedLeft = v1 << 4;
	    if(shiftedLeft<0){
		shiftedLeft = shiftedLeft + 0x100000000L;
	    }
	    left = (int)(shiftedLeft + k0);
	    // Signed v1 plus the unsigned sum differs from the unsigned result only above bit 31,
	    // which the cast discards.
	    middle = (int)(v1 + plus_sum);
	    shiftedRight = v1 >>> 5;
	    if(shiftedRight<0){
		shiftedRight = shiftedRight + 0x100000000L;
	    }
	    mixed = left ^ middle ^ (int)(shiftedRight + k1);
	    if(mixed<0){
		mixed = mixed + 0x100000000L;
	    }
	    v0Unsigned = v0;
	    if(v0Unsigned<0){
		v0Unsigned = v0Unsigned + 0x100000000L;
	    }
	    v0 = (int)(v0Unsigned - mixed);
	    // The sum falls by delta each round and is wrapped back into 0 to 2^32-1.
	    plus_sum=plus_sum-plus_delta;
	    if(plus_sum<0){
		plus_sum = plus_sum +0x100000000L;
	    }
	}
	long out0 = v0;
	if(out0<0){
	    out0 = out0 + 0x100000000L;
	}
	// tmp[0] gets v0 byte-reversed, so the big-endian write below lays v0 out little-endian.
	tmp[0]=(int) reverseBytes(out0, true);
	long out1 = v1;
	if(out1<0){
	    out1 = out1 + 0x100000000L;
	}
	tmp[1]=(int) reverseBytes(out1, true);
	int i = 0;
	int k = tmp.length;
	byte[] b = new byte[k * 4];
	for (int i1 = 0; i1 < (k * 4); i1 += 4) {
	    b[i1 + 3] = (byte) tmp[i];
	    b[i1 + 2] = (byte) ((tmp[i]) >> 8);
	    b[i1 + 1] = (byte) ((tmp[i]) >> 16);
	    b[i1] = (byte) ((tmp[i]) >>> 24);
	    i++;
	}
	k = b.length;
	// b is always eight bytes, so this branch reverses each word again and the result is v0 then
	// v1 in big-endian order.
	if (k % 4 != 0) {
	    return b;
	} else {
	    byte[] b1 = new byte[b.length];
	    for (i = 0; i < b.length; i += 4) {
		b1[i] = b[i + 3];
		b1[i + 1] = b[i + 2];
		b1[i + 2] = b[i + 1];
		b1[i + 3] = b[i + 0];
	    }
	    return b1;
	}
    }
    /**
     * Swaps the four bytes of an unsigned 32-bit value, e.g. 0x11223344 becomes 0x44332211.
     */
    private static long reverseBytes(long i, boolean unsigned) {
	long temp;
	temp = ((i&0xFFL) << 24 |
		(i&0xFF00L) << 8 |
		(i&0xFF0000L) >> 8 |
		(i&~0xFFFFFFL) >> 24);
	return temp;
    }
}
