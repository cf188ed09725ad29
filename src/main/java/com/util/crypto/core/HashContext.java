package com.util.crypto.core;

public final class HashContext {

public short count = 0;
    public byte[] buffer;
    public byte bufferPos = 0;
    public byte[] padding;

    public HashContext() {
	this.buffer =  new byte[50];
	this.padding = new byte[44];
	// Padding is filled with 0x37; buffer starts all zero, with bufferPos and count at zero.
	for (int i = 0; i < 44; i++) {
	    this.padding[i] = 0x37;
	}
    }
}
