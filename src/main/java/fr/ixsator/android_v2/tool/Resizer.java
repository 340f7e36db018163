package fr.ixsator.android_v2.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.ixsator.android_v2.app.G;

/**
 * Sizes pictures and views relative to the screen width (portrait), so they look the same on
 * every device. Factors are fractions of that width, e.g. 0.1 = a tenth of it.
 */
public class Resizer
{
	/**
	 * Makes the image view factor × screen width wide, with the height that keeps the bitmap's
	 * aspect ratio.
	 */
	public static void resizeImageObject(ImageView imageView, Bitmap bitmap, double factor)
	{
		int width = (int) (getScreenWidth(imageView) * factor);
		int height = (bitmap.getWidth() > 0) ? (int) ((long) width * bitmap.getHeight() / bitmap.getWidth()) : width;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		setSize(imageView, width, height);
	}

	/**
	 * Makes the view factor × screen width wide; the height follows the view's current ratio, or
	 * equals the width when the view has no size yet.
	 */
	public static void resizeObject(View view, double factor)
	{
		int width = (int) (getScreenWidth(view) * factor);
		int height = width;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.width > 0 && params.height > 0)
		{
			height = (int) ((long) width * params.height / params.width);
		}
		setSize(view, width, height);
	}

	/**
	 * Draws the drawable into a new bitmap of width × height pixels.
	 */
	public static Drawable resizeDrawable(Drawable drawable, int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return new BitmapDrawable(G.app.context.getResources(), bitmap);
	}

	private static int getScreenWidth(View view)
	{
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	private static void setSize(View view, int width, int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(width, height);
		}
		else
		{
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
