/*
 * Shows a background photo fitted to the view's width and centered, with sticker items over it
 * that the user taps to select, drags, scales, rotates or deletes, and can render the whole
 * composite at the photo's own resolution. loadImage has to run before touches, addItem or export
 * take effect; it builds m_toScreen, the photo-to-screen matrix, from the view's current size.
 * Each item keeps its bounds in photo coordinates, and measureItem derives from them the matrix
 * that draws its bitmap into photo space and the on-screen box used for hit tests and the
 * selection frame. The photo and the item list are static, so every instance shares them, and
 * selection changes push values into the activity's scale and rotate seek bars.
 */
package com.lanravan.zombies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {
	/**
	 * Seek bars run from 0 to C_Max_Progress; for rotation that range spans C_Max_Degrees and is
	 * shifted back by C_RotateOffset, so progress 50 gives 360*50/100-180 = 0 degrees.
	 */
	private static final float C_Max_Degrees = 360;
	/**
	 * Delete button size in dp; initialize converts it to pixels into deleteButtonSize.
	 */
	private static final float C_deleteButtonSize = 25;
	private static final float C_Max_Progress = 100;
	private float C_RotateOffset = 180;
	
	public MainActivity activity;
	
	private Matrix deleteButtonMatrix = null;
	
	private float m_scale = 1.0f;
	private Matrix m_toScreen = null;
	private Paint m_framePaint = null;
	private RectF drawingBounds = null;
	private RectF viewportBounds = null;
	
	private float deleteButtonSize = C_deleteButtonSize;
	
	private static Bitmap image = null;
	private Item selectedItem = null;
	private static List<Item> items = null;
	private static Bitmap deleteButtonImage = null;

	/**
	 * Finger position and the selected item's bounds captured at ACTION_DOWN; each move offsets
	 * from these, so moves do not build on one another.
	 */
	private PointF mouseDownPos = null;
	private RectF mouseDownBounds = null;
	private boolean m_bIsMoving = false;
	private boolean isExporting = false;
	
	private boolean m_IsLoaded = false;
	
	public CanvasView(Context context) {
		super(context);
		initialize();
	}
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	public CanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void clearItem(Item item) {
		item.image = null;
	}
	/**
	 * Removes items from the front one at a time, dropping each bitmap reference, then drops the
	 * photo; m_IsLoaded keeps its value.
	 */
	public void clear() {
		if (items != null) {
			while (items.size() > 0) {
				Item i = items.get(0);
				clearItem(i);
				items.remove(0);
			}
		}
		image = null;
		System.gc();
	}
	public void loadImage(Bitmap bmp) {
		clear();
		
		image = bmp;
		drawingBounds = new RectF(0f, 0f, image.getWidth(), image.getHeight());
		viewportBounds = new RectF(0f, 0f, this.getWidth(), this.getHeight());
		// Fit by width: a 2000-pixel-wide photo in a 1000-pixel-wide view gives m_scale 0.5.
		m_scale = viewportBounds.width() / drawingBounds.width();
		// Create matrix that place the drawing at the center of the screen by width
		m_toScreen = new Matrix();
		m_toScreen.setScale(m_scale, m_scale);
		Matrix m = new Matrix();
		// Centering offsets after scaling; at scale 0.5 a 1500-pixel-high photo in a
		// 1600-pixel-high view is 750 high and moves down (1600-750)/2 = 425, while the horizontal
		// offset is 0.
		m.setTranslate(
				(viewportBounds.width() - drawingBounds.width() * m_scale) / 2f,
				(viewportBounds.height() - drawingBounds.height() * m_scale) / 2f);
		// concat(m, s) applies s first, so the photo is scaled and then translated.
		m_toScreen = concat(m, m_toScreen);
		
		items = new ArrayList<Item>();
			
		m_IsLoaded = true;
	}
	public void loadImage(Uri uri) {
		loadImage(ImageUtils.loadBitmap(getContext(), uri));
	}

	private void initialize() {
		m_framePaint = new Paint();
		m_framePaint.setColor(Color.GREEN);
		m_framePaint.setStyle(Paint.Style.STROKE);
		m_framePaint.setStrokeWidth(2);

		deleteButtonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, C_deleteButtonSize, getResources().getDisplayMetrics()); 
		deleteButtonImage = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
		deleteButtonMatrix = new Matrix();
		float scale = deleteButtonSize / deleteButtonImage.getWidth();
		deleteButtonMatrix.setScale(scale, scale);
	}
	private float rectCenterX(RectF rect) {
		return rect.left + rect.width() / 2;
	}
	private float rectCenterY(RectF rect) {
		return rect.top + rect.height() / 2;
	}
	/**
	 * A deleteButtonSize square centered on the top-left corner of the given screen box.
	 */
	private RectF getDeleteButtonBounds(RectF displayBounds) {
		RectF deleteRect = new RectF(displayBounds.left, displayBounds.top, displayBounds.left + deleteButtonSize, displayBounds.top + deleteButtonSize);
		deleteRect.offset(-deleteButtonSize / 2, -deleteButtonSize / 2);
		return deleteRect;
	}
	protected void drawItem(Canvas canvas, Item item) {
		// While exporting, drawingMatrix alone maps the item into photo pixels; on screen it is
		// followed by m_toScreen.
		Matrix matrix = isExporting ? new Matrix(item.drawingMatrix) : concat(m_toScreen, item.drawingMatrix);
		canvas.drawBitmap(item.image, matrix, null);
		if (!isExporting && item == selectedItem) {
			canvas.drawRect(item.displayBounds, m_framePaint);
			// Draw delete button
			if (deleteButtonImage != null) {
				RectF delBtnBounds = getDeleteButtonBounds(item.displayBounds);
				Matrix m = new Matrix();
				m.setTranslate(delBtnBounds.left, delBtnBounds.top);
				m = concat(m, deleteButtonMatrix);
				canvas.drawBitmap(deleteButtonImage, m, null);
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (image != null && !image.isRecycled()) {
			canvas.drawBitmap(image, isExporting ? new Matrix() : m_toScreen, null);
			if (items != null) {
				for (Item i : items) {
					drawItem(canvas, i);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before loading, events are ignored but still consumed by the true return.
		if (isLoaded()) {
			int eventaction = event.getAction();

			PointF mousePos = new PointF(event.getX(), event.getY());

			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				if (items != null) {
					// Check delete button press
					if (selectedItem != null) {
						// The delete test runs before the selection search, so after a removal the
						// same tap still selects any item lying under it.
						RectF btnDetele = getDeleteButtonBounds(selectedItem.displayBounds);
						if (btnDetele.contains(mousePos.x, mousePos.y)) {
							// Remove selected item
							removeSelectedItemInternal();
						}
					}
					
					// Search last clicked item
					selectedItem = null;
					// Searched from the end because later items are drawn on top.
					for (int i = items.size() - 1; i >= 0; i--) {
						Item item = items.get(i);
						if (item.displayBounds.contains(mousePos.x, mousePos.y)) {
							selectedItem = item;
							break;
						}
					}
					if (selectedItem != null) {
						m_bIsMoving = true;
						mouseDownPos = mousePos;
						mouseDownBounds = new RectF(selectedItem.bounds);
					}
					onSelectedItemChanged();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_bIsMoving) {
					// Screen distance divided by m_scale gives photo units: at scale 0.5 a
					// 40-pixel drag moves the item 80 photo pixels.
					float offsetX = (mousePos.x - mouseDownPos.x) / m_scale;
					float offsetY = (mousePos.y - mouseDownPos.y) / m_scale;
					RectF newBounds = new RectF(mouseDownBounds);
					newBounds.offset(offsetX, offsetY);
					selectedItem.bounds = newBounds;
					measureItem(selectedItem);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_bIsMoving = false;
				break;
			}
			invalidate();
		}
		return true;
	}
	public void scaleSelectedItem(float percent) {
		if (percent < 5) percent = 5;
		if (selectedItem != null) {
			Matrix m = new Matrix();
			// Bounds are scaled about their center by newScale/oldScale: photo 1000 wide, bounds
			// 500 wide and percent 80 give 0.8/0.5 = 1.6, new width 800.
			float oldScale = selectedItem.bounds.width() / image.getWidth();
			float newScale = percent / C_Max_Progress;
			selectedItem.scale = newScale;
			m.setScale(
					newScale / oldScale,
					newScale / oldScale,
					rectCenterX(selectedItem.bounds),
					rectCenterY(selectedItem.bounds)
					);
			m.mapRect(selectedItem.bounds);
	
			measureItem(selectedItem);
			invalidate();
		}
	}
	public void rotateSelectedItem(float percent) {
		if (selectedItem != null) {
			float degrees = C_Max_Degrees * percent / C_Max_Progress - C_RotateOffset;
			selectedItem.rotate = degrees;
			measureItem(selectedItem);
			invalidate();
		}
	}
	private Matrix concat(Matrix a, Matrix b) {
		Matrix m = new Matrix();
		m.setConcat(new Matrix(a), new Matrix(b));
		return m;
	}
	/**
	 * Builds drawingMatrix by fitting the item bitmap to the photo's width, applying item.scale,
	 * rotating about the center of bounds in item-local coordinates, then moving to bounds'
	 * top-left; displayBounds is the unrotated bounds mapped through m_toScreen.
	 */
	private void measureItem(Item item) {
		Matrix m = new Matrix();
		RectF bounds = new RectF(item.bounds);
			// With a 1000-wide photo, a 200-wide sticker gets itemScale 5, and item.scale 0.5 then
			// draws it 500 wide, the width addItem gives its bounds.
			float itemScale = (float) image.getWidth() / item.image.getWidth();
			m.setScale(itemScale, itemScale);
			Matrix result = m;
			m = new Matrix();
			m.setScale(item.scale, item.scale);
			result = concat(m, result);
			m = new Matrix();
			m.setRotate(item.rotate, bounds.width() / 2, bounds.height() / 2);
			result = concat(m, result);
			m = new Matrix();
			m.setTranslate(bounds.left, bounds.top);
			result = concat(m, result);
			
			item.drawingMatrix = result;
		m_toScreen.mapRect(bounds);
		item.displayBounds = bounds;
	}
	private void onSelectedItemChanged() {
		if (image == null) {
		}
		else {
			int visibility = isItemSelected() ? View.VISIBLE : View.GONE;
			activity.barScale.setVisibility(visibility);
			activity.barRotate.setVisibility(visibility);
			if (selectedItem == null) {
			}
			else {
				activity.barScale.setProgress(0);
				activity.barRotate.setProgress(0);
				int progress;
				// Inverse of rotateSelectedItem's mapping: 90 degrees gives (90+180)*100/360 = 75.
				progress = (int)((selectedItem.rotate + C_RotateOffset) * C_Max_Progress / C_Max_Degrees);
				activity.barRotate.setProgress(progress);
				progress = (int)((selectedItem.bounds.width() * C_Max_Progress / drawingBounds.width()));
				activity.barScale.setProgress(progress);
			}
		}
	}
	public void addItem(int id) {
		Item item = new Item();
		item.image = BitmapFactory.decodeResource(getResources(), id);
		// A new item is a square half the photo's width, centered in photo coordinates: a
		// 1000x1500 photo gets a 500 square at (250, 500).
		float size = image.getWidth() * Item.C_Item_Scale;
		item.bounds = new RectF(0, 0, size, size);
		item.bounds.offsetTo((drawingBounds.width() - size) / 2, (drawingBounds.height() - size) / 2);
		measureItem(item);
		
		// Appended last, so it is drawn on top and found first by the touch search.
		items.add(item);
		selectedItem = item;
		onSelectedItemChanged();
		invalidate();
	}
	private void removeSelectedItemInternal() {
		if (selectedItem != null)
		{
			items.remove(selectedItem);
			clearItem(selectedItem);
			selectedItem = null;
			System.gc();
		}
	}
	public void removeSelectedItem() {
		if (selectedItem != null)
		{
			removeSelectedItemInternal();
			onSelectedItemChanged();
			invalidate();
		}
	}
	public boolean isLoaded() {
		return m_IsLoaded;
	}
	public boolean isFirstItemLoaded() {
		return m_IsLoaded && items != null && items.size() == 1;
	}
	public boolean isItemSelected() {
		return selectedItem != null;
	}
	public Bitmap exportBitmap() {
		Bitmap target = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(target);
		
		// onDraw is called directly with the flag raised, so coordinates are photo pixels and the
		// frame and delete button are left out.
		isExporting = true;
		onDraw(c);
		isExporting = false;

		return target;
	}
}
