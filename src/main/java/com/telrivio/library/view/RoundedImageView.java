/*
 * Draws its drawable as a circle. onDraw turns the drawable into a bitmap, scales it so it covers
 * the area inside the padding, centres it, and paints a circle as wide as the shorter side through
 * a BitmapShader. paint and matrix are reused on every draw, but a new shader is built each time.
 * super.onDraw is not called, so ImageView's own scaleType has no effect.
 */
package com.telrivio.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its picture centre-cropped into a circle. */
public class RoundedImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		// Math.max makes the bitmap cover the box, e.g. a 200x100 box with a 100x100 bitmap gives
		// scale max(2, 1) = 2, so the bitmap becomes 200x200.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap: in that example the vertical offset is (100 - 200) / 2 = -50,
		// so the middle 100 rows show.
		matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The radius is half the shorter side, 50 in the 200x100 example, centred at (paddingLeft
		// + 100, paddingTop + 50).
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		// A BitmapDrawable's own bitmap is used directly, with nothing drawn into a new one.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, which reports -1, is drawn at the content size
		// instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
