/*
 * Reads a whole asset file into memory and decodes it as UTF-8, returning null when opening or
 * reading throws; the stream is closed whatever happens.
 */
package com.example.datetimewheel;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的文本文件。
 */
public class AssetFileHelper {

	/**
	 * @return 文件内容（UTF-8），读取失败时为 null
	 */
	public static String readAssetFileToString(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Only the len bytes filled by this read are copied, so a short final chunk adds
				// no stale bytes from the buffer.
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
