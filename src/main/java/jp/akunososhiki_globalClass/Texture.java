/*
 * Wraps a Bitmap; the width and height come straight from it, in the bitmap's own pixels.
 */
package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;

/** A decoded image; its size is in source pixels. */
public class Texture {
	public final Bitmap bitmap;

	public Texture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
