/*
 * Shows images from URLs in ImageViews, backed by one static map from URL to decoded Bitmap that
 * every caller shares. On a miss, each call starts a new thread that downloads the image and
 * decodes it at full size. The thread stores the result under its URL even when decoding gave
 * null, and in the two display methods it posts a non-null result to the view. Meanwhile the
 * caller sets its fallback image at once, and later calls for that URL are served from the map.
 * Other methods write a bitmap as PNG to external storage, empty the map, and delete files from
 * that folder.
 */
package com.alvilix.manggdj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncBitmapLoader {

	private static final String TAG = "AsyncBitmapLoader";
	

	/**
	 * A key appears only after its download thread finishes; the value may be null when decoding
	 * failed, and callers then show the fallback image. Download threads write it while the UI
	 * thread reads it, so every access is synchronized.
	 */
	public static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static AsyncBitmapLoader instance = null;
	/**
	 * Stays null: download threads and getBitmapMax keep their bitmaps to themselves, so no caller
	 * shows another URL's bitmap or another caller's fallback.
	 */
	private static Bitmap bitmap = null;

	/**
	 * Creates the instance on first call and returns it afterwards; the cache is static, so every
	 * instance would share it anyway.
	 */
	public static AsyncBitmapLoader getInstance() {
		if (instance == null) {
			instance = new AsyncBitmapLoader();
		}
		return instance;
	}

	int i = 0;

	/**
	 * Call on the UI thread, since hits and the fallback set the view directly; drawable must be a
	 * BitmapDrawable, because both fallback branches cast it and any other type throws
	 * ClassCastException.
	 */
	public void getBitmap(final Context context, final ImageView imageView, final String imageURL,Drawable drawable) {
		
		// A key holding null marks a failed decode; that URL is not fetched again until clearMap
		// empties the map.
		if(imageCache.containsKey(imageURL)){						
			Bitmap cachedBitmap = imageCache.get(imageURL);
			if(cachedBitmap!=null)
				imageView.setImageBitmap(cachedBitmap);
			else{				
				BitmapDrawable bd = (BitmapDrawable)drawable;
				imageView.setImageBitmap(bd.getBitmap());
			}
		}else{
			
			// Nothing tracks downloads in flight, so each call that misses before the first thread
			// stores its result starts another download of the same URL.
			final Thread t = new Thread() {
				public void run() {
					HttpURLConnection httpConn = null;
					InputStream is = null;
					try {
						URL url = null;
						try {
							// A malformed URL ends the thread with nothing cached, so every later
							// call for it starts another thread.
							url = new URL(imageURL);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							httpConn = (HttpURLConnection) url.openConnection();
							httpConn.connect();
							int status = httpConn.getResponseCode();
							int length = httpConn.getContentLength();
							// getContentLength is -1 when the server sends no Content-Length (a
							// chunked answer), which is read like any other; an empty body or a
							// non-200 answer ends the thread without caching, and the next call
							// fetches again.
							if (status != HttpURLConnection.HTTP_OK || length == 0)
								return;

							is = httpConn.getInputStream();
							BitmapFactory.Options bo = new BitmapFactory.Options();
							bo.inSampleSize = 1;
							// decodeStream gives null for data it cannot decode; that null is
							// still stored, so later calls go straight to the fallback.
							final Bitmap loaded = BitmapFactory.decodeStream(is, null, bo);
							imageCache.put(imageURL, loaded);
							// The view gets its own bitmap once this download lands.
							if (loaded != null)
								imageView.post(new Runnable() {
									public void run() {
										imageView.setImageBitmap(loaded);
									}
								});
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					} finally {
						// The finally block also runs after the early returns above, so the stream
						// and connection are released on every path.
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
				}
			};
			t.start();
			// The thread has only just started, so the fallback shows until it posts the bitmap.
			if (bitmap != null){
				imageView.setImageBitmap(bitmap);
				bitmap = null;
			}else{
				BitmapDrawable bd = (BitmapDrawable)drawable;
				imageView.setImageBitmap(bd.getBitmap());
			}
		}
	}
	
	/**
	 * Same flow as getBitmap, but the fallback is a Bitmap, so no cast is needed and a null
	 * fallback just clears the view.
	 */
	public void getBitmap1(final Context context, final ImageView imageView, final String imageURL,Bitmap defaultBitmap) {
		
		if(imageCache.containsKey(imageURL)){						
			Bitmap cachedBitmap = imageCache.get(imageURL);
			if(cachedBitmap!=null)
				imageView.setImageBitmap(cachedBitmap);
			else
				imageView.setImageBitmap(defaultBitmap);			
		}else{
			
			final Thread t = new Thread() {
				public void run() {
					HttpURLConnection httpConn = null;
					InputStream is = null;
					try {
						URL url = null;
						try {
							url = new URL(imageURL);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							httpConn = (HttpURLConnection) url.openConnection();
							httpConn.connect();
							int status = httpConn.getResponseCode();
							int length = httpConn.getContentLength();
							if (status != HttpURLConnection.HTTP_OK || length == 0)
								return;

							is = httpConn.getInputStream();
							BitmapFactory.Options bo = new BitmapFactory.Options();
							bo.inSampleSize = 1;
							final Bitmap loaded = BitmapFactory.decodeStream(is, null, bo);
							imageCache.put(imageURL, loaded);
							// The view gets its own bitmap once this download lands.
							if (loaded != null)
								imageView.post(new Runnable() {
									public void run() {
										imageView.setImageBitmap(loaded);
									}
								});
							
						} catch (Exception e) {
							e.printStackTrace();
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
				}
			};
			t.start();
			if (bitmap != null){
				imageView.setImageBitmap(bitmap);

			}else{
				imageView.setImageBitmap(defaultBitmap);				
			}
			bitmap = null;			
		}
	}	
	
	/**
	 * Returns the bitmap instead of showing it; while the download is pending it returns the
	 * drawable's bitmap.
	 */
	public Bitmap getBitmapMax(final Context context, final ImageView imageView, final String imageURL,Drawable drawable) {
		// On a miss the result is always the fallback, and the thread below only fills the map
		// without touching imageView, so the caller must call again later to get the downloaded
		// bitmap.
		Bitmap result = null;
		if(imageCache.containsKey(imageURL)){						
			Bitmap cachedBitmap = imageCache.get(imageURL);
			if(cachedBitmap!=null)
				result = cachedBitmap;
			else{				
				BitmapDrawable bd = (BitmapDrawable)drawable;
				result = bd.getBitmap();
			}
		}else{
			
			final Thread t = new Thread() {
				public void run() {
					HttpURLConnection httpConn = null;
					InputStream is = null;
					try {
						URL url = null;
						try {
							url = new URL(imageURL);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							httpConn = (HttpURLConnection) url.openConnection();
							httpConn.connect();
							int status = httpConn.getResponseCode();
							int length = httpConn.getContentLength();
							if (status != HttpURLConnection.HTTP_OK || length == 0)
								return;

							is = httpConn.getInputStream();
							BitmapFactory.Options bo = new BitmapFactory.Options();
							bo.inSampleSize = 1;
							final Bitmap loaded = BitmapFactory.decodeStream(is, null, bo);
							imageCache.put(imageURL, loaded);
							
						} catch (Exception e) {
							e.printStackTrace();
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
				}
			};
			t.start();
			if (bitmap != null){
				result = bitmap;
			}else{
				BitmapDrawable bd = (BitmapDrawable)drawable;
				result = bd.getBitmap();
			}
		}
		
		return result;
	}

	
	public interface ImageCallBack {
		public void imageLoad(Bitmap imageDrawable); // 实现方法用于处理自己的图片显示
	}

	 /** 保存方法 */
	 public void saveBitmap(Bitmap bm,String picName) {
		  Log.e("AsyncBitmapLoader", "saveBitmap -- 保存图片");
		  
		  // The folder is fixed and is not created here; if it is missing, FileOutputStream throws
		  // FileNotFoundException, which is only printed.
		  File f = new File("/sdcard/1idriven/", picName);
		  if (f.exists()) {
		   f.delete();
		  }
		  // try-with-resources closes the stream even when compress or flush throws.
		  try (FileOutputStream out = new FileOutputStream(f)) {
		   // PNG is lossless, so the quality value 90 does not change the output.
		   bm.compress(Bitmap.CompressFormat.PNG, 90, out);
		   out.flush();
		   Log.i("AsyncBitmapLoader", "saveBitmap -- 已经保存");
		  } catch (FileNotFoundException e1) {
		   e1.printStackTrace();
		  } catch (IOException e1) {
		   e1.printStackTrace();
		  }
	 }
	 
	 
	 /** 清理缓存 */
	 public void clearMap() {
		  Log.e("AsyncBitmapLoader", "clearMap -- 清理缓存");
		  // Removing every entry, the failed-decode nulls included, makes the next call for each
		  // URL download it again.
		  imageCache.clear();
	 }
	 
	 /**
	     * 释放bitmap对象所占的内存资源
	     */
	    private void recycleBitmap(Bitmap bitmap) {
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	    }

	
	public void clearCache(){
		// Does nothing unless Utils.isHavedSDcard returns true.
		if(Utils.isHavedSDcard()){
			String imageFolderPath = "/sdcard/1idriven/";
			// The path holds no backslash, so lastIndexOf returns -1, the start index is 0, and
			// folderName is the whole path.
			String folderName = imageFolderPath.substring(imageFolderPath
					.lastIndexOf("\\") + 1);
			File folder = new File(folderName);
			
			// listFiles returns null when the folder is missing or is not a directory, and the
			// check below then deletes nothing.
			File[] files = folder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only direct entries are removed; subfolders fail the isFile test in
					// deleteFile and stay.
					deleteFile(files[i].getAbsolutePath());
				}
			}
			
		}
	}
		 /**
		  * Returns true when sPath named an existing regular file at the check; the result of
		  * delete itself is not consulted.
		  */
		 public boolean deleteFile(String sPath) {   
			     boolean flag = false;   
			     File file = new File(sPath);   
			     // 路径为文件且存在则进行删除   
			     if (file.isFile() && file.exists()) {   
			         file.delete();   
			         flag = true;   
			     }   
			     return flag;   
			 }  
}
