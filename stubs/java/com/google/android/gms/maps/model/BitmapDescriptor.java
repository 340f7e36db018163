// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API, not served here).
// A stand-in written for this project: only the members the app uses.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * An image for a marker or a ground overlay: a drawable resource, a bitmap, or the default pin
 * (given by its hue). Built by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor
{
	private final int resourceId;
	private final float hue;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue)
	{
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/**
	 * Stand-in only (used by the stand-in map to draw): the image as a bitmap, decoded once.
	 */
	public Bitmap toBitmap(Resources res)
	{
		if (bitmap == null && resourceId != 0)
			bitmap = BitmapFactory.decodeResource(res, resourceId);
		if (bitmap == null)
			bitmap = drawPin(res, hue);
		return bitmap;
	}

	/** The default marker: a pin of the given hue, 24 x 36 dp. */
	private static Bitmap drawPin(Resources res, float hue)
	{
		float d = res.getDisplayMetrics().density;
		int w = Math.max(1, Math.round(24 * d));
		int h = Math.max(1, Math.round(36 * d));
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.HSVToColor(new float[] { hue, 0.9f, 0.9f }));
		Path pin = new Path();
		pin.addCircle(w / 2f, w / 2f, w / 2f, Path.Direction.CW);
		pin.moveTo(w * 0.15f, w * 0.8f);
		pin.lineTo(w / 2f, h);
		pin.lineTo(w * 0.85f, w * 0.8f);
		pin.close();
		c.drawPath(pin, p);
		p.setColor(Color.BLACK);
		c.drawCircle(w / 2f, w / 2f, w / 6f, p);
		return b;
	}
}
