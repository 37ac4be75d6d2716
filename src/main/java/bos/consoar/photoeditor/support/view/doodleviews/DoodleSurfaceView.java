/*
 * Shows an image on a SurfaceView, lets the user pan and pinch-zoom it, and records drawn shapes,
 * mosaic, blur, text and crops as an ordered list with undo and redo. Each refresh rebuilds the
 * shown bitmap from the saved source pixels, draws every recorded shape at scale 1, applies the
 * crops in list order, then copies the visible source rectangle srcRect into the fitted screen
 * rectangle destRect. In edit mode, touches are mapped from screen to bitmap coordinates through
 * those two rectangles plus the summed crop offset, and they start and extend the current shape.
 * getOriginalBitmap replays the same list onto the full-size image, scaling shapes and effect
 * sizes by baseScale. The shape lists are created in surfaceCreated and setBitmap clears them, so
 * the surface must exist before a bitmap is set; setImagePath should come first so baseScale is
 * meaningful, and rendering state is guarded by a lock on the class object.
 */
package bos.consoar.photoeditor.support.view.doodleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

import app.image.BitmapUtils;
import app.image.ImageLoader;
import app.image.LogTag;
import app.shape.FilledRect;
import app.shape.OutlinedRect;
import app.shape.Shape;
import app.shape.SmoothStroke;
import bos.consoar.photoeditor.R;
import bos.consoar.photoeditor.support.BitmapPixels;
import bos.consoar.photoeditor.support.utils.effects.BlurUtils;
import bos.consoar.photoeditor.support.utils.effects.MosaicUtils;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.ArrowDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.BlurDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.CircleDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.CropDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.Cursor;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.FilledCircleDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.LineDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.MosaicDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.PointDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.TextDoodle;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.geometry.Coordinate;
import bos.consoar.photoeditor.ui.DoodleImageActivity;

import java.util.ArrayList;
import java.util.List;

public class DoodleSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, OnTouchListener {
	private static final String TAG = LogTag.tagFor(DoodleSurfaceView.class);

	/**
	 * Sum of the left and top edges of every applied crop, rebuilt by renderDisplay; touch points
	 * add it so shapes are stored in uncropped bitmap coordinates.
	 */
	private float offsetX,offsetY;

	private Bitmap originalBitmap,backgroundBitmap;
	/**
	 * Holds the pixels of the bitmap given to setBackground; getDisplayBitmap copies them into a
	 * fresh bitmap on each render, so shapes are always redrawn on the unedited image.
	 */
	private BitmapPixels pixelReader;
	private String imagePath;
	/**
	 * Pixel size of the image file, with width and height swapped when its EXIF rotation is 90 or
	 * 270; used only to derive baseScale.
	 */
	private int imageHeight, imageWidth;
	/**
	 * mosaicBitmap and blurBitmap match the shown bitmap, while outputMosaic and outputBlur are
	 * built at output size inside getOriginalBitmap and recycled there.
	 */
	private Bitmap mosaicBitmap, blurBitmap, outputMosaic ,outputBlur;
	/**
	 * Set by any move between down and up; a path that never moved is stored as a single dot
	 * instead.
	 */
	private boolean moved;
	/**
	 * Centre of srcRect in bitmap pixels; drag and clampRect move it, and resetView, crops, undo
	 * and redo put it back in the middle.
	 */
	private int focusX,focusY;
	private int viewHeight,viewWidth;
	/**
	 * Size of the bitmap currently shown, which after a crop is the crop rectangle's size, not the
	 * background's.
	 */
	private int bitmapHeight,bitmapWidth;
	
	DoodleImageActivity activity;
	private float dragOffsetY;
	
	private int strokeWidth;
	private Paint paint;
	private Paint bitmapPaint;

	/**
	 * doodles is the ordered history that every render replays; undo moves its last entry onto
	 * redoDoodles and redo moves it back.
	 */
	private List<Shape> doodles, redoDoodles;
	private Bitmap outputBitmap,displayBitmap;
	private Canvas displayCanvas;
	/**
	 * Whole-number ratio of file width to shown bitmap width, used to scale shapes and effect
	 * sizes for the full-size output.
	 */
	private float baseScale;
	/**
	 * imageMatrix places backgroundBitmap in drawBackground; savedMatrix takes a copy of it on
	 * each touch down outside edit mode.
	 */
	private Matrix imageMatrix,savedMatrix;
	private boolean editMode;
	private float touchDownY, lastTouchY;
	// 马赛克大小
	private int mosaicSize = 16;
	//模糊蔓延范围
	private int blurRange = 8;
	// 字体大小
	private int fontSize = 14;


	private SurfaceHolder surfaceHolder = null;


