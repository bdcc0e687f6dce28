/*
 * Lets the user pick a base photo from the camera or a gallery chooser, load it into the
 * CanvasView on a background task, place zombie pictures from a Gallery strip over it, rotate or
 * scale the selected overlay with two seek bars, and share the result. The picked source reaches
 * LoadImageTask through the loadingPiture and loadingFileUri fields, and a URI wins over a bitmap.
 * m_bIsLoading and the disabled buttons stop a second pick or a share from starting while a load
 * runs. Sharing runs ExportImageTask, which takes its pixels from exportBitmap and reports the
 * saved file to exportComplete, which passes it to Utils.shareFile.
 */
package com.lanravan.zombies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lanravan.utils.ExportImageTask;
import com.lanravan.utils.IBitmapExporter;
import com.lanravan.utils.Utils;
import com.zPBXrjBH.cPxeKzzj102611.Airpush;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IBitmapExporter {

	/**
	 * exportComplete replaces the {package-name} placeholder with the running package name before
	 * the text is shared.
	 */
	private static final String C_ShareBody =
	"Hi look at this picture :) \n\n\nPicture created using\nQuillmoor Zombie Prank Photo Maker App\nhttps://play.google.com/store/apps/details?id={package-name}";
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_PICTURE_GALLERY = 1;
	private static final int SELECT_PICTURE_CAMERA = 2;
	
	/**
	 * Set when the second hint toast is first shown, so it appears at most once per activity
	 * instance.
	 */
	private boolean m_bWasShown = false;
	
	public CanvasView view;
	public SeekBar barRotate;
	public SeekBar barScale;
	public ImageView btnOpen;
	public ImageView btnShare;

	private View pnlSplash;
	private View pnlView;
	
	/**
	 * Hand-off fields read by LoadImageTask; for each successful pick, onActivityResult sets one
	 * of them and nulls the other before calling startLoading.
	 */
	public Bitmap loadingPiture = null;
	public Uri loadingFileUri = null;
	/**
	 * True from startLoading until LoadImageTask.onPostExecute; while set, taps on the open button
	 * or the splash panel are ignored.
	 */
	private boolean m_bIsLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		initialize();
		// Starts push notifications, an icon ad and a smart-wall ad through the imported ad
		// library, using the application context.
		Airpush airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startIconAd();
		airpush.startSmartWallAd();
	}
	
	private void initialize() {
		view = findViewById(R.id.canvas);
		view.activity = this;
		
		pnlSplash = findViewById(R.id.pnlSplash);
		pnlSplash.setOnClickListener(this);
		pnlView = findViewById(R.id.pnlView);
		
		btnOpen = findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(this);
		btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		// Share stays disabled until onPostExecute re-enables it after a photo has loaded.
		btnShare.setEnabled(false);
		
		barRotate = findViewById(R.id.barRotate);
		barRotate.setOnSeekBarChangeListener(this);
		barScale = findViewById(R.id.barScale);
		barScale.setOnSeekBarChangeListener(this);
		
		Gallery gallery = findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.scrollTo(gallery.getWidth() / 2, 0);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		  	Integer resourceId = (Integer) parent.getItemAtPosition(position);
		    view.addItem(resourceId);
		    // The hint shows once the canvas reports its first overlay loaded, and the flag keeps
		    // it from repeating on later taps.
		    if (view.isFirstItemLoaded() && !m_bWasShown) {
		    	m_bWasShown = true;
		    	showToast(getResources().getString(R.string.toast_hint2));
		    }
		  }
		});
		
		// open the photo selection directly
		onbtnOpen_Click();
		// The dialog does not block, so the canvas is cleared at once, before any photo is chosen.
		view.clear();
	}

	/**
	 * Switches from the splash panel to the editor, locks both buttons, empties the canvas and
	 * drops any selected overlay, then loads the pending picture off the UI thread; LoadImageTask
	 * does not read the empty-string argument.
	 */
	private void startLoading() {
		m_bIsLoading = true;
		btnOpen.setEnabled(false);
		btnShare.setEnabled(false);
    pnlSplash.setVisibility(View.GONE);
    pnlView.setVisibility(View.VISIBLE);
    
		view.clear();
		view.removeSelectedItem();

    new LoadImageTask().execute("");
	}
	
	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
     // A cancelled pick changes nothing, so the previous image and button states stay as they
     // were.
     if (resultCode == RESULT_OK) {
       switch (requestCode) {
       case SELECT_PICTURE_GALLERY:
  	  	    loadingPiture = null;
			     Uri selectedImageUri = data.getData();
			     if (selectedImageUri != null) {
			    	 loadingFileUri = selectedImageUri;
				       startLoading();
			     }
           break;
           
       case SELECT_PICTURE_CAMERA:
	  	   // This capture intent sets no output file, so the camera returns a small Bitmap in the
	  	   // "data" extra.
	  	   loadingPiture = (Bitmap) data.getExtras().get("data");
			   loadingFileUri = null;
	       if (loadingPiture != null) {
  	  	   	startLoading();
  	  	 }
         break;
       }
     }
  }

   public void showToast(String msg) {
 		Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
 		t.setGravity(Gravity.CENTER, 0, 0);
 		t.show();
 	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOpen:
			  // Tapping the splash panel acts like the open button.
			  case R.id.pnlSplash:
				if (!m_bIsLoading)
					onbtnOpen_Click();
				break;
		case R.id.btnShare:
			onbtnShare_Click();
			break;
		}
	}
	
	/**
	 * Writes the exported canvas as a quality-100 JPEG under the app folder's temp directory on
	 * external storage and returns its file URI, or null if any step throws.
	 */
	private Uri saveTempFile() {
		Uri uri = null;
		try {
			Bitmap bmp = view.exportBitmap();
	  	File file = new File(
	  			Environment.getExternalStorageDirectory() + "/" +
	  			getResources().getString(R.string.app_folder_name) +
	  			"/temp/" +
	  			getResources().getString(R.string.app_file_name) + ".jpg");
	
	  	file.mkdirs();
	  	if (file.exists())
	  		file.delete();
	  	file.createNewFile();
	  	FileOutputStream fileOutStream = new FileOutputStream(file);
	  	bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);
	  	fileOutStream.close();
	  	bmp.recycle();
	  	System.gc();
	  	uri = Uri.fromFile(file);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return uri;
	}
	
	/**
	 * The activity serves as both context and IBitmapExporter, and the task also gets the saving
	 * message and the folder and file names; the saved file's URI comes back through
	 * exportComplete.
	 */
	private void onbtnShare_Click() {
		new ExportImageTask(this, this, getString(R.string.msg_saving),
				getString(R.string.app_folder_name), getString(R.string.app_file_name)).execute("");
	}
	
	private void onbtnOpen_Click() {
	  AlertDialog.Builder dlgOpen = new AlertDialog.Builder(this);
	  dlgOpen.setTitle("Select photo:");
	  final List<CharSequence> opsChars = new ArrayList<CharSequence>();
	  PackageManager pm = getApplicationContext().getPackageManager();
	  final String camera = getResources().getString(R.string.fromCamera); 
	  final String gallery = getResources().getString(R.string.fromGallery);
	  // The camera entry is offered only when the device reports a camera; the gallery entry is
	  // always present, so the list has one or two items.
	  if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		  opsChars.add(camera);
	  }
	  opsChars.add(gallery);
	  final CharSequence[] items = opsChars.toArray(new CharSequence[opsChars.size()]);
	  dlgOpen.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Comparing references works because the list holds the very String objects held
		    	// in camera and gallery.
		    	if (opsChars.get(item) == camera)	{
					  Intent	cameraIntent =	new	Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					  startActivityForResult(cameraIntent, SELECT_PICTURE_CAMERA);
		    	}
		    	else if (opsChars.get(item) == gallery) {
				    Intent intent = new	Intent();
				    intent.setType("image/*");
				    intent.setAction(Intent.ACTION_GET_CONTENT);
				    startActivityForResult(Intent.createChooser(intent, 
				    		getResources().getString(R.string.fromGallery)), 
				    		SELECT_PICTURE_GALLERY);
		    	}
		      dialog.dismiss();
		    }
		});
	  AlertDialog ad = dlgOpen.create();
	  ad.show();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user are applied; progress set from code is ignored, and the raw
		// progress value goes straight to the canvas.
		if (fromUser) {
			if (seekBar == barRotate) {
				view.rotateSelectedItem(progress);
			}
			else if (seekBar == barScale) {
				view.scaleSelectedItem(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private class LoadImageTask extends AsyncTask<String, Void, Void> {
		public ProgressDialog dlgLoading;
		@Override
		protected void onPreExecute() {
			dlgLoading = ProgressDialog.show(MainActivity.this, "", 
					MainActivity.this.getResources().getString(R.string.msg_loading),
					true);
		}
		
		@Override
		protected Void doInBackground(String... params) {
       // A URI takes precedence over a bitmap, and a recycled bitmap is skipped; each source is
       // nulled after use so a later load cannot reuse it.
       if (loadingFileUri != null) {
    	   view.loadImage(loadingFileUri);
    	   loadingFileUri = null;
       }
       else if (loadingPiture != null && !loadingPiture.isRecycled()) {
   		  view.loadImage(loadingPiture);
   		  loadingPiture = null;
   		  loadingFileUri = null;
       }
       return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			// Both buttons are re-enabled and the hint is shown even when neither source was
			// loaded.
			m_bIsLoading = false;
			btnOpen.setEnabled(true);
			btnShare.setEnabled(true);
			showToast(getResources().getString(R.string.toast_hint1));
			view.invalidate();
			// Dismissing only while showing avoids acting on a dialog that is already gone.
			if (dlgLoading.isShowing())
				dlgLoading.dismiss();
		}
	}

	@Override
	public Bitmap exportBitmap() {
		// Gives ExportImageTask the composed image by delegating to the canvas.
		return view.exportBitmap();
	}

	@Override
	public void exportComplete(Uri fileUri) {
		// Hands the saved file to the share helper with the subject, the body with its package
		// name filled in, the image type, the app's names and its icon.
		Utils.shareFile(this, getString(R.string.save_to_file),
				getString(R.string.share_subject), 
				C_ShareBody.replace("{package-name}", getPackageName()),
				Utils.C_Image, 
				getString(R.string.package_name), 
				getString(R.string.app_file_name), 
				getString(R.string.app_folder_name),
				R.drawable.icon,  
				fileUri);
	}
}
