/*
 * Runs one bitmap export as an AsyncTask. onPreExecute opens the dialog on the UI thread.
 * doInBackground asks the exporter for its bitmap on a worker thread and writes it as a JPEG.
 * onPostExecute closes the dialog and passes the file's Uri back to the same exporter. The dialog
 * field is set in the first callback and read in the last.
 */
package com.lanravan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the exporter's bitmap as <external storage>/<folderName>/temp/<fileName>.jpg, replacing an
 * older one, while an indeterminate progress dialog shows; nothing is handed on when it fails.
 */
public class ExportImageTask extends AsyncTask<String, Void, Uri> {
	private Context m_context;
	private IBitmapExporter m_exporter;
	private String m_message;
	private String m_folderName;
	private String m_fileName;
	private ProgressDialog m_dlgSaving;

	public ExportImageTask(Context context, IBitmapExporter exporter, String message,
			String folderName, String fileName) {
		m_context = context;
		m_exporter = exporter;
		m_message = message;
		m_folderName = folderName;
		m_fileName = fileName;
	}

	@Override
	protected void onPreExecute() {
		// Shown before the worker starts and dismissed in onPostExecute, which reads this field.
		m_dlgSaving = ProgressDialog.show(m_context, "", m_message, true);
	}

	@Override
	protected Uri doInBackground(String... params) {
		try {
			Bitmap bmp = m_exporter.exportBitmap();
			File file = new File(Environment.getExternalStorageDirectory() + "/" + m_folderName +
					"/temp/" + m_fileName + ".jpg");
			// Creates <folderName>/temp when it is missing; if it already exists, mkdirs just
			// returns false and the write goes on.
			file.getParentFile().mkdirs();
			// Removes an earlier export with the same name; when there is none, delete just
			// returns false.
			file.delete();
			FileOutputStream fileOutStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality, so the image loses as little as the format
			// allows.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);
			fileOutStream.close();
			// The pixels are freed once written, so the exporter must return a bitmap it will not
			// draw or reuse afterwards.
			bmp.recycle();
			return Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			// A null result makes onPostExecute skip exportComplete, so the exporter hears nothing
			// on failure.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Uri fileUri) {
		if (m_dlgSaving.isShowing())
			m_dlgSaving.dismiss();
		if (fileUri != null)
			m_exporter.exportComplete(fileUri);
	}
}
