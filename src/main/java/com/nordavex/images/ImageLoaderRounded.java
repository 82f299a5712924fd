package com.nordavex.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * ImageLoader whose pictures get rounded corners (LinkedIn avatars and group logos).
 */
public class ImageLoaderRounded extends ImageLoader {

	public ImageLoaderRounded(Context context) {
		super(context);
	}

	/**
	 * The corner radius is an eighth of the picture's shorter side.
	 */
	@Override
	protected Bitmap transform(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(width, height) / 8f;
		new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		bitmap.recycle();
		return output;
	}
}
