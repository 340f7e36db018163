package fr.ixsator.android_v2.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks compressed downloads.
 */
public class Gzip
{
	/**
	 * Returns the uncompressed bytes of a gzip stream, of the first file of a zip archive, or of
	 * a plain zlib stream, chosen from the leading magic bytes.
	 *
	 * @throws DataFormatException when the data is none of these
	 * @throws IOException when the stream is cut or unreadable
	 */
	public static byte[] scanZIP(byte[] data) throws DataFormatException, IOException
	{
		if (data == null || data.length < 2)
		{
			throw new DataFormatException("No compressed data");
		}
		// gzip: 1F 8B
		if ((data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b)
		{
			return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		}
		// zip: "PK"
		if (data[0] == 'P' && data[1] == 'K')
		{
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
			try
			{
				ZipEntry entry = zis.getNextEntry();
				while (entry != null && entry.isDirectory())
				{
					entry = zis.getNextEntry();
				}
				if (entry == null)
				{
					throw new DataFormatException("Empty zip archive");
				}
				return readAll(zis);
			}
			finally
			{
				zis.close();
			}
		}
		// zlib stream
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buffer = new byte[8192];
		try
		{
			while (!inflater.finished())
			{
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				{
					throw new DataFormatException("Truncated compressed data");
				}
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			inflater.end();
		}
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
