/*
 * Error passed to the listener when the item's zip is missing as the worker thread starts; the
 * no-argument form gives a fixed message.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

public class ZipFileNotExistException extends ZipDecompressException{
	 
	private static final long serialVersionUID = 1L;

	public ZipFileNotExistException(String msg,String extra){
		super(msg,extra);
	}
	
	public ZipFileNotExistException(String msg){
		super(msg);
	}
	
	public ZipFileNotExistException(){
		super("zip not exist exception");
	}
}
