/*
 * Holds one Context and one Bitmap in static fields, so all code in the process reads and replaces
 * the same pair.
 */
package com.alvilix.manggdj.model;

import android.content.Context;
import android.graphics.Bitmap;

public class TowCode {
	
	public static Context context;
	
	public static Bitmap bitmap;

	public static Bitmap getBitmap() {
		return bitmap;
	}

	public static void setBitmap(Bitmap bitmap) {
		TowCode.bitmap = bitmap;
	}
	

}
