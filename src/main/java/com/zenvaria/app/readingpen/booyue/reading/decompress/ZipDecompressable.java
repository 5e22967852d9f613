/*
 * Contract for anything the extractor unpacks: it supplies a zip path and receives status updates
 * and an entry-point path as extra.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

public interface ZipDecompressable {
	public static enum DecompressStatu{
		Finished,
		Failed,
		Decompressing,
		Unknown
	}
	public String getZipPath();
	public void setDecompressStatu(DecompressStatu statu);
	public void setExtra(Object extra);
	public Object getExtra();
	public String getId();
}
