/*
 * Bare public fields with no checks; scale starts at 1, and offsets and sizes start at 0.
 */
package jp.akunososhiki_globalClass;

/** Maps design units to device pixels: pixel = offset + design * scale. */
public class Viewport {
	public float offsetX;
	public float offsetY;
	public float scale = 1.0F;
	public int width;
	public int height;
}
