/*
 * Draws the game in design units into an off-screen frame bitmap sized to the device, and holds a
 * second bitmap that the view paints. Each draw call wraps a canvas save and restore around the
 * viewport transform, followed by the current offset and scale. The state set by setColor,
 * setBlend, setFlip, setOffset and setScale lasts until it is changed or until resetState runs.
 * Text is rendered once into cached textures that later draws reuse, and endFrame copies the frame
 * into the shown bitmap.
 */
package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws in design units into the frame bitmap. The colour set by setColor fills rectangles and
 * tints images; blend, flip, offset and scale apply to the draws that follow.
 */
public class Graphics {
	public int fontSize = 20;
	/** Frames for which the screen keeps the last shown frame. */
	public int waitFrames;
	/**
	 * A ring of 64 rendered texts; textKeys[i] names the text held in textTextures[i].
	 */
	public final Texture[] textTextures = new Texture[64];
	public final Bitmap frame;
	public final Bitmap shown;
	final Canvas canvas;
	final Viewport viewport;
	final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint image = new Paint(Paint.FILTER_BITMAP_FLAG);
	final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	final String[] textKeys = new String[textTextures.length];
	int nextText;
	int red = 255, green = 255, blue = 255, alpha = 255;
	int flip;
	float offsetX, offsetY;
	float pivotX, pivotY, scaleX = 1.0F, scaleY = 1.0F;
	float fontAdjust;

