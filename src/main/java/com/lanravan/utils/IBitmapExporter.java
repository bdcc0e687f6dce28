package com.lanravan.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What ExportImageTask exports: the bitmap is asked for on the worker thread, the written file is
 * handed back on the UI thread.
 */
public interface IBitmapExporter {
	Bitmap exportBitmap();

	void exportComplete(Uri fileUri);
}
