package cn.valnevel.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Booleans (one byte, 0 or 1) and ints (four bytes, big-endian) written into a byte array, or read
 * from one filled from a stream. Going past the array's end throws.
 */
public class zByteArrayStream
{
	private byte[] m_data;
	private int m_pos;

	/** Writes into data from its start. */
	public zByteArrayStream(byte[] data)
	{
		m_data = data;
	}

	/** Reads what is left in the stream, which may be closed afterwards. */
	public zByteArrayStream(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = is.read(buf)) > 0)
			out.write(buf, 0, n);
		m_data = out.toByteArray();
	}

	public void SetBoolean(boolean b)
	{
		m_data[m_pos++] = (byte) (b ? 1 : 0);
	}

	public boolean GetBoolean()
	{
		return m_data[m_pos++] != 0;
	}

	public void SetInt(int v)
	{
		m_data[m_pos++] = (byte) (v >> 24);
		m_data[m_pos++] = (byte) (v >> 16);
		m_data[m_pos++] = (byte) (v >> 8);
		m_data[m_pos++] = (byte) v;
	}

	public int GetInt()
	{
		return ((m_data[m_pos++] & 0xFF) << 24)
			| ((m_data[m_pos++] & 0xFF) << 16)
			| ((m_data[m_pos++] & 0xFF) << 8)
			| (m_data[m_pos++] & 0xFF);
	}
}
