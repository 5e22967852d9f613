/*
 * Extends the generic zip extractor for reading books and adds static helpers that find, check and
 * remove a book's extracted files. Each helper first uses the path on the passed book and, when
 * that is empty, falls back to the database record found by book code. A path counts only if it
 * exists on disk. Removal runs on a background thread.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

import android.content.Context;
import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;

import java.io.File;

public class BookZipDecompressUtil extends ZipDecompressUtil<ReadingBook> {
	
	/**
	 * Static but assigned only in the constructor, so the static helpers need an instance to have
	 * been created first.
	 */
	private static ReadingBookDAO bookdao ;
	
	
	public BookZipDecompressUtil(Context context,OnZipDecompressListener<ReadingBook> listener){
		super(context, listener);
		bookdao = ReadingBookDAO.getInstance(context);
	}
	
	
	/**
	 * Returns true only when a zip exists and extraction has started; the outcome arrives later
	 * through the listener. When the passed book has no zip path, the database copy is the one
	 * extracted.
	 */
	public boolean decompressLocalZipIfExist(ReadingBook book){
		String zippath = book.getZipPath();
		if(TextUtils.isEmpty(zippath)){
			book = bookdao.queryByBookcode(book.getBookcode());
			zippath = book == null ? null : book.getZipPath();
		}
		if(!TextUtils.isEmpty(zippath)){
			File file = new File(zippath);
			if (file.exists()){
				decompress(book);
				return true;
			}
		}
		return false;
		
	}


	/**
	 * 本地是否存在已经解压的书籍文件
	 */
	public static ReadingBook existBookDecompressFile(ReadingBook  book){
		// May return the database copy rather than the argument, with its path written back onto
		// it; returns null when no path exists on disk.
		ReadingBook result = null;
		if(book!=null){
			String decompressFilePath = book.getDecompressFilePath();
			if(TextUtils.isEmpty(decompressFilePath)){
				ReadingBook dbBook = bookdao.queryByBookcode(book.getBookcode());
				if(dbBook!=null){
					book = dbBook;
					decompressFilePath = book.getDecompressFilePath();
				}
			}
			if(!TextUtils.isEmpty(decompressFilePath)){
				book.setDecompressFilePath(decompressFilePath);
				File file = new File(decompressFilePath);
				if(file.exists()){
					result = book;
				}
			}
		}
		return result;
		
	}
	
	
	/**
	 * 获取本地书籍解压文件存储路径
	 */
	public static String getBookDecompressFilePath(ReadingBook book){
		// Same lookup as above, but it returns only the path string, or null when the path is
		// empty or missing on disk.
		String result = null;
		if(book!=null){
			result = book.getDecompressFilePath();
			if(TextUtils.isEmpty(result)){
				book = bookdao.queryByBookcode(book.getBookcode());
				if(book!=null){
					result = book.getDecompressFilePath();
				}
			}
			if(!TextUtils.isEmpty(result)){
				File file = new File(result);
				if(file.exists()){
					return result;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * 删除书籍解压文件
	 */
	public static void deleteBookDecompressFile(final ReadingBook readingBook){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				String path = getBookDecompressFilePath(readingBook);
				if(!TextUtils.isEmpty(path)){
					File file = new File(path); 
					if(file.exists()){
						// For 3D card books the stored path itself is removed; for others its
						// parent folder goes, so a stored .../abc/index.html takes the whole
						// .../abc folder.
						if(ReadingManager.is3DCardBook(readingBook.getBookcode())){
							deleteDirectory(path);
						}else{
							File parentFile = file.getParentFile();
							if(parentFile!=null&&parentFile.exists()){
								deleteDirectory(parentFile.getAbsolutePath());
							}
						}
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * Deletes depth first and stops at the first child that cannot be deleted, returning false and
	 * leaving the rest; also false when the path is missing or not a directory.
	 */
	private static boolean deleteDirectory(String aSourceDir){
		String dir = aSourceDir;
		if(!aSourceDir.endsWith(File.separator)){
			dir=aSourceDir+File.separator;
		}
		File sourceDirFile = new File(dir);
		if(!sourceDirFile.exists() || !sourceDirFile.isDirectory()){
			return false;
		}
		
		boolean deleteSuccess = true;
		File[] files = sourceDirFile.listFiles();
		for(int index=0;index<files.length;index++){
			if(files[index].isFile()){
				deleteSuccess = deleteFile(files[index].getAbsolutePath());
				if(!deleteSuccess){
					break;
				}
			}else{
				deleteSuccess = deleteDirectory(files[index].getAbsolutePath());
				if(!deleteSuccess)
					break;
			}
		}
		
		if(!deleteSuccess){
			return false;
		}
		return sourceDirFile.delete();
	}
	
	private static boolean deleteFile(String aFileName){
		File file= new File(aFileName);
		if(file.isFile() && file.exists()){
			return file.delete();
		}else{
			return false;
		}
	}
	
	
}
