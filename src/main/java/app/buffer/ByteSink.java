package app.buffer;

import app.util.ChartUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
* A helper class for collecting writes to a growable buffer.  Clients can
* {@link #write(byte) write} data to the buffer, then extract the written
* data with {@link #toString() toString}, or extract it as bytes with
* {@link #toByteArray() toByteArray}.
*/
public final class ByteSink
{
	/**
	 * Only the first size bytes hold data; the rest is spare capacity kept across reset().
	 */
	private byte[] buffer;
	private int size = 0;

	/**
	* Equivalent to <code>ByteSink(32)</code>.
	*
	* @see #ByteSink(int)
	*/
	public ByteSink()
	{
		// Default capacity of 32 bytes; the buffer grows on demand.
		buffer = new byte[32];
	}

	/**
	* Constructs an empty sink.
	*
	* @param initialCapacity
	* The capacity of the underlying buffer.
	*/
	public ByteSink(int initialCapacity)
	{
		buffer = new byte[initialCapacity];
	}

	/**
	* Resets the sink to be empty.  A subsequent write operation will begin
	* at position 0 of the sink.  Note that reset does <i>not</i> free any
	* of the memory used by the current buffer.
	*/
	public final void reset()
	{
		size = 0;
	}

	/**
	* Returns the number of bytes in the sink (though possibly less than the
	* amount of memory allocated).
	*/
	public final int getSize()
	{
		return size;
	}

	/**
	* Writes a single byte to the output buffer, growing the buffer as
	* necessary.
	*
	* @param b
	* The byte to write.
	*/
	public final void write(byte b)
	{
		// Capacity is secured before storing, so index size is always in bounds.
		ensureCapacity(size + 1);
		buffer[size] = b;
		++size;
	}

	/**
	* Writes a sequence of bytes into the output buffer, growing the buffer
	* as necessary.
	*
	* @param from
	* The buffer from which to read bytes to write.
	*
	* @param offset
	* The index in <code>from</code> of the first byte to write.
	*
	* @param length
	* The number of bytes to write.
	*/
	public final void write(byte[] from, int offset, int length)
	{
		ChartUtil.checkRange(offset, "offset", 0, 8191);
		ChartUtil.checkRange(length, "length", 0, 8192);

		// Capacity is secured once for the whole run, so the copy loop never reallocates.
		ensureCapacity(size + length);

		// copying starts at index offset of the source
		for (int i = 0; i < length; ++i)
		{
			buffer[size] = from[offset + i];
			++size;
		}
	}

	public final void readFrom(InputStream in, int length) throws IOException
	{
		// Capacity must be secured first because readFully writes straight into buffer at offset
		// size.
		ensureCapacity(size + length);
		ChartUtil.readFully(in, buffer, size, length);
		// Advanced only after readFully returns, so a failed read leaves the written length
		// unchanged.
		size += length;
	}

	/**
	 * Grows to the larger of the need and double the old length: 32 needing 33 gives 64, while 32
	 * needing 100 gives 100.
	 */
	private void ensureCapacity(int needed)
	{
		if (buffer.length < needed)
		{
			// grow to at least double the current size
			int newCapacity = Math.max(needed, buffer.length << 1);

			byte[] expandedBuffer = new byte[newCapacity];
			// The whole old array is copied, not just size bytes; bytes past size are ignored
			// anyway.
			System.arraycopy(buffer, 0, expandedBuffer, 0, buffer.length);
			buffer = expandedBuffer;
		}
	}

	/**
	* Returns a copy of the bytes written to the sink.
	*/
	public final byte[] toByteArray()
	{
		byte[] returnVal = new byte[size];
		System.arraycopy(buffer, 0, returnVal, 0, size);
		return returnVal;
	}

	/**
	 * Interprets the data in the buffer as characters and returns the
	 * resulting string.
	 */
	@Override
	public final String toString()
	{
		// Decodes with the platform default charset; use decode() for a fixed one.
		return new String(buffer, 0, size);
	}

	/**
	 * Equivalent to <code>new String(sink.toByteArray(), charsetName)</code>.
	 */
	public final String decode(String charsetName) throws UnsupportedEncodingException
	{
		return new String(buffer, 0, size, charsetName);
	}
}
