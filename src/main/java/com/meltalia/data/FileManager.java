/*
 * Static helpers for files in app private storage with a fallback to bundled assets, where names
 * are a box key prefix joined with a file name. isFileExisted decides which source loadBitmap
 * reads, and the placeholder bitmap is decoded once and then shared.
 */
package com.meltalia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltalia.zgbx.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本管理器，负责文本文件的读写和查询。
 * 
 * @see {@link Constants}
 */
public class FileManager {
	/**
	 * 获得图片图标，该图片图标表示未下载
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap unloadImage = null;

	/**
	 * Decoded on the first call and cached in a static field, so later calls return the same
	 * Bitmap whatever context they pass.
	 */
	public static Bitmap getUnloadImage(Context context) {
		if (unloadImage == null) {
			unloadImage = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unload);
		}
		return unloadImage;
	}

	/**
	 * 查询一个文件是否存在
	 * 
	 * @param context
	 * @param boxkey
	 * @param filename
	 * @return
	 */
	public static boolean isFileExisted(Context context, String boxkey,
			String filename) {
		try {
			// Existence is tested by opening the file; any IOException, including a missing file,
			// counts as absent.
			FileInputStream fis = context.openFileInput(boxkey + filename);
			fis.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 载入图片
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public static Bitmap loadBitmap(Context context, String boxkey,
			String filename) {
		try {
			InputStream is = null;
			// A private copy takes priority over an asset with the same name.
			if (!isFileExisted(context, boxkey, filename))
				is = context.getAssets().open(boxkey + filename);
			else
				is = context.openFileInput(boxkey + filename);

			// decodeStream gives null for data it cannot decode, so callers must handle null
			// either way.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
