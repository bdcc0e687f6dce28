/*
 * Robolectric tests that drive MainActivity the way a user does. start opens the activity and its
 * photo picker. openPhoto answers the pick with a grey 400x300 JPEG served by GalleryProvider, and
 * addZombie taps the first strip item. touch maps points of that picture onto the canvas view, and
 * zombieAt looks for red in the exported bitmap. The tests cover loading, placing, selecting,
 * moving, turning, scaling and deleting zombies, sharing and saving, and the sizing and rotation
 * rules of ImageUtils.loadBitmap.
 */
package com.lanravan.zombies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, so getPixel, compress and decodeFile show what
 * was actually drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/** The gallery app: content://gallery/<file path>, with the angle MediaStore would give. */
	public static class GalleryProvider extends ContentProvider {
		/**
		 * Static, so one test can set it for query; setUp puts it back to 0 so a 90 does not leak
		 * into later tests.
		 */
		static int orientation = 0;

		@Override public boolean onCreate() { return true; }
		/**
		 * Any query, whatever the uri, gets one row holding only orientation, so it fits a
		 * projection of one column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { orientation });
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private MainActivity activity;

	@Before
	public void setUp() {
		// AsyncTask background work now runs at once on the calling thread; callbacks posted to
		// the main looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers the provider under the authority that photo's Uris use.
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
		GalleryProvider.orientation = 0;
	}

	private void start() {
		// setup takes the activity through create, start, resume and visible, which opens the
		// picker.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Uri photo(int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GRAY);
		// A fresh temp file for each call, so photos from different calls never share a file.
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// getPath starts with a slash, so the string parses as authority gallery plus the file
		// path.
		return Uri.parse("content://gallery" + file.getPath());
	}

	private static void idle() {
		// Runs the work posted to the main thread, such as the result of a load or a tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog picker() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a 400x300 photo in the gallery, as the user does. */
	private void openPhoto() throws Exception {
		// Item 0 is From gallery unless a test has turned on the camera feature.
		shadowOf(picker()).clickOnItem(0);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Passing the started intent back ties the result to the request the activity made.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(400, 300)));
		idle();
	}

	private void addZombie() {
		Gallery strip = activity.findViewById(R.id.gallery);
		strip.performItemClick(null, 0, 0);
		idle();
	}

	private void startWithZombie() throws Exception {
		start();
		openPhoto();
		addZombie();
	}

	/** A touch on the canvas at a point of the 400x300 picture. */
	private void touch(int action, float x, float y) {
		CanvasView view = activity.view;
		// The helper assumes the picture fills the view width, centred. With an 800-pixel-wide
		// view, scale is 2 and x = 100 lands at 400 + (100 - 200) * 2 = 200.
		float scale = view.getWidth() / 400f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				view.getWidth() / 2f + (x - 200) * scale, view.getHeight() / 2f + (y - 150) * scale, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Drags the bar's thumb to the given share of its track, as the user does. */
	private void drag(SeekBar bar, float share) {
		// Gives the bar a 300x40 size so the touch has a track to hit. With 16 pixels of padding
		// on each side, share 0.25 gives x = 16 + 0.25 * 268 = 83.
		bar.layout(0, 0, 300, 40);
		float x = bar.getPaddingLeft() + share * (300 - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
	}

	/** Whether the exported picture shows zombie1 (a red triangle, apex up) at that point. */
	private static boolean zombieAt(Bitmap picture, int x, int y) {
		int pixel = picture.getPixel(x, y);
		// The grey background, near 128 on every channel, fails both tests; the red zombie passes.
		return Color.red(pixel) > 180 && Color.green(pixel) < 100;
	}

	@Test
	public void startShowsTheSplashAndThePicker() {
		start();
		assertFalse(activity.btnShare.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlSplash).getVisibility());
		assertEquals("Select photo:", shadowOf(picker()).getTitle());
		// no camera on this device
		assertArrayEquals(new CharSequence[] { "From gallery" }, shadowOf(picker()).getItems());
	}

	@Test
	public void galleryPhotoIsLoaded() throws Exception {
		start();
		shadowOf(picker()).clickOnItem(0);
		// peek leaves the request queued, so openPhoto below can still take it. The gallery pick
		// sits inside a chooser as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		openPhoto();
		assertTrue(activity.btnOpen.isEnabled() && activity.btnShare.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.pnlSplash).getVisibility());
		assertEquals(activity.getString(R.string.toast_hint1), ShadowToast.getTextOfLatestToast());
		// The export keeps the photo's own width, not the view's.
		assertEquals(400, activity.exportBitmap().getWidth());
	}

	@Test
	public void cancelledPickChangesNothing() {
		start();
		shadowOf(picker()).clickOnItem(0);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(activity.view.isLoaded());
		assertFalse(activity.btnShare.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlSplash).getVisibility());
	}

	@Test
	public void cameraPhotoIsLoaded() {
		// Set before start, so the picker lists the camera row first.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start();
		assertArrayEquals(new CharSequence[] { "From camera", "From gallery" }, shadowOf(picker()).getItems());
		shadowOf(picker()).clickOnItem(0);
		IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// The camera result carries its picture as the data extra.
		shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		idle();
		assertEquals(320, activity.exportBitmap().getWidth());
		assertTrue(activity.btnShare.isEnabled());
	}

	@Test
	public void stripItemAddsZombieAtCentre() throws Exception {
		startWithZombie();
		Bitmap picture = activity.exportBitmap();
		// half the picture wide (100..300), centred
		assertTrue(zombieAt(picture, 200, 150) && zombieAt(picture, 105, 245) && zombieAt(picture, 295, 245));
		assertFalse(zombieAt(picture, 95, 245) || zombieAt(picture, 305, 245));
		// A new zombie starts out selected, which shows both bars.
		assertTrue(activity.view.isItemSelected());
		assertEquals(View.VISIBLE, activity.barScale.getVisibility());
		assertEquals(View.VISIBLE, activity.barRotate.getVisibility());
		assertEquals(activity.getString(R.string.toast_hint2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hint2ShowsOnlyOnce() throws Exception {
		startWithZombie();
		activity.view.removeSelectedItem();
		// Clears earlier toasts, so a count of 0 means the second addZombie showed none.
		ShadowToast.reset();
		addZombie();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tapSelectsDragMovesTapOnPhotoDeselects() throws Exception {
		startWithZombie();
		// The zombie covers 100..300 by 50..250, so (20, 20) is bare photo and drops the
		// selection.
		tap(20, 20);
		assertFalse(activity.view.isItemSelected());
		assertEquals(View.GONE, activity.barScale.getVisibility());
		// The press alone selects the zombie, before any lift.
		touch(MotionEvent.ACTION_DOWN, 200, 150);
		assertTrue(activity.view.isItemSelected());
		// A 50-pixel move left shifts the box to 50..250.
		touch(MotionEvent.ACTION_MOVE, 150, 150);
		touch(MotionEvent.ACTION_UP, 150, 150);
		Bitmap picture = activity.exportBitmap();
		// now 50..250 wide
		assertTrue(zombieAt(picture, 55, 245));
		assertFalse(zombieAt(picture, 255, 245));
		// a cancelled drag ends it like a lift: a drag on the photo then moves nothing
		touch(MotionEvent.ACTION_DOWN, 150, 150);
		touch(MotionEvent.ACTION_CANCEL, 150, 150);
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_MOVE, 30, 30);
		assertFalse(activity.view.isItemSelected());
	}

	@Test
	public void crossDeletesSelectedZombie() throws Exception {
		startWithZombie();
		// (101, 51) sits just inside the top-left corner of the 100..300 by 50..250 box, where the
		// delete cross is.
		tap(101, 51);
		assertFalse(zombieAt(activity.exportBitmap(), 200, 150));
		assertEquals(View.GONE, activity.barRotate.getVisibility());
	}

	@Test
	public void crossIsTestedBeforeTheZombieSearch() throws Exception {
		startWithZombie();
		// A second zombie at the same centre, on top of the first and now selected.
		addZombie();
		// the cross of the top zombie lies on both: it deletes that one and selects the other
		tap(101, 51);
		assertTrue(activity.view.isItemSelected());
		assertTrue(zombieAt(activity.exportBitmap(), 200, 150));
	}

	@Test
	public void rotateBarTurnsZombie() throws Exception {
		startWithZombie();
		// The bar starts in the middle, where the zombie is upright; dragging it to 0 turns the
		// zombie upside down, as the checks below show.
		assertEquals(50, activity.barRotate.getProgress());
		drag(activity.barRotate, 0);
		Bitmap picture = activity.exportBitmap();
		// upside down: the apex points down, the base is at the top
		assertTrue(zombieAt(picture, 105, 55));
		assertFalse(zombieAt(picture, 105, 245));
	}

	@Test
	public void scaleBarSizesZombie() throws Exception {
		startWithZombie();
		// A quarter of 400 is 100, so the box becomes 150..250 by 100..200, and (155, 195) falls
		// near its lower-left corner.
		drag(activity.barScale, 0.25f);
		Bitmap picture = activity.exportBitmap();
		// a quarter of the picture wide: 150..250
		assertTrue(zombieAt(picture, 155, 195));
		assertFalse(zombieAt(picture, 145, 195) || zombieAt(picture, 105, 245));
		drag(activity.barScale, 0);
		// 5 at the least: a 20 wide zombie stays
		assertTrue(zombieAt(activity.exportBitmap(), 200, 155));
	}

	/** Taps Share with a mail app installed: the dialog offers Save to file and Mail, not this app. */
	private AlertDialog share() throws Exception {
		// Two activities answer the send intent: a mail app and this app itself, which shareFile
		// must leave out.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		ResolveInfo self = new ResolveInfo();
		self.activityInfo = new ActivityInfo();
		self.activityInfo.packageName = activity.getPackageName();
		self.activityInfo.name = MainActivity.class.getName();
		self.nonLocalizedLabel = "Self";
		// Matches the action and type that the share query uses, so both entries are found.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mail);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, self);
		// The click starts the export; idle lets the posted work finish, so the share dialog is up
		// before it is read.
		activity.btnShare.performClick();
		idle();
		AlertDialog targets = picker();
		assertArrayEquals(new CharSequence[] { "Save to file", "Mail" }, shadowOf(targets).getItems());
		return targets;
	}

	@Test
	public void shareSendsFullSizePictureWithZombie() throws Exception {
		startWithZombie();
		// Item 1 is Mail, the first entry after Save to file.
		shadowOf(share()).clickOnItem(1);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
		assertEquals(activity.getString(R.string.share_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lanravan.zombies"));
		Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// ExportImageTask writes to <folder>/temp/<name>.jpg, here under ZombiePhoto.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ZombiePhoto/temp/zombie_photo.jpg").getPath(), file.getPath());
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		// The shared file keeps the photo's full 400x300 size, not the screen's.
		assertEquals(400, picture.getWidth());
		assertEquals(300, picture.getHeight());
		assertTrue(zombieAt(picture, 200, 150));
	}

	@Test
	public void saveToFileKeepsACopy() throws Exception {
		start();
		openPhoto();
		shadowOf(share()).clickOnItem(0);
		File folder = new File(Environment.getExternalStorageDirectory(), "ZombiePhoto");
		// The pattern matches saveFile's name: eight date digits, a dash, six time digits, then
		// .jpg.
		File[] saved = folder.listFiles((dir, name) -> name.matches("zombie_photo-\\d{8}-\\d{6}\\.jpg"));
		assertEquals(1, saved.length);
		// The saved copy must match the temp export byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(folder, "temp/zombie_photo.jpg").toPath()),
				Files.readAllBytes(saved[0].toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
	}

	// ImageUtils.loadBitmap's rules
	@Test
	public void photoOver1200000PixelsIsScaledDown() throws Exception {
		// 2000x1500 is 3,000,000 pixels, over the limit. 1264x948 keeps the 4:3 shape at 1,198,272
		// pixels, just under 1,200,000.
		Bitmap bmp = ImageUtils.loadBitmap(RuntimeEnvironment.getApplication(), photo(2000, 1500));
		assertEquals(1264, bmp.getWidth());
		assertEquals(948, bmp.getHeight());
	}

	@Test
	public void contentUriTakesTheAngleFromMediaStore() throws Exception {
		// A 90-degree angle swaps the sides, so 400x300 comes back as 300x400.
		GalleryProvider.orientation = 90;
		Bitmap bmp = ImageUtils.loadBitmap(RuntimeEnvironment.getApplication(), photo(400, 300));
		assertEquals(300, bmp.getWidth());
		assertEquals(400, bmp.getHeight());
	}

	@Test
	public void fileUriTakesTheAngleFromExif() throws Exception {
		File file = new File(photo(400, 300).getPath());
		ExifInterface exif = new ExifInterface(file.getPath());
		// The angle is written into the file's EXIF. The Uri below uses the file scheme, so
		// GalleryProvider is not asked for it.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
		exif.saveAttributes();
		Bitmap bmp = ImageUtils.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
		assertNotNull(bmp);
		assertEquals(300, bmp.getWidth());
		assertEquals(400, bmp.getHeight());
	}
}
