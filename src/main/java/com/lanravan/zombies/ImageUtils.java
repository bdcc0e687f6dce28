/*
 * Loads a bitmap from a Uri, downsampling large images to about 1.2 million pixels in RGB_565,
 * then rotates it upright. The angle comes from the media provider's orientation column for
 * content Uris and from EXIF for other Uris. Any decoding failure yields null.
 */
package com.lanravan.zombies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	public static Bitmap loadBitmap(Context context, Uri uri) {
		Bitmap result = loadBitmapInternal(context, uri);
		if (result != null) {
			Matrix matrix = new Matrix();
			float rotation = rotationForImage(context, uri);
			if (rotation != 0f) {
				matrix.preRotate(rotation);
			}
			// A new bitmap is produced even at 0 degrees, when the matrix is the identity; the
			// unrotated one is recycled.
			Bitmap bmpOriented = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
			result.recycle();
			result = bmpOriented;
			System.gc();
		}
		return result;
	}
	private static float rotationForImage(Context context, Uri uri) {
		// For content Uris the angle is read from the first row of the ORIENTATION column; other
		// Uris are treated as file paths and read for EXIF orientation.
		if (uri.getScheme().equals("content")) {
			String[] projection = { Images.ImageColumns.ORIENTATION };
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return c.getInt(0);
					}
				} finally {
					c.close();
				}
			}
		} else {
			try {
				return exifOrientationToDegrees(
						new ExifInterface(uri.getPath()).getAttributeInt(
								ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			} catch (IOException e) {
				return 0;
			}
		}
		return 0f;
	}
	private static float exifOrientationToDegrees(int exifOrientation) {
		// Only the three plain rotations are mapped; other EXIF values, such as mirrored ones,
		// give 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0f;
	}	
	private static Bitmap loadBitmapInternal(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		Bitmap result = null;
		InputStream in = null;
		try {
			in = cr.openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without pixels; the stream is then closed
			// and reopened for the real decode.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			// Finds the smallest whole divisor whose square brings the pixel count to 1.2 million
			// or less: a 4000x3000 image (12 million) stops at 4 (750,000), then steps back to 3
			// so the decode stays above the target.
			while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > 1200000) {
				scale++;
			}

			in = cr.openInputStream(uri);
			if (scale > 1) {
				scale--;
				// scale to max possible inSampleSize that still yields an image 
				// larger than the target, then resize down to the target

				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap b = BitmapFactory.decodeStream(in, null, o);
				int height = b.getHeight();
				int width = b.getWidth();

				// Target size keeps the aspect ratio at 1.2 million pixels: a 4:3 image gives y =
				// sqrt(900000) ≈ 948.7 and x ≈ 1264.9, so 1264x948.
				double y = Math.sqrt(1200000 / ((double) width / height));
				double x = (y / height) * width;

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
				b.recycle();
				result = scaledBitmap;
			} else {
				Bitmap b = BitmapFactory.decodeStream(in);
				Bitmap mutable = b.copy(Bitmap.Config.RGB_565, true);
				b.recycle();
				result = mutable;
			}
			in.close();
			System.gc();
			return result;
		} catch (Throwable e) {
			result = null;
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return result;
	}
}
