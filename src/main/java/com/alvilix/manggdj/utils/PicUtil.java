/*
 * Each call starts a new Thread that fetches the image through ImageUtils. The result is then
 * posted back to the view's thread, because views may only be changed on the UI thread.
 */
package com.alvilix.manggdj.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 在后台线程下载图片并显示到ImageView
 */
public class PicUtil {

	/**
	 * 下载失败时显示defaultBitmap(为null时保持原图)
	 */
	public void createImage(final String url, final ImageView imageView, final Bitmap defaultBitmap) {
		new Thread() {
			public void run() {
				// A blocking download run on the worker thread; a null result counts as failure.
				final Bitmap bitmap = ImageUtils.getInstance().getBitmapByImageURL(url);
				imageView.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (defaultBitmap != null) {
							imageView.setImageBitmap(defaultBitmap);
						}
					}
				});
			}
		}.start();
	}
}
