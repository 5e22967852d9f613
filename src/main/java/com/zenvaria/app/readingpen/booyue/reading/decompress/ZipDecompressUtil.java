/*
 * Extracts a zip into the book download folder on a worker thread and reports the outcome to a
 * listener on the main thread. decompress marks the item Decompressing and starts the thread. The
 * thread writes each entry, stores an entry-point path in the item's extra, deletes the zip on
 * success, and posts a FINISH or ERROR message. The handler sets Finished or Failed before calling
 * the listener, so listeners already see the final status.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressable.DecompressStatu;
import com.zenvaria.app.readingpen.booyue.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipDecompressUtil<T extends ZipDecompressable> {
	private Context mContext;
	private OnZipDecompressListener<T> mListener;
	private static final int FINISH = 0;
	private static final int ERROR = 1;
	
	
	public ZipDecompressUtil(Context context,OnZipDecompressListener<T> listener){
		mContext = context;
		mListener = listener;
	}
	
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * posted. msg.obj is the two-element list built by sendMessage: the item first, then the
	 * throwable or null.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<Object> list = (List<Object>) msg.obj;
			T t = (T) list.get(0);
			Throwable e = (Throwable) list.get(1);
			switch (msg.what) {
			case FINISH:
				t.setDecompressStatu(DecompressStatu.Finished);
				if(mListener!=null){
					mListener.onZipDecompressFinished(t);
				}
				break;
			case ERROR:
				t.setDecompressStatu(DecompressStatu.Failed);
				if(mListener!=null){
					mListener.onZipDecompressError(t, e);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void sendMessage(int what,ZipDecompressable t,Throwable e) {
		List<Object> list = new ArrayList<Object>();
		list.add(t);
		list.add(e);
		Message msg = handler.obtainMessage(what, list);
		handler.sendMessage(msg);
	}
	
	public void decompress(ZipDecompressable zipDecompressable){
		zipDecompressable.setDecompressStatu(DecompressStatu.Decompressing);
		new DecompressThread(zipDecompressable).start();
	}
	
	
	private class DecompressThread extends Thread{
		private ZipDecompressable mEntity;
		public DecompressThread(ZipDecompressable entity){
			mEntity = entity;
		}
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			String filepath = mEntity.getZipPath();
			String decompressPath = getDecompressPath();
			mEntity.setDecompressStatu(DecompressStatu.Decompressing);
			File file = new File(filepath);
			if (!file.exists()) {
				sendMessage(ERROR, mEntity, new ZipFileNotExistException());
				return;
			}
			ZipInputStream zipInputStream = null;
			ZipFile zipFile = null;
			String extra = null;
			String assetBundlePath = null;
			try {
				zipFile = new ZipFile(file);
				// Both read the same file: the ZipInputStream only gives the order of entries,
				// while each entry's bytes come from the ZipFile.
				zipInputStream = new ZipInputStream(new FileInputStream(file));
				while (true) {
					InputStream is = null;
					OutputStream fos = null;
					try {
						ZipEntry zipEntry = zipInputStream.getNextEntry();
						if (zipEntry == null) {
							break;
						}
						String name = zipEntry.getName();
						File entryFile = new File(decompressPath, name);
						// Entries that resolve outside decompressPath, such as "../x", are
						// skipped.
						if (!isInsideDirectory(decompressPath, entryFile)) {
							continue;
						}
						// Keeps the last .assetbundle entry, used as the fallback extra when no
						// index.html is written.
						if(name!=null&&name.endsWith(".assetbundle")){
							assetBundlePath = decompressPath+name;
						}
						if (!entryFile.getParentFile().exists())
							entryFile.getParentFile().mkdirs();
						if (zipEntry.isDirectory()) {
							entryFile.mkdirs();
						} else {
							if (!entryFile.exists()) {
								entryFile.getParentFile().mkdirs();
								entryFile.createNewFile();
							}
							// The last index.html written, at any depth, wins; its absolute path
							// becomes the extra.
							if(TextUtils.equals(entryFile.getName(), "index.html")){
								extra = entryFile.getAbsolutePath();
							}
							is = zipFile.getInputStream(zipEntry);
							fos = new FileOutputStream(entryFile);
							writeToFile(is, fos);
							is.close();
							fos.close();
						}
					} catch (IOException e) {
						// an entry that fails to extract fails the whole zip, which is kept
						throw e;
					} finally {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					}
				}
				// Example: a zip holding only game.assetbundle gives an extra of the download path
				// plus "game.assetbundle"; with neither kind of entry the extra is null.
				if(TextUtils.isEmpty(extra)){
					extra = assetBundlePath;
				}
				mEntity.setExtra(extra);
				// The zip is deleted once every entry is extracted.
				if(file!=null){
					file.delete();
				}
				sendMessage(FINISH, mEntity, null);
			} catch (ZipException e) {
				e.printStackTrace();
				sendMessage(ERROR, mEntity, e);
			} catch (IOException e) {
				e.printStackTrace();
				sendMessage(ERROR, mEntity, e);
			}finally{
				if (zipInputStream != null) {
					try {
						zipInputStream.close();
					} catch (IOException e) {
					}
				}
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		private void writeToFile(InputStream in, OutputStream os) throws IOException {
			// Copies in 2048-byte chunks until read returns -1; the caller closes both streams.
			byte[] buff = new byte[2048];
			int len;
			while ((len = in.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
		}
		
		
		
	}
	
	public String getDecompressPath() {
		return FilePathUtil.getDownloadBookpath(mContext);
	}
	
	/**
	 * Compares canonical paths, so "." and ".." are resolved: with base /d/books, "../x" becomes
	 * /d/x and is rejected, and the added separator keeps /d/books2/x from passing as inside
	 * /d/books. A null base is treated as the current directory.
	 */
	private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
		String basePath = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Both methods run on the main thread after the item's status is set.
	 */
	public interface OnZipDecompressListener<T extends ZipDecompressable>{
		public void onZipDecompressFinished(T t);
		public void onZipDecompressError(T t,Throwable e);
	}
	
	
	
	
}