	/**
	 * Shape of the current gesture; it stays set after the finger lifts so the next down can drop
	 * it if it is text that was left empty.
	 */
	Shape currentDoodle = null;
	/**
	 * Shown in the list in place of a mosaic or blur shape while its gesture runs, then swapped
	 * for that shape on finger up.
	 */
	private Shape cursorDoodle = null;
	private Shape dotDoodle = null;//仅用于path
	/**
	 * Kept so the previous watcher can be detached before a new one is attached to the text input.
	 */
	private DoodleTextWatcher textWatcher = null;
	int color = Color.BLACK;
	private ShapeType shapeType = ShapeType.Path;

	public DoodleSurfaceView(Context context) {
		super(context);
		init();
	}

	public DoodleSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DoodleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Must be called before touch events arrive, since onTouchEvent reaches the activity's text
	 * input in both modes.
	 */
	public void setDoodleImageActivity(DoodleImageActivity activity) {
		this.activity = activity;
	}

	/**
	 * strokeWidth is still 0 here, so the paint's stroke width is set to 0.
	 */
	private void init() {
		setFocusable(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		setOnTouchListener(this);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(false);
		
		imageMatrix = new Matrix();
		savedMatrix = new Matrix();

		touchDownY = 0;
		lastTouchY = 0;
		dragOffsetY = 0;
		offsetX = 0;
		offsetY = 0;
		
		// Fills every area of the surface not covered by the bitmap.
		primaryColor = getResources().getColor(R.color.color_primary);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation builds the lists, so a recreated surface keeps the drawing
		// history; this first frame shows the background colour and any background bitmap.
		if (doodles == null) {
			doodles = new ArrayList<Shape>();
			redoDoodles = new ArrayList<Shape>();
			
			Canvas canvas = surfaceHolder.lockCanvas();
			if(canvas != null) {
				drawBackground(canvas);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// destRect briefly spans the whole view, then resetView refits it to the bitmap's aspect
		// ratio; a render only happens once a display bitmap exists.
		synchronized (DoodleSurfaceView.class) {
			destRect.set(0, 0, width, height);
			viewHeight = height;
			viewWidth = width;
			resetView();
			if(displayBitmap != null){
				refreshSurface();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * Inverse of the mapping in onTouchEvent. Example: srcRect left 100 width 540 and destRect
	 * left 0 width 1080 turn bitmap x 370 into (370 - 100) / 540 * 1080 = 540.
	 */
	public Coordinate toScreenPoint(Coordinate p){
		float x = (float) Math.ceil((p.x - srcRect.left) / srcRect.width() * destRect.width() + destRect.left);
		float y = (float) Math.ceil((p.y - srcRect.top) / srcRect.height() * destRect.height() + destRect.top);
		return new Coordinate(x,y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A cancelled gesture changes no state and is not passed on.
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			return false;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		// Maps the screen point into the shown bitmap. Example: destRect left 0 width 1080 and
		// srcRect left 100 width 540 turn x 540 into 540 / 1080 * 540 + 100 = 370, rounded up.
		float displayX = (float) Math.ceil((x - destRect.left) / destRect.width() * srcRect.width() + srcRect.left);
		float displayY = (float) Math.ceil((y - destRect.top) / destRect.height() * srcRect.height() + srcRect.top);
		// Adding the crop offset gives coordinates in the uncropped bitmap, which is where
		// renderDisplay draws shapes before cropping.
		float canvasX = displayX + offsetX;
		float canvasY =displayY + offsetY;
		
		if (editMode) {
			// 手指在编辑模式上面的时候
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//如果原来的文字为空字符串，这里就要删除掉
				moved = false;
				startDoodle(canvasX,canvasY);
				// Starting a new shape discards everything that could be redone.
				redoDoodles.clear();
				// Mosaic and blur put their cursor in the list until finger up; all other shapes
				// go in directly.
				if(currentDoodle instanceof MosaicDoodle || currentDoodle instanceof BlurDoodle){
					doodles.add(cursorDoodle);
				}else{
					doodles.add(currentDoodle);
				}
				
				if (currentDoodle instanceof TextDoodle) {
					// The box is placed on the shown (cropped) bitmap, so the crop offset is left out.
					Coordinate cd = new Coordinate(displayX, displayY);
					// The text box is placed at the mapped screen point, moved down by twenty
					// times the stroke width, then cleared and focused with the keyboard shown.
					activity.textInput.setX(toScreenPoint(cd).x);
					activity.textInput.setY(toScreenPoint(cd).y + strokeWidth * 20);
					activity.textInput.updateState(false,color);
					activity.textInput.setText("");
					activity.textInput.requestFocus();
					activity.textInput.setFocusableInTouchMode(true);
					
					InputMethodManager inputManager =
		                     (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// The action listener is replaced; the earlier text watcher is removed before a
					// new one is added.
					activity.textInput.setOnEditorActionListener(new DoodleEditorActionListener(this));
					activity.textInput.removeTextChangedListener(textWatcher);
					textWatcher = new DoodleTextWatcher(this);
					activity.textInput.addTextChangedListener(textWatcher);
				}
				break;
			case MotionEvent.ACTION_UP:
				//如果是点或者其他，不做合并
				if (currentDoodle instanceof MosaicDoodle || currentDoodle instanceof BlurDoodle) {
					// The last entry is the cursor added on down, so it is replaced by the
					// finished mosaic or blur shape.
					doodles.remove(doodles.size()-1);
					doodles.add(currentDoodle);
					refreshSurface();
				} 
				if (currentDoodle instanceof SmoothStroke && !moved) {
					// A path whose finger never moved is swapped for the dot built alongside it in
					// startDoodle.
					doodles.remove(doodles.size()-1);
					doodles.add(dotDoodle);
					refreshSurface();
				} 
				// A point tap with no move would otherwise never be rendered.
				if (currentDoodle instanceof PointDoodle) {
					refreshSurface();
				} 
				break;
			case MotionEvent.ACTION_MOVE:
				moved = true;
				if (currentDoodle instanceof MosaicDoodle || currentDoodle instanceof BlurDoodle) {
					// The cursor and the real shape both collect every point, so the swap on
					// finger up loses nothing.
					cursorDoodle.addPoint(canvasX, canvasY);
				}
				currentDoodle.addPoint(canvasX, canvasY);
				refreshSurface();
				break;
			}
		} else {
			// Outside edit mode the text box is put in its non-edit state and the keyboard is
			// hidden on every event.
			activity.textInput.updateState(true,color);
			InputMethodManager imm =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.textInput.getWindowToken(), 0);
			// The raw action is compared, so pointer down and up for extra fingers match no case
			// here.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				touchDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only repaints with the current rectangles; srcRect itself is moved by drag,
				// called from onTouch.
				drawFrame();
				break;
			case MotionEvent.ACTION_UP:
				// Example: down at y 300 and up at y 420 add 120.
				dragOffsetY += (y - touchDownY);
				break;
			}
			
		}
		lastTouchY = y;
		
		// onTouch ignores this return value and always returns true.
		return super.onTouchEvent(event);
	}
	
	public void drawBackground(Canvas canvas){
		// The colour is drawn first so areas the bitmap does not cover show primaryColor.
		canvas.drawColor(primaryColor);
		if(backgroundBitmap != null){
			canvas.drawBitmap(backgroundBitmap, imageMatrix, paint);
		}
	}
	
	private void setBackground(Bitmap bitmap){
		// File width over bitmap width, rounded to the nearest whole number: 4000 over 1000 gives
		// 4.5, stored as 4; 1000 over 1000 gives 1.5, stored as 1.
		baseScale = (int) ((float)imageWidth / (float)bitmap.getWidth() + 0.5f);
		// The mutable copy backs the effect bitmaps and later renders.
		backgroundBitmap = bitmap.copy(Config.ARGB_8888, true);
		// pixelReader reads the passed bitmap, not the copy.
		pixelReader = new BitmapPixels(bitmap);
		mosaicBitmap = createMosaic(backgroundBitmap);
		blurBitmap = createBlur(backgroundBitmap);
		
		// A bitmap of new size starts with an empty history.
		doodles.clear();
		redoDoodles.clear();
		
		// lockCanvas returns null when no surface is ready, and the draw is then skipped.
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas != null) {
			drawBackground(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Builds currentDoodle for the selected type at the touch point using the current stroke width
	 * and colour; for Mosaic and Blur it also sets the source bitmap.
	 */
	public void startDoodle(float canvasX,float canvasY) {
		//如果原来的文字为空字符串，这里就要删除掉
		if(currentDoodle instanceof TextDoodle && ((TextDoodle) currentDoodle).getText().length() <= 0){
			if(doodles.size() > 0){
				// Removed by identity: after an undo the empty text is no longer the last entry.
				doodles.remove(currentDoodle);
			}
		}
		// Only Mosaic and Blur set a new cursor, so a cursor never carries over to other shape
		// types.
		cursorDoodle = null;
		switch (shapeType) {
		case Point:
			currentDoodle = new PointDoodle(canvasX, canvasY, strokeWidth,color);
			break;
		case Path:
			// Path builds both a dot and a stroke so finger up can keep whichever fits.
			dotDoodle = new PointDoodle(canvasX, canvasY, strokeWidth,color);
			currentDoodle = new SmoothStroke(canvasX, canvasY, strokeWidth,color);
			break;
		case Line:
			currentDoodle = new LineDoodle(canvasX, canvasY, strokeWidth,color);
			break;
		case Rect:
			currentDoodle = new OutlinedRect(canvasX, canvasY, strokeWidth,color);
			break;
		case Circle:
			currentDoodle = new CircleDoodle(canvasX, canvasY, strokeWidth,color);
			break;
		case FilledRect:
			currentDoodle = new FilledRect(canvasX, canvasY, strokeWidth,color);
			break;
		case FilledCircle:
			currentDoodle = new FilledCircleDoodle(canvasX, canvasY, strokeWidth,color);
			break;
		case Mosaic:
			cursorDoodle = new Cursor(canvasX, canvasY);
			// The shape samples the display mosaic here; drawOutput swaps in the output-size
			// mosaic before drawing.
			currentDoodle = new MosaicDoodle(canvasX, canvasY, strokeWidth,color);
			((MosaicDoodle) currentDoodle).setSourceBitmap(mosaicBitmap);
			break;
		case Blur:
			cursorDoodle = new Cursor(canvasX, canvasY);
			currentDoodle = new BlurDoodle(canvasX, canvasY, strokeWidth,color);
			((BlurDoodle) currentDoodle).setSourceBitmap(blurBitmap);
			break;
		case Font:
			// Example: font size 14 with baseScale 4 gives a text size of 56.
			currentDoodle = new TextDoodle(canvasX, canvasY, strokeWidth,color);
			((TextDoodle) currentDoodle).setText("");
			((TextDoodle) currentDoodle).setTextSize((int)(fontSize*baseScale));
			break;
		case Arrow:
			currentDoodle = new ArrowDoodle(canvasX, canvasY, strokeWidth,color);
			break;
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int size) {
		// Changing font size also changes the stroke width for shapes started later, and resizes
		// text that is still being typed.
		strokeWidth = size;
		
		fontSize = size;
		if (currentDoodle instanceof TextDoodle) {
			
			((TextDoodle) currentDoodle).setTextSize((int)(size*baseScale));
		}
		refreshSurface();
	}

	public int getMosaicSize() {
		return mosaicSize;
	}

	public void setMosaicSize(int size) {
		mosaicSize = size;
		// Rebuilt from backgroundBitmap, so this needs setBitmap to have run first; later renders
		// pick the new source up in renderDisplay.
		mosaicBitmap = createMosaic(backgroundBitmap);
		refreshSurface();
	}
	
	public int getBlurRange() {
		return blurRange;
	}

	public void setBlurRange(int size) {
		blurRange = size;
		// Same rebuild as setMosaicSize, for the blur source.
		blurBitmap = createBlur(backgroundBitmap);
		refreshSurface();
	}
	
	private Bitmap createMosaic(Bitmap sourceBitmap){
		// Block size comes from mosaicSize, which getOriginalBitmap scales up for full-size
		// output.
		Bitmap mosaicBitmap = MosaicUtils.mosaic(sourceBitmap, null,mosaicSize);
		LogTag.log(TAG,"mosaicBitmap Width " + mosaicBitmap.getWidth()+" Height "+mosaicBitmap.getHeight());
		return mosaicBitmap;
	}
	
	private Bitmap createBlur(Bitmap sourceBitmap){
		// Returns null for an empty source, and callers check for that before recycling.
		if(sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0) return null;
		//先进行缩小，然后对缩小的图进行模糊，之后再放大
		Bitmap scaleBitmapSmall = BitmapUtils.scaleBitmap(sourceBitmap, 1.0f/blurRange);
		// With blurRange 8 the image is shrunk by a factor of 0.125, so a larger range spreads the
		// blur further once enlarged.
		Bitmap blurBitmapSmall = BlurUtils.blur(scaleBitmapSmall, 2, true);
		LogTag.log(TAG,"blurBitmapSmall Width " + blurBitmapSmall.getWidth()+" Height "+blurBitmapSmall.getHeight());
		// Enlarged back to the source size so the blur and the image share the same pixel grid.
		Bitmap blurBitmap = BitmapUtils.resize(blurBitmapSmall, sourceBitmap.getWidth(), sourceBitmap.getHeight());
		LogTag.log(TAG,"blurBitmap Width " + blurBitmap.getWidth()+" Height "+blurBitmap.getHeight());
		blurBitmapSmall.recycle();
		return blurBitmap;
	}
	
	/**
	 * 设置画笔颜色
	 * 
	 * @param color
	 */
	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		this.color = Color.parseColor(color);
	}
	
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 设置画笔尺寸
	 * 
	 * @param size
	 */
	public void setSize(int size) {
		// Affects only shapes started after this call.
		strokeWidth = size;
	}

	/**
	 * 设置图像绘制类型
	 * 
	 * @param shapeType
	 */
	public void setType(ShapeType shapeType) {
		// Read on the next finger down in startDoodle.
		this.shapeType = shapeType;
	}

	public enum ShapeType {
		Point, Path, Line, Rect, Circle, FilledRect, FilledCircle, Mosaic, Blur, Font, Arrow
	}

	/**
	 * 获取原始尺寸的图像，并绘制上所有涂鸦和裁剪。
	 */
	public Bitmap getOriginalBitmap() {
		// When the file is larger than the shown bitmap, the image is reloaded at file size and
		// the effect bitmaps are rebuilt to match it.
		if (baseScale != 1.0f){
			originalBitmap = ImageLoader.loadRotatedBitmap(imagePath);
			outputBitmap = originalBitmap.copy(Config.ARGB_8888, true);
			originalBitmap.recycle();
			if(outputMosaic != null){
				outputMosaic.recycle();
			}
			if(outputBlur != null){
				outputBlur.recycle();
			}
			// Effect sizes are scaled up only for this build and then restored. Example:
			// mosaicSize 16 with baseScale 4 builds with 64, then goes back to 16.
			mosaicSize *= baseScale;
			outputMosaic = createMosaic(outputBitmap);
			mosaicSize /= baseScale;
			
			blurRange *= baseScale;
			outputBlur = createBlur(outputBitmap);
			blurRange /= baseScale;
		}else{
			// At scale 1 the background itself is copied.
			outputBitmap = backgroundBitmap.copy(Config.ARGB_8888, true);
			outputMosaic = createMosaic(outputBitmap);
			outputBlur = createBlur(outputBitmap);
		}
		LogTag.log(TAG,"DoodleOutBitmap Width " + outputBitmap.getWidth()+" Height "+outputBitmap.getHeight());
		// drawOutput may replace outputBitmap with a cropped copy, and that copy is what this
		// method returns.
		Canvas bitmapCanvas = new Canvas(outputBitmap);
		drawOutput(bitmapCanvas);
		if(outputMosaic != null){
			outputMosaic.recycle();
		}
		if(outputBlur != null){
			outputBlur.recycle();
		}
		System.gc();
		return outputBitmap;
	}
	
	/*
	 * 显示的样貌
	 */
	public Bitmap getDisplayBitmap() {
		// Each call rebuilds from scratch: the previous display bitmap is recycled and a new one
		// is filled from the saved source pixels.
		if (displayBitmap != null) {
			displayBitmap.recycle();
		}
		displayBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight(), Config.ARGB_8888);
		displayBitmap.setPixels(pixelReader.getPixels(), 0, backgroundBitmap.getWidth(), 0, 0,
				backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		displayCanvas = new Canvas(displayBitmap);
		// renderDisplay may replace displayBitmap with a cropped bitmap, so the field is read
		// again after it returns.
		renderDisplay(displayCanvas);
		return displayBitmap;
	}
	
	/**
	 * 返回上次渲染的显示图像，不重新渲染
	 * @return
	 */
	public Bitmap getDisplayBitmapWithOutRender(){
		// Null before the first render and after recycleBitmaps.
		return displayBitmap;
	}
	
	public void drawOutput(Canvas outputCanvas) {
		// All shapes are drawn on the full image first and crops are applied in a second pass, so
		// a crop never cuts shapes before they are drawn.
		for (Shape doodle : doodles) {
			if(doodle instanceof CropDoodle) continue;
			if (doodle instanceof MosaicDoodle) {
				((MosaicDoodle) doodle).setSourceBitmap(outputMosaic);
			}
			if (doodle instanceof BlurDoodle) {
				((BlurDoodle) doodle).setSourceBitmap(outputBlur);
			}
			doodle.draw(outputCanvas, baseScale);
		}
		for (Shape doodle : doodles) {
			if (doodle instanceof CropDoodle) {
				Rect originalRect = ((CropDoodle)doodle).getOriginalRect();
				Rect cropRect = ((CropDoodle)doodle).getCropRect();
				// Crop rectangles were recorded on the shown bitmap and are scaled to output
				// pixels. Example: output width 4000 over an original rect width 1000 gives 4, so
				// a crop left edge of 100 becomes 400.
				float ratio = (float)outputBitmap.getWidth()/originalRect.width();
				Rect dest = new Rect(cropRect);
				dest.left*=ratio;
				dest.right*=ratio;
				dest.top *=ratio;
				dest.bottom *=ratio;
				
				// outputBitmap now refers to the cropped bitmap, and any later crop is scaled
				// against its width.
				outputBitmap = BitmapUtils.crop(outputBitmap, dest);
			} 
		}
		outputCanvas.drawBitmap(outputBitmap, 0, 0, paint);
	}

	public void renderDisplay(Canvas displayCanvas) {
		for (Shape doodle : doodles) {
			if(doodle instanceof CropDoodle) continue;
			if (doodle instanceof MosaicDoodle) {
				((MosaicDoodle) doodle).setSourceBitmap(mosaicBitmap);
			}
			if (doodle instanceof BlurDoodle) {
				((BlurDoodle) doodle).setSourceBitmap(blurBitmap);
			}
			doodle.draw(displayCanvas, 1.0f);
		}
		// 提前把offset重置
		offsetX = 0;
		offsetY = 0;
		// Crops apply in list order, each cutting the result of the one before, and their left and
		// top edges add up. Example: crops at left 100 and then left 50 give offsetX 150.
		for (Shape doodle : doodles) {
			if (doodle instanceof CropDoodle) {
				displayBitmap = BitmapUtils.crop(displayBitmap, ((CropDoodle)doodle)
						.getCropRect());
				bitmapHeight = ((CropDoodle)doodle).getCropRect().height();
				bitmapWidth = ((CropDoodle)doodle).getCropRect().width(); 
				
				focusX = bitmapWidth/2;
				focusY = bitmapHeight/2;
				
				offsetX += ((CropDoodle)doodle).getCropRect().left;
				offsetY += ((CropDoodle)doodle).getCropRect().top;
				
				// The view is refitted to the cropped size with the zoom left as it is.
				computeLayout();
				clampRect();
			} 
		}

	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;

		
		// Only the image bounds are read here; the pixels are loaded later in getOriginalBitmap.
		BitmapFactory.Options options = ImageLoader.readBounds(imagePath);
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
		int angle = BitmapUtils.getExifRotation(imagePath);
		if(angle == 90 || angle == 270){
			imageWidth = options.outHeight;
			imageHeight = options.outWidth;
		}
	}

	public void setEditModeEnabled(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean hasDoodles() {
		// False before surfaceCreated has built the list.
		return doodles != null && doodles.size() > 0;
	}

	public boolean undo() {
		boolean shouldInvalidateSurface = false;
		if (doodles != null && doodles.size() > 0) {
			// The last entry goes onto the redo stack, so repeated undo and redo calls act as a
			// stack.
			Shape doodle = doodles.get(doodles.size() - 1);
			redoDoodles.add(doodle);
			doodles.remove(doodles.size() - 1);
			// Undoing a crop restores the pre-crop size and re-centres at zoom 1; refreshSurface
			// then replays any crops still in the list.
			if(doodle instanceof CropDoodle){
				bitmapHeight = ((CropDoodle)doodle).getOriginalRect().height();
				bitmapWidth = ((CropDoodle)doodle).getOriginalRect().width();
				zoom = 1.0f;
				focusX = bitmapWidth / 2;
				focusY = bitmapHeight / 2;
				computeLayout();
				clampRect();
			}
			refreshSurface();
			// Returns true only when an entry was moved.
			shouldInvalidateSurface = true;
		}
		return shouldInvalidateSurface;

	}

	public boolean redo() {
		boolean shouldInvalidateSurface = false;
		if (redoDoodles != null && redoDoodles.size() > 0) {
			Shape doodle = redoDoodles.get(redoDoodles.size() - 1);
			redoDoodles.remove(redoDoodles.size() - 1);
			doodles.add(doodle);
			// The pre-crop size is set first, and renderDisplay then applies the redone crop again
			// and sets its size.
			if(doodle instanceof CropDoodle){
				bitmapHeight = ((CropDoodle)doodle).getOriginalRect().height();
				bitmapWidth = ((CropDoodle)doodle).getOriginalRect().width();
				zoom = 1.0f;
				focusX = bitmapWidth / 2;
				focusY = bitmapHeight / 2;
				computeLayout();
				clampRect();
			}
			refreshSurface();
			shouldInvalidateSurface = true;
		}
		return shouldInvalidateSurface;
	}

	public void recycleBitmaps() {
		// Each bitmap is recycled and nulled; setBitmap must run again before the next render.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (mosaicBitmap != null) {
			mosaicBitmap.recycle();
			mosaicBitmap = null;
		}
		if (blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if (outputMosaic != null) {
			outputMosaic.recycle();
			outputMosaic = null;
		}
		if (outputBlur != null) {
			outputBlur.recycle();
			outputBlur = null;
		}
		if (outputBitmap != null) {
			outputBitmap.recycle();
			outputBitmap = null;
		}
		if (displayBitmap != null) {
			displayBitmap.recycle();
			displayBitmap = null;
		}
	}

	/**
	 * zoom is kept between 0.8 and maxZoom by pinchZoom and computeLayout.
	 */
	private float zoom = 1.0f;
	private float maxZoom = 4.0f;
	/**
	 * srcRect is the area of the shown bitmap that is visible, and destRect is where it lands on
	 * the surface.
	 */
	private Rect srcRect = new Rect();
	private Rect destRect = new Rect();

	private int primaryColor;

	private void resetView() {
		// Resets to zoom 1 centred on the bitmap; unlike undo, redo and crops, no clampRect
		// follows.
		zoom = 1.0f;
        focusX = bitmapWidth / 2;
        focusY = bitmapHeight / 2;
        computeLayout();
	}
	
	/**
	 * Slides srcRect back inside the bitmap without resizing it, moving the focus with it.
	 * Example: bitmap width 1000, srcRect width 500 and focusX 100 give focusX 250 with left 0 and
	 * right 500.
	 */
	private void clampRect() {
		int srcRectWidth = srcRect.right - srcRect.left;
		int srcRectHeight = srcRect.bottom - srcRect.top;
		// Below zoom 1 the rectangle is larger than the bitmap and is left as computed.
		if (zoom < 1.0f) {
			return;
		}
		if (focusX - srcRectWidth / 2 < 0) {
			focusX = srcRectWidth / 2;
			srcRect.left = 0;
			srcRect.right = srcRectWidth;
		} else if (focusX + srcRectWidth / 2 >= bitmapWidth) {
			focusX = bitmapWidth - srcRectWidth / 2;
			srcRect.right = bitmapWidth;
			srcRect.left = srcRect.right - srcRectWidth;
		} else {
			srcRect.left = focusX - srcRectWidth / 2;
			srcRect.right = srcRect.left + srcRectWidth;
		}
		if (focusY - srcRectHeight / 2 < 0) {
			focusY = srcRectHeight / 2;
			srcRect.top = 0;
			srcRect.bottom = srcRectHeight;
		} else if (focusY + srcRectHeight / 2 >= bitmapHeight) {
			focusY = bitmapHeight - srcRectHeight / 2;
			srcRect.bottom = bitmapHeight;
			srcRect.top = srcRect.bottom - srcRectHeight;
		} else {
			srcRect.top = focusY - srcRectHeight / 2;
			srcRect.bottom = srcRect.top + srcRectHeight;
		}
	}
	private void computeLayout() {
        // Fits the bitmap in the view keeping its aspect ratio. Example: a 1000x500 bitmap in a
        // 1080x1920 view is wider in ratio, so it draws at 1080x540.
        float bitmapAspectRatio = bitmapWidth * 1.0f / bitmapHeight;
        float viewAspectRatio = viewWidth * 1.0f / viewHeight;
        int drawWidth, drawHeight;
        // 根据宽或者高比较
        if (bitmapAspectRatio < viewAspectRatio) {
            drawHeight = viewHeight;
            drawWidth = (int) (drawHeight * bitmapAspectRatio);
        } else {
            drawWidth = viewWidth;
            drawHeight = (int) (drawWidth / bitmapAspectRatio);
        }
        // Zoom enlarges the drawn area up to the view size; a zoom of 0.8 or less is set to
        // exactly 0.8 and the size stays unzoomed.
        if (zoom > 0.8f) {
            drawWidth = Math.min(viewWidth, (int) (drawWidth * zoom));
            drawHeight = Math.min(viewHeight, (int) (drawHeight * zoom));
        } else {
            zoom = 0.8f;
        }
        destRect.left = (viewWidth - drawWidth) / 2;
        destRect.top = (viewHeight - drawHeight) / 2;
        destRect.right = destRect.left + drawWidth;
        destRect.bottom = destRect.top + drawHeight;

        float destWidthHeight = drawWidth * 1.0f / drawHeight;
        int srcWidth, srcHeight;
        // The visible source area has the drawn area's shape. Example: at zoom 2 the 1000x500
        // bitmap draws at 1080x1080, so srcWidth is 1000 / 2 = 500 and srcHeight is 500.
        if (destWidthHeight > bitmapAspectRatio) {
            srcHeight = (int) (bitmapHeight / zoom);
            srcWidth = (int) (srcHeight * destWidthHeight);
        } else {
            srcWidth = (int) (bitmapWidth / zoom);
            srcHeight = (int) (srcWidth / destWidthHeight);
        }

        // Centred on the focus and possibly reaching outside the bitmap; callers run clampRect
        // afterwards, except resetView.
        srcRect.left = focusX - srcWidth / 2;
        srcRect.top = focusY - srcHeight / 2;
        srcRect.right = srcRect.left + srcWidth;
        srcRect.bottom = srcRect.top + srcHeight;
    }
	public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
	public void setBitmap(Bitmap bitmap){
		// A null bitmap is ignored.
		if (bitmap == null) {
			return;
		}
		
		synchronized (DoodleSurfaceView.class) {
			 // Only a change of size resets the view and rebuilds the background, effect bitmaps
			 // and history; a bitmap of the same size is not copied and only a refresh happens.
			 if (bitmapHeight != bitmap.getHeight() || bitmapWidth != bitmap.getWidth()) {
				 bitmapHeight = bitmap.getHeight();
				 bitmapWidth = bitmap.getWidth();
				 resetView();
				 setBackground(bitmap);
			 }
			 refreshSurface();
		}
	}
	/**
	 *重新渲染显示图像并刷新surface
	 */
	final void refreshSurface(){
		// Full re-render of every shape and crop, then one copy of the visible area to the
		// surface.
		synchronized (DoodleSurfaceView.class) {
			getDisplayBitmap();
			Canvas canvas = getHolder().lockCanvas();
			if(canvas != null && displayBitmap != null){
				canvas.drawColor(primaryColor);
				canvas.drawBitmap(displayBitmap, srcRect, destRect, bitmapPaint);
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 *不重新渲染，用当前显示图像刷新surface，主要针对拖动、放大、缩小
	 */
	private void drawFrame(){
		// Copies the last rendered bitmap to the surface without re-rendering, which keeps panning
		// and zooming cheap.
		synchronized (DoodleSurfaceView.class) {
			 Canvas canvas = getHolder().lockCanvas();
	            if (canvas != null && displayBitmap != null) {
	                canvas.drawColor(primaryColor);
	                canvas.drawBitmap(displayBitmap, srcRect, destRect, bitmapPaint);
	                getHolder().unlockCanvasAndPost(canvas);
	            }
		}
	}
	protected void drag(MotionEvent event) {
        synchronized (DoodleSurfaceView.class) {
        	PointF touchPoint = new PointF();
        	touchPoint.set(event.getX(), event.getY());
        	  // 移动多少像素
            int dx = (int) (touchPoint.x) - (int) (lastTouchPoint.x);
            int dy = (int) (touchPoint.y) - (int) (lastTouchPoint.y);
            // 按当前缩放比例换算
            dx = (int) (dx / getCurrentScale());
            dy = (int) (dy / getCurrentScale());
            // 记录本次触点
            lastTouchPoint = touchPoint;

            if (zoom > 1) {
                // 根据当前拖动位置计算下一屏的焦距位置
                focusX -= dx;
                // Moving the focus against the finger makes the image follow the finger.
                focusY -= dy;
            } else {
                // At zoom 1 or below the image stays centred.
                focusX = bitmapWidth / 2;
                focusY = bitmapHeight / 2;
            }
            clampRect();
            drawFrame();
        }
    }
	protected void pinchZoom(MotionEvent event) {
        synchronized (DoodleSurfaceView.class) {
            // 获得x,y轴手指的距离，然后使用勾股定理
           float newPinchDistance = pinchDistance(event);
           // Example: the distance grows from 200 to 300, so zoom 1 becomes 1.5.
           float scale = newPinchDistance / lastPinchDistance;
            lastPinchDistance = newPinchDistance;
            // 计算缩放比例
            zoom *= scale;
            zoom = Math.max(0.8f, Math.min(zoom, maxZoom));
            computeLayout();
            clampRect();
            drawFrame();
        }
    }

	public float getCurrentScale() {
        // Same bounds as pinchZoom, so the value used by drag matches the zoom in use.
        return Math.max(Math.min(zoom, maxZoom), 0.8f);
    }
	
	/**
	 * touchMode is 0 when neither drag nor zoom is active.
	 */
	private static final int MODE_DRAG = 1;

    private static final int MODE_ZOOM = 2;

    private int touchMode = 0;
    /**
     * Set on finger down and on every drag step, so drag always works from the last position.
     */
    private PointF lastTouchPoint = new PointF();

    private float lastPinchDistance = 0.0f;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs drawing and text handling first, then applies pan or zoom to the same event; the
		// masked action lets extra fingers be seen here.
		onTouchEvent(event);
		switch (event.getAction()& MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN:
			//编辑模式下不进行拖动
			lastTouchPoint.set(event.getX(), event.getY());
			touchMode = MODE_DRAG;
			// In edit mode a single finger draws instead of panning.
			if(editMode){
				touchMode = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 两指距离超过10像素才进入缩放模式
			 float distance = pinchDistance(event);
			// Needs more than 10 pixels between two fingers, which also keeps lastPinchDistance
			// from being near zero in pinchZoom.
			if (distance > 10.0f) {
				touchMode = MODE_ZOOM;
				lastPinchDistance = distance;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that gains a second finger closer than 10 pixels keeps dragging.
			if (touchMode == MODE_DRAG) {
				//拖动
				drag(event);
			} else if (event.getPointerCount() != 1){
				//放大
				if(!editMode){
					// Pinch zoom is disabled while editing.
					pinchZoom(event);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			break;
		}
		return true;
	}
	
	private float pinchDistance(MotionEvent event) {
		// Uses only the first two pointers; the caller must make sure a second pointer exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void addCrop(Rect src,Rect dest){
		// The crop takes effect through renderDisplay on this refresh and can be undone like any
		// shape.
		CropDoodle cropDoodle = new CropDoodle(src,dest);
		doodles.add(cropDoodle);
		refreshSurface();
	}
}