	public Graphics(Viewport viewport) {
		this.viewport = viewport;
		frame = Bitmap.createBitmap(viewport.width, viewport.height, Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(viewport.width, viewport.height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(frame);
		text.setColor(Color.WHITE);
	}

	static int channel(float value) {
		// Clamps to 0..255 and drops the fraction: -5 gives 0, 300 gives 255 and 127.9 gives 127.
		return (int) Math.max(0.0F, Math.min(255.0F, value));
	}

	public void setColor(float r, float g, float b, float a) {
		red = channel(r);
		green = channel(g);
		blue = channel(b);
		alpha = channel(a);
		fill.setColor(Color.argb(alpha, red, green, blue));
		image.setAlpha(alpha);
		// Pure white leaves images untouched; any other colour multiplies their channels, so (255,
		// 0, 0) keeps only red.
		image.setColorFilter(red == 255 && green == 255 && blue == 255 ? null : new LightingColorFilter(Color.rgb(red, green, blue), 0));
	}

	/** 0 normal, 1 additive, 5 normal over premultiplied images (every bitmap here is premultiplied). */
	public void setBlend(int mode) {
		// Any mode other than 1 clears the transfer mode, so modes 0 and 5 draw the same.
		PorterDuffXfermode xfermode = mode == 1 ? new PorterDuffXfermode(PorterDuff.Mode.ADD) : null;
		fill.setXfermode(xfermode);
		image.setXfermode(xfermode);
	}

	/** 0 none, 1 vertical, 2 horizontal, 5 both. */
	public void setFlip(int mode) {
		flip = mode;
	}

	public void setOffset(float dx, float dy) {
		offsetX = dx;
		offsetY = dy;
	}

	/** Scales the following draws about (x, y); the scales are in percent. */
	public void setScale(float x, float y, float xPercent, float yPercent) {
		pivotX = x;
		pivotY = y;
		scaleX = xPercent / 100.0F;
		scaleY = yPercent / 100.0F;
	}

	public void resetState() {
		setColor(255.0F, 255.0F, 255.0F, 255.0F);
		setBlend(0);
		setFlip(0);
		setOffset(0.0F, 0.0F);
		setScale(0.0F, 0.0F, 100.0F, 100.0F);
	}

	void begin() {
		canvas.save();
		// The order matters: the viewport maps design units to pixels first, then the offset and
		// the percent scale about its pivot apply in design units.
		canvas.translate(viewport.offsetX, viewport.offsetY);
		canvas.scale(viewport.scale, viewport.scale);
		canvas.translate(offsetX, offsetY);
		canvas.scale(scaleX, scaleY, pivotX, pivotY);
	}

	public void fillRect(float x, float y, float w, float h) {
		begin();
		canvas.drawRect(x, y, x + w, y + h, fill);
		canvas.restore();
	}

	/** Replaces the whole frame with the colour. */
	public void clear(float r, float g, float b, float a) {
		frame.eraseColor(Color.argb(channel(a), channel(r), channel(g), channel(b)));
	}

	/** Lays the colour over the whole frame, so an alpha below 255 lets what is drawn show through. */
	public void setClearColor(float r, float g, float b, float a) {
		canvas.drawColor(Color.argb(channel(a), channel(r), channel(g), channel(b)));
	}

	public void drawImage(Texture texture, float x, float y, float w, float h, float sx, float sy, float sw, float sh) {
		if (texture == null) {
			return;
		}
		begin();
		// Mirrors about the centre of the destination, so a flipped image stays in the same
		// rectangle.
		canvas.scale(flip == 2 || flip == 5 ? -1.0F : 1.0F, flip == 1 || flip == 5 ? -1.0F : 1.0F, x + w / 2.0F, y + h / 2.0F);
		canvas.drawBitmap(texture.bitmap, new Rect((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh)), new RectF(x, y, x + w, y + h), image);
		canvas.restore();
	}

	/** Draws the source rectangle onto the quadrilateral of four (x, y) points: top left, bottom left, bottom right, top right. */
	public void drawQuad(Texture texture, float[] quad, float sx, float sy, float sw, float sh) {
		if (texture == null) {
			return;
		}
		Matrix matrix = new Matrix();
		// Maps the source rectangle's corners, in the same order as quad, so the bitmap is drawn
		// in source coordinates and the matrix bends it onto the quad.
		matrix.setPolyToPoly(new float[]{sx, sy, sx, sy + sh, sx + sw, sy + sh, sx + sw, sy}, 0, quad, 0, 4);
		begin();
		canvas.concat(matrix);
		canvas.drawBitmap(texture.bitmap, new Rect((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh)), new RectF(sx, sy, sx + sw, sy + sh), image);
		canvas.restore();
	}

	/** font null is the default face; size is added to fontSize when text is measured and drawn. */
	public void setFont(String font, float size) {
		text.setTypeface(font == null ? Typeface.DEFAULT : Typeface.create(font, Typeface.NORMAL));
		fontAdjust = size;
	}

	public void applyFontSize(int size) {
		fontSize = size;
		text.setTextSize(fontSize + fontAdjust);
	}

	public float measureText(String s, String font) {
		applyFontSize(fontSize);
		return text.measureText(s);
	}

	/** Renders s in white (setColor tints it when drawn) and returns its index in textTextures. */
	public int prepareText(String s, String font) {
		applyFontSize(fontSize);
		// The key joins size, font and text, so the same text at another size gets its own
		// texture.
		String key = fontSize + "/" + font + "/" + s;
		for (int k = 0; k < textKeys.length; k++) {
			if (key.equals(textKeys[k])) {
				return k;
			}
		}
		Paint.FontMetrics metrics = text.getFontMetrics();
		// The bitmap is one pixel wider and taller than the measured text, and the baseline sits
		// at -ascent so descenders fit.
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(text.measureText(s)) + 1, (int) Math.ceil(metrics.descent - metrics.ascent) + 1, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(s, 0.0F, -metrics.ascent, text);
		int index = nextText;
		// After 64 new texts the oldest slot is overwritten, so a returned index is only good
		// until then.
		nextText = (nextText + 1) % textTextures.length;
		textTextures[index] = new Texture(bitmap);
		textKeys[index] = key;
		return index;
	}

	public void drawString(String s, float x, float y) {
		applyFontSize(fontSize);
		Paint paint = new Paint(text);
		// Unlike prepared text, drawString takes the fill colour directly.
		paint.setColor(fill.getColor());
		begin();
		canvas.drawText(s, x, y, paint);
		canvas.restore();
	}

	/** Shows the finished frame, unless waitFrames holds the last one. */
	public void endFrame() {
		// While waitFrames is above zero, shown is not updated and the view keeps painting the
		// earlier frame.
		if (waitFrames > 0) {
			waitFrames--;
		} else {
			new Canvas(shown).drawBitmap(frame, 0.0F, 0.0F, null);
		}
	}
}
