/*
 * Checked exception for zip extraction failures that can carry an extra string besides its
 * message, read back through getExtra.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

public class ZipDecompressException extends Exception{
	private static final long serialVersionUID = 1L;
	private String mExtra;
	
	public ZipDecompressException(String msg){
		super(msg);
	}
	
	public ZipDecompressException(String msg,String extra){
		super(msg);
		this.mExtra=extra;
	}
	
	public String getExtra(){
		return mExtra;
	}
	
}
