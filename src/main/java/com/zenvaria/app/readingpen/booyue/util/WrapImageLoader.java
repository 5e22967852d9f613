/*
 * Process-wide wrapper around the Universal Image Loader singleton that configures it once and
 * supplies display options. The first getInstance call creates the single WrapImageLoader, which
 * builds default options with a transparent placeholder and initializes the library with a small
 * disc cache and a LIFO queue. Later calls return the same object and ignore their context. The
 * static buildDisplayImageOptions overloads let views make their own options, which displayImage
 * accepts and replaces with the defaults when null.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WrapImageLoader {
	
	/**
	 * Set lazily by getInstance; keeps the Context from the first creation for the life of the
	 * process.
	 */
	private static WrapImageLoader loader;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	protected Drawable loadingDrawable;
	
	private WrapImageLoader(Context context) {
		this.context = context;
		// Transparent, so nothing visible shows while loading, for an empty URI, or on failure.
		loadingDrawable = new ColorDrawable(Color.TRANSPARENT);
		this.init(context);
	}
	
	private void init(Context context) {
		options = buildDisplayImageOptions(loadingDrawable);
		imageLoader = ImageLoader.getInstance();
		this.config();
	}
	
	private void config() {
		// NORM_PRIORITY - 2 (that is, 3) keeps decoding below normal threads. The disc cache is
		// capped at 2 * 1024 * 1024 = 2,097,152 bytes. LIFO serves the most recently requested
		// image first, and only one size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader.init(config);
	}
	
	public static DisplayImageOptions buildDisplayImageOptions(
			int imageLoading, int imageEmpty, int imageFail) {
		return buildDisplayImageOptions(imageLoading, imageEmpty, imageFail,
				true);
	}
	
	public static DisplayImageOptions buildDisplayImageOptionsNoCache(
			int imageLoading, int imageEmpty, int imageFail) {
		return buildDisplayImageOptions(imageLoading, imageEmpty, imageFail,
				false);
	}
	
	/**
	 * Uses one resource for the loading, empty-URI and failure states, with caching on.
	 */
	public static DisplayImageOptions buildDisplayImageOptions(int imageLoading) {
		return buildDisplayImageOptions(imageLoading, imageLoading,
				imageLoading, true);
	}
	
	public static DisplayImageOptions buildDisplayImageOptions(Drawable drawable) {
		return buildDisplayImageOptions(drawable, drawable, drawable, true);
	}
	
	/**
	 * Settings shared by both private builders: memory and disc caching switch together, EXIF
	 * orientation is ignored, images scale exactly to the view, and each image fades in over 300
	 * ms.
	 */
	private static DisplayImageOptions buildDisplayImageOptions(
			int imageLoading, int imageEmpty, int imageFail, boolean cache) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(imageLoading)
				.showImageForEmptyUri(imageEmpty).showImageOnFail(imageFail)
				.cacheInMemory(cache).cacheOnDisc(cache)
				.considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
	
	private static DisplayImageOptions buildDisplayImageOptions(
			Drawable imageLoading, Drawable imageEmpty, Drawable imageFail,
			boolean cache) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(imageLoading)
				.showImageForEmptyUri(imageEmpty).showImageOnFail(imageFail)
				.cacheInMemory(cache).cacheOnDisc(cache)
				.considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
	
	/**
	 * The first context passed is kept; later arguments are ignored.
	 */
	public static WrapImageLoader getInstance(Context context) {
		if (loader == null) {
			loader = new WrapImageLoader(context);
		}
		return loader;
	}
	
	public void displayImage(String uri, ImageView iv, int insampleSize,
			ImageLoadingListener listener) {
		displayImage(options, uri, iv, insampleSize, listener);
	}
	
	public void displayImage(DisplayImageOptions options, String uri,
			ImageView iv, int insampleSize, ImageLoadingListener listener) {
		if (options == null) {
			options = this.options;
		}
		// inSampleSize is written into the decoding options of whichever options object is used: 1
		// decodes at full size, and 2 halves each dimension.
		BitmapFactory.Options decodingOptions = options.getDecodingOptions();
		decodingOptions.inSampleSize = insampleSize;
		
		imageLoader.displayImage(uri, iv, options, listener);
	}
	
	public void loadImage(String uri, ImageLoadingListener listener) {
		imageLoader.loadImage(uri, options, listener);
	}
	
	/**
	 * No DisplayImageOptions are passed here, so the library's own defaults apply instead of the
	 * transparent placeholders.
	 */
	public void loadImage(String uri, int width, int height,
			ImageLoadingListener listener) {
		ImageSize size = new ImageSize(width, height);
		imageLoader.loadImage(uri, size, listener);
	}
	
	/**
	 * Empties both the disc and memory caches, so images are fetched again the next time they are
	 * displayed.
	 */
	public void clearCache() {
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}
}
