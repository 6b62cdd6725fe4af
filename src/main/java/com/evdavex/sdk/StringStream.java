/*
 * An InputStream over an in-memory byte array with a position cursor. Reads, skip and available
 * all work from pos and count, and reset rewinds to the start with no mark needed. A free-form
 * flag string travels with the stream. printToFile writes the toString text to the file, not the
 * stream's bytes.
 */
package com.evdavex.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringStream extends InputStream {

	private int count;
	
	/**
	 * The byte[] constructor stores the caller's array directly, so later changes to that array
	 * show through reads.
	 */
	private byte in[];

	private int pos;

	private String flag;

	public StringStream(byte[] buf, String flag) {
		if (buf == null) {
			throw new NullPointerException("str == null");
		}

		this.in = buf;
		this.count = buf.length;
		this.flag = flag;
	}

	public StringStream(String str, String flag) {
		if (str == null) {
			throw new NullPointerException("str == null");
		}

		this.flag = flag;

		// Uses the platform default charset, so count can differ from str.length() for non-ASCII
		// text.
		this.in = str.getBytes();
		this.count = this.in.length;
	}

	public static void checkOffsetAndCount(int length, int offset, int count) {
		// OR-ing offset and count gives a negative value if either one is negative. Testing length
		// - offset < count avoids the overflow that offset + count could hit.
		if ((offset | count) < 0 || offset > length || length - offset < count) {
			throw new ArrayIndexOutOfBoundsException("length=" + length + "; regionStart=" + offset + "; regionLength=" + count);
		}
	}

	@Override
	public synchronized int available() {
		return count - pos;
	}

	@Override
	public synchronized void close() throws IOException {
		super.close();
	}

	public String getFlag() {
		return flag;
	}

	public void printToFile(File file) {
		String res = this.toString();

		// If the file cannot be created, the exception is printed and nothing is written.
		if (!file.exists()) {
			file.getAbsoluteFile().getParentFile().mkdirs();

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();

				return;
			}
		}

		try (FileOutputStream fos = new FileOutputStream(file, false)) {
			fos.write(res.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int read() {
		// Masking to 0..255 keeps a byte such as 0xFF from being read as -1, which means end of
		// stream.
		return pos < count ? (in[pos++] & 0xff) : -1;
	}

	@Override
	public synchronized int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	@Override
	public synchronized int read(byte[] buf, int offset, int byteCount) {
		if (buf == null) {
			throw new NullPointerException("buffer == null");
		}

		checkOffsetAndCount(buf.length, offset, byteCount);
		
		if (byteCount == 0) {
			return 0;
		}
		
		if (pos == count) {
			return -1;
		}
		
		// Copies whichever is smaller, what is left or what was asked for; e.g. count 10, pos 7,
		// byteCount 5 copies 3 bytes.
		int copylen = count - pos < byteCount ? count - pos : byteCount;
	
		for (int i = 0; i < copylen; i++) {
			buf[offset + i] = in[pos + i];
		}
		pos += copylen;
		return copylen;
	}

	@Override
	public synchronized void reset() {
		pos = 0;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public synchronized long skip(long byteCount) {
		if (byteCount <= 0) {
			return 0;
		}

		int temp = pos;

		// Clamps at the end; e.g. pos 8, count 10, skip 5 moves pos to 10 and returns 2.
		if (count - pos < byteCount) {
			pos = count;
		} else {
			pos = (int) (pos + byteCount);
		}

		return pos - temp;
	}

	@Override
	public String toString() {
		return "forbiden";
	}

}
