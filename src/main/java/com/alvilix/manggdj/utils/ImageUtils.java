/*
 * Loads bitmaps from a URL or a file path, optionally downsampled, and caches them in one map of
 * soft references keyed by source and sample size, so the garbage collector can reclaim them when
 * memory runs short. Each load runs on the caller's thread, and the URL form blocks on the
 * network, which Android forbids on the main thread. The Drawable methods wrap the same cached
 * bitmaps. releaseBitmap drops an entry and recycles its bitmap, so nothing may draw that bitmap
 * afterwards.
 */
package com.alvilix.manggdj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
	private static ImageUtils imageUtils = null;
	private static final int scaleDefault = 1;
	private static final String splitCharDefault="|";
	// 软引用的bitmap对象; 多个后台线程同时读写, 故同步
	private Map<String,SoftReference<Bitmap>> imageCaches = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
		
	/**
	 * Created on first call and shared afterwards; background threads call it at once, so it is
	 * synchronized.
	 */
	public static synchronized ImageUtils getInstance() {
		if (imageUtils == null) {
			imageUtils = new ImageUtils();
		}
		return imageUtils;
	}
	
	
	/**
	 * 获取bitmap对像
	 * @param imageurl
	 * @return
	 */
	public Bitmap getBitmapByImageURL(String imageurl){
		return getBitmapByImageURL(imageurl,scaleDefault);
	}
	/**
	 * 获取bitmap对像
	 * @param imageurl
	 * @param scale
	 * @return
	 */
	public Bitmap getBitmapByImageURL(String imageurl,int scale){
		Bitmap bitmap = null;
		// The key joins source and sample size, so "a.png" with scale 2 gives "a.png|2", and each
		// size of one image is cached separately.
		String keyvalue=imageurl + splitCharDefault + scale;
		if(imageCaches.containsKey(keyvalue)){						
			SoftReference<Bitmap> softBitmap = imageCaches.get(keyvalue);
			// An entry whose reference the collector cleared, or that holds a failed decode,
			// yields null here and falls through to a fresh load that overwrites it.
			bitmap=softBitmap.get();
			if(bitmap!=null){
				Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils(getcache)***getBitmapByImageURL haskey:","imageurl="+imageurl+";keyvalue="+keyvalue+";scale="+scale);
				return bitmap;
			}
		}
		HttpURLConnection httpConn = null;
		InputStream is = null;
		try {
			URL url = null;
			try {
				url = new URL(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.connect();
				int status = httpConn.getResponseCode();
				int length = httpConn.getContentLength();
				// -1 (no Content-Length, a chunked answer) is read like any other length
				if (status != HttpURLConnection.HTTP_OK || length == 0)
					return null;

				is = httpConn.getInputStream();
				BitmapFactory.Options bo = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, a quarter of the
				// pixels; values below 1 are treated as 1.
				bo.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(is, null, bo);
				// decodeStream returns null for undecodable data, and that null is stored anyway.
				imageCaches.put(keyvalue, new SoftReference<Bitmap>(bitmap));
				Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils(addcache)***getBitmapByImageURL nohaskey:","imageurl="+imageurl+";keyvalue="+keyvalue+";scale="+scale);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Network and decode exceptions return null with the cache unchanged, after the
				// finally block closes the stream and disconnects.
				return null;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return bitmap;		
	}

	/**
	 * file
	 * @param imagepath
	 * @return
	 */
	public Bitmap getBitmapByImagePath(String imagepath){
		return getBitmapByImagePath(imagepath,scaleDefault);
	}
	/**
	 * file
	 * @param imagepath
	 * @param scale
	 * @return
	 */
	public Bitmap getBitmapByImagePath(String imagepath,int scale){
		Bitmap bitmap = null;
		String keyvalue=imagepath + splitCharDefault + scale;
		if(imageCaches.containsKey(keyvalue)){						
			SoftReference<Bitmap> softBitmap = imageCaches.get(keyvalue);
			bitmap=softBitmap.get();
			if(bitmap!=null){
				Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils(getcache)***getBitmapByImagePath haskey:","imagepath="+imagepath+";keyvalue="+keyvalue+";scale="+scale);
				return bitmap;
			}
		}
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inSampleSize = scale;			
		// decodeFile returns null for a missing or undecodable file instead of throwing, so this
		// method then returns null.
		bitmap = BitmapFactory.decodeFile(imagepath,bo);
		imageCaches.put(keyvalue, new SoftReference<Bitmap>(bitmap));
		Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils(addcache)***getBitmapByImagePath nohaskey:","imagepath="+imagepath+";keyvalue="+keyvalue+";scale="+scale);		
		return bitmap;
	}
	
	
	/**
	 * 获取Drawable对像
	 * @param imageurl
	 * @return
	 */
	public Drawable getDrawableByImageURL(String imageurl){
		// A failed load still yields a BitmapDrawable, one with no bitmap that draws nothing.
		return new BitmapDrawable(getBitmapByImageURL(imageurl));
	}
	/**
	 * 获取Drawable对像
	 * @param imageurl
	 * @param scale
	 * @return
	 */
	public Drawable getDrawableByImageURL(String imageurl,int scale){
		return new BitmapDrawable(getBitmapByImageURL(imageurl,scale));
	}
	
	/**
	 * file
	 * @param imagepath
	 * @return
	 */
	public Drawable getDrawableByImagePath(String imagepath){
		return new BitmapDrawable(getBitmapByImagePath(imagepath));
	}
	/**
	 * file
	 * @param imagepath
	 * @param scale
	 * @return
	 */
	public Drawable getDrawableByImagePath(String imagepath,int scale){
		return new BitmapDrawable(getBitmapByImagePath(imagepath,scale));
	}
		
	/**
	 * 释放对像
	 * @param imagepath
	 */
	public void releaseBitmap(String imagepath){
		releaseBitmap(imagepath, scaleDefault);
	}
	/**
	 * 释放对像
	 * @param imagepath
	 * @param scale
	 */
	public void releaseBitmap(String imagepath,int scale){
		// The key must match the one used to load, so a bitmap loaded with scale 2 is only
		// released with scale 2; the one-argument form uses scale 1.
		String keyvalue=imagepath + splitCharDefault + scale;
		if(imageCaches.containsKey(keyvalue)){						
			SoftReference<Bitmap> softBitmap = imageCaches.get(keyvalue);
			imageCaches.remove(keyvalue);
			// The entry is removed before recycling, so no later lookup can return a recycled
			// bitmap; a referent the collector already cleared arrives as null and is skipped.
			recycleBitmap(softBitmap.get());
			Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils***releaseBitmap(remove):","imagepath="+imagepath+";scale="+scale);
		}else{
			Log.i("***["+String.valueOf(imageCaches.size())+"]ImageUtils***releaseBitmap(noremove):","imagepath="+imagepath+";scale="+scale);
		}		
	}
	
	/**
	     * 释放bitmap对象所占的内存资源
	     */
	    private void recycleBitmap(Bitmap bitmap) {
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	    }
}
