/*
 * Draws the view's drawable clipped to a circle centred in the padded area, with an optional ring
 * around it. The constructor reads the ring width and colour from layout attributes. onDraw turns
 * the drawable into a bitmap, scales it through a shader matrix to cover the inner circle, fills
 * that circle and strokes the ring. A drawable that is not a bitmap is rendered once into a
 * bitmap, which is kept until a different drawable is drawn.
 */
package com.jaltania.jcsaler.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaltania.jcsaler.R;

/**
 * 圆形图片（头像），外圈带边框。边框宽度和颜色取自属性 border_width / border_color。
 */
public class CircleImageView extends ImageView {

	/**
	 * A width of 0 means no ring is drawn.
	 */
	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// The width is read as a dimension converted to whole pixels.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width,
				DEFAULT_BORDER_WIDTH);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		// Recycled as soon as both values are read, since the array must not be used afterwards.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no usable bitmap or the padding leaves no room.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// Example: a 100 by 80 content area with a 4 px border gives outerRadius 40 and an inner
		// radius of 36.
		float outerRadius = Math.min(width, height) / 2f;
		float radius = outerRadius - mBorderWidth;

		// When the border is at least as thick as the outer radius, radius is 0 or less and only
		// the ring is drawn.
		if (radius > 0) {
			// The image is scaled to cover the inner circle and centred on it.
			float diameter = radius * 2;
			// The larger ratio is taken so the image covers the circle in both directions. With
			// the 72 px diameter above and a 200 by 100 bitmap, scale is max(0.36, 0.72) = 0.72,
			// giving 144 by 72, which is then moved so its centre sits on (cx, cy).
			float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
					cy - bitmap.getHeight() * scale / 2f);
			// CLAMP repeats edge pixels, which never show here because the scaled bitmap already
			// covers the circle.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so a radius of outerRadius minus half the width
			// places the ring between the inner circle and the edge; with the example numbers it
			// spans 36 to 40.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * Any drawable (bitmap, colour, shape) is turned into a bitmap for the shader. The bitmap
	 * drawn from a non-bitmap drawable is kept until the drawable changes.
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Compared by identity: only the same drawable object reuses the bitmap drawn from it
		// earlier.
		if (drawable == mCachedDrawable) {
			return mCachedBitmap;
		}
		// Drawables without a size of their own, such as a plain colour, report -1 and are drawn
		// at the view's size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// Before the first layout the view size is 0, so such a drawable gives no bitmap, nothing
		// is cached, and the next draw tries again.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and restored around the drawing, so the caller's layout
		// of the drawable is left as it was.
		Rect bounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
