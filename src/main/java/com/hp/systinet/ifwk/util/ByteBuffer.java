/*
 * Collects bytes into a growable array and decodes the filled part as a String; clear only resets
 * the count, keeping the array for reuse.
 */
package com.hp.systinet.ifwk.util;

import java.io.UnsupportedEncodingException;

public class ByteBuffer {
	private static final int INITIAL_SIZE = 512;
	private byte buf[];
	private int size;
	
	public ByteBuffer() {
		buf = new byte[INITIAL_SIZE];
	}

	public void clear() {
		size = 0;
	}
	
	public void append(byte b) {
		if(size == buf.length) {
			// Doubling keeps appends cheap on average: 512 slots become 1024, then 2048.
			byte[] newBuff = new byte[size << 1];
			System.arraycopy(buf, 0, newBuff, 0, size);
			buf = newBuff;
		}
		buf[size++] = b;
	}
	
	public String toString(String csn) throws UnsupportedEncodingException {
		return new String(buf, 0, size, csn);
	}
	
	public String toString() {
		return new String(buf, 0, size);
	}
	
	public int size() {
		return size;
	}
}
