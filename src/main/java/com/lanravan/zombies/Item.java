/*
 * Holds one placed overlay: its photo-space bounds, scale and rotation in degrees, plus the
 * derived drawing matrix and screen bounds.
 */
package com.lanravan.zombies;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

public class Item {
	public RectF bounds = null;
	public Uri imageUri = null;
	public Bitmap image = null;
	
	public float scale = C_Item_Scale;
	public float rotate = 0;
	public RectF displayBounds = null;
	public Matrix drawingMatrix = null;
	
	public static final float C_Item_Scale = 0.5f;
}
