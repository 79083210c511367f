/*
 * Buffers a stream and reports, from available(), the fixed byte count given at construction
 * rather than the bytes actually buffered.
 */
package net.zenmenia.httpd;

import java.io.BufferedInputStream;
import java.io.InputStream;

class FixedLengthInputStream extends BufferedInputStream {
	/**
	 * total length
	 */
	final long length;

	FixedLengthInputStream(LocalServer server, InputStream stream, long len) {
		super(stream);
		length = len;
	}

	@Override
	public int available() {
		return (int) length;
	}
}
