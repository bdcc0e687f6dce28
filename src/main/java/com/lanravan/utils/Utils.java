/*
 * Lets the user either keep a dated copy of an exported image or send it to another app. shareFile
 * builds one ACTION_SEND intent, lists the activities that can take it, and shows them after a
 * save row in one dialog. Row 0 goes to saveFile; any other row aims the intent at the matching
 * activity. The label list and the target list stay one apart, because the labels start with the
 * save row.
 */
package com.lanravan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
	/**
	 * The JPEG MIME type, suited to shareFile's type argument for JPEG exports.
	 */
	public static final String C_Image = "image/jpeg";

	/**
	 * One list dialog: first the saveToFile row, then each app that takes the share intent, but for
	 * packageName's own.
	 */
	public static void shareFile(final Activity activity, final String saveToFile, String subject,
			String body, String type, String packageName, final String fileName,
			final String folderName, int iconId, final Uri fileUri) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, body);
		// The same Uri is the one saveFile copies from when the save row is picked.
		share.putExtra(Intent.EXTRA_STREAM, fileUri);

		PackageManager pm = activity.getPackageManager();
		final List<ActivityInfo> targets = new ArrayList<ActivityInfo>();
		List<CharSequence> names = new ArrayList<CharSequence>();
		names.add(saveToFile);
		for (ResolveInfo ri : pm.queryIntentActivities(share, 0)) {
			// Drops the caller's own package, so the app never offers to share with itself; every
			// other match keeps its label at the same index plus one.
			if (!ri.activityInfo.packageName.equals(packageName)) {
				targets.add(ri.activityInfo);
				names.add(ri.loadLabel(pm));
			}
		}

		AlertDialog.Builder dlgShare = new AlertDialog.Builder(activity);
		dlgShare.setTitle(subject);
		dlgShare.setIcon(iconId);
		// Example: with the save row and one mail app, names is [save, Mail] and targets is
		// [Mail], so item 1 maps to targets.get(0).
		dlgShare.setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					String path = saveFile(fileUri, folderName, fileName);
					if (path != null)
						Toast.makeText(activity, saveToFile + ": " + path, Toast.LENGTH_LONG).show();
				} else {
					ActivityInfo target = targets.get(item - 1);
					// Naming the class sends the intent straight to the picked activity, with no
					// system chooser in between.
					share.setClassName(target.packageName, target.name);
					activity.startActivity(share);
				}
				// Runs after either branch, so the dialog closes whether the save succeeded or the
				// share started.
				dialog.dismiss();
			}
		});
		dlgShare.create().show();
	}

	/**
	 * Copies the file to <external storage>/<folderName>/<fileName>-<date and time>.jpg and returns
	 * that path, or null when it can't be written.
	 */
	private static String saveFile(Uri fileUri, String folderName, String fileName) {
		// Locale.US keeps the digits ASCII on any device: eight date digits, a dash, then six time
		// digits. Two saves in the same second get the same name, and the second overwrites the
		// first.
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		// No folder is created here; <folderName> already exists once ExportImageTask has written
		// its temp file beneath it.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/" +
				fileName + "-" + stamp + ".jpg");
		try {
			// The Uri is read as a plain path, so it must be a file Uri such as the one
			// ExportImageTask returns.
			FileInputStream in = new FileInputStream(fileUri.getPath());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			in.close();
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
