/*
 * Holds a source bitmap and its on-screen placement, and lets a view crop, zoom, rotate and paint
 * masking shapes over it. setViewSize first fits the bitmap into the view; after that, imageRect
 * (the bitmap's on-screen bounds) and cropRect (the crop frame) stay in view coordinates, and
 * zooming and the recover methods move them. Each added shape gets a matrix that maps view points
 * to bitmap pixels, so it keeps its place on the picture as the image zooms. Shapes move between a
 * pending overlay list, an applied list and a redo list for each. computeMosaic finds regions on a
 * one-third-size copy of the source, and findMosaicForTouch hit-tests them. The shared matrix
 * field is reset at the start of each use, so it carries no state from one call to the next.
 */
package ui.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.imageproc.BitmapProcessor;
import app.shape.FilledRect;
import app.shape.FilledRectAlt;
import app.shape.InkStroke;
import app.shape.Shape;
import app.shape.SmoothStroke;

import clip.ClipHelper;
import clip.MaskPickerHelper;

import effects.BitmapEffects;
import effects.BitmapResizer;

import geometry.BitmapScale;
import imageeditor.geometry.ImageLog;
import imageeditor.geometry.RectFit;

import edit.EditMode;

/**
 * Call initialize before setBitmap, because initialize replaces source. Call setViewSize once the
 * view has a size, because layout and getScale read imageRect.
 */
public final class ImageCropper {

    /**
     * getScale divides by this bitmap's width, so it must be non-null with a positive width
     * whenever scale-dependent methods run.
     */
    private Bitmap source;
    /**
     * Low-resolution copy of source built by createThumbnail; drawApplied shows it inside
     * FilledRectAlt and InkStroke shapes.
     */
    private Bitmap thumbnail;
    /**
     * Pixelated copy of source built by createOverlay; drawApplied shows it inside FilledRect and
     * SmoothStroke shapes.
     */
    private Bitmap overlay;
    /**
     * Source with the detected regions drawn on it by computeMosaic; drawMosaic renders it.
     */
    private Bitmap mosaic;
    private float rotation;
    /**
     * Rotation snapped by commitRotation or restored by playback; the recover methods use it as
     * the settled rotation, while rotation holds the live one.
     */
    private float angle;
    /**
     * False until a non-empty layout succeeds; while false, setViewSize refits the whole image
     * instead of only recentring it.
     */
    private boolean laidOut;
    private final Matrix matrix = new Matrix();
    private EditMode mode = EditMode.NONE;
    private int thumbnailSize = 32;
    private int mosaicSize = 8;
    /**
     * Source bitmap bounds in view coordinates; its width divided by the source pixel width is the
     * current scale.
     */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final RectF clipBounds = new RectF();
    private final RectF viewRect = new RectF();
    private final ClipHelper clipHelper = new ClipHelper();
    private boolean showShade = true;
    /**
     * Crop frame in source pixel coordinates, saved by prepareClip so playback can rebuild
     * cropRect at whatever zoom holds later.
     */
    private final RectF savedRect = new RectF();
    private final Path clipPath = new Path();
    private Paint shadePaint;
    private float baseRotation;
    /**
     * Fields initialise in declaration order and mode is already NONE here, so this starts false.
     */
    private boolean clipMode = (mode == EditMode.CLIP);
    /**
     * Shapes applied to the image (applied) and shapes undone from it (undone) form an undo/redo
     * pair; a new applied shape clears the undone list.
     */
    private final List<Shape> appliedOps = new ArrayList<>();
    private final List<Shape> undoneOps = new ArrayList<>();
    private final List<Shape> overlays = new ArrayList<>();
    private final List<Shape> removedOverlays = new ArrayList<>();
    /**
     * Set by playback and cleared by the next endRecover outside CLIP mode, which passes it to
     * clampToWindowForced.
     */
    private boolean recovering;
    /**
     * Region bounds in full-size source pixels; computeMosaic fills this list once.
     */
    private final List<Rect> mosaicRects = new LinkedList<>();
    private boolean gestureActive;
    /**
     * The clip-frame anchor grabbed in startCapture; prepareRecover only moves the frame while
     * this is set.
     */
    private MaskPickerHelper.MaskBound pendingMaskBound;
    private Paint bitmapPaint;
    private ScaleListener scaleListener;

    public interface ScaleListener {
        void onScale(float target, Matrix matrix, float postPivotX, float postPivotY);
    }

    public Shape getLastOverlay() {
        // Returns null for an empty list, so the helper below only ever gets a non-empty list.
        if (overlays.isEmpty()) return null;
        return (Shape) l2.g_2.j(overlays);
    }

    public Shape getLastRemovedOverlay() {
        if (removedOverlays.isEmpty()) return null;
        return (Shape) l2.g_2.j(removedOverlays);
    }

    public EditMode getEditMode() {
        return mode;
    }

    public void setEditMode(final EditMode editMode) {
        mode = editMode;
    }

    /**
     * Opens an offscreen layer bounded by imageRect and draws the shape into it, mapped from
     * bitmap pixels back to the current view. The inner save/restore undoes only the transforms.
     * The layer stays open, and the returned save count must go to drawThumbnail or drawOverlay,
     * which composite into it and close it.
     */
    private int drawOperation(Canvas canvas, Shape shape) {
        int count;
        // The overload without save flags is only used from API 21 up; older versions get the
        // flagged overload.
        if (Build.VERSION.SDK_INT >= 21) {
            count = canvas.saveLayer(imageRect, new Paint());
        } else {
            count = canvas.saveLayer(imageRect, new Paint(), Canvas.ALL_SAVE_FLAG);
        }
        canvas.save();
        canvas.translate(imageRect.left, imageRect.top);

        canvas.scale(getScale(), getScale());
        canvas.concat(shape.getMatrix());
        shape.draw(canvas);
        canvas.restore();
        return count;
    }

    private void drawShape(Canvas canvas, Shape shape) {
        canvas.save();
        canvas.translate(imageRect.left, imageRect.top);
        canvas.scale(getScale(), getScale());
        canvas.concat(shape.getMatrix());
        shape.draw(canvas);
        canvas.restore();
    }

    /**
     * 将缩略图绘制到镂空图形上
     */
    private void drawThumbnail(Canvas canvas, int count) {
        if (thumbnail != null) {
            canvas.drawBitmap(thumbnail, null, imageRect, bitmapPaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * 将马赛克效果图，绘制到镂空图形上
     */
    private void drawOverlay(Canvas canvas, int count) {
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, imageRect, bitmapPaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Resets both rects to the bitmap's pixel size, then fits them to the view. With a zero-size
     * bitmap it returns before setting laidOut, so a later setViewSize tries again.
     */
    private void initBounds(float width, float height) {
        if (source != null) {
            float bitmapWidth = source.getWidth() * 1.0f;
            float bitmapHeight = source.getHeight() * 1.0f;
            imageRect.set(0, 0, bitmapWidth, bitmapHeight);
            cropRect.set(imageRect);
            clipHelper.setViewSize(width, height);
            if (cropRect.isEmpty()) {
                return;
            }
            fitFrameToView();
            laidOut = true;
            applyClip();
        }
    }

    private void fitFrameToView() {
        if (cropRect.isEmpty()) {
            return;
        }
        // Scale that fits the frame inside the view. For example, a 2000x1000 bitmap in a
        // 1080x1920 view gets min(0.54, 1.92) = 0.54.
        float scale = Math.min(viewRect.width() / cropRect.width(), viewRect.height() / cropRect.height());
        matrix.setScale(scale, scale, cropRect.centerX(), cropRect.centerY());
        // Moves the scaled frame's centre onto the view centre. In the example, imageRect becomes
        // 1080x540 with left 0 and top 960 - 270 = 690.
        matrix.postTranslate(viewRect.centerX() - cropRect.centerX(), viewRect.centerY() - cropRect.centerY());
        matrix.mapRect(imageRect);
        matrix.mapRect(cropRect);
    }

    private void applyClip() {
        if (mode == EditMode.CLIP) {
            clipHelper.resetFrame(cropRect, angle);
        }
    }

    /**
     * Keeps the bounding box of each point list unless either side is too small relative to the
     * view. With viewWidth 1080, a box at one-third scale is skipped when width * 3 / 1080 <=
     * 0.01, that is when it is 3 px wide or less.
     */
    private void collectRects(final List<? extends List<? extends Point>> lists,
                              final List<Rect> rects, final float viewWidth, final float viewHeight) {
        double areaThresholdRatio = 0.01;
        for (List<? extends Point> list : lists) {
            Rect boundingRect = BitmapProcessor.INSTANCE.boundingRect(list);
            if ((boundingRect.width() * 3) / viewWidth <= areaThresholdRatio ||
                    (boundingRect.height() * 3) / viewHeight <= areaThresholdRatio) {
                continue;
            }
            // 工程中检测蒙版区域是图片缩小3倍处理，这里需要乘以3，还原到原图的矩形，才可以正确绘制
            int t = 3;
            rects.add(new Rect(boundingRect.left * t, boundingRect.top * t,
                    boundingRect.right * t, boundingRect.bottom * t));
        }
    }

    /**
     * Runs on a one-third-size copy of source. This pipeline adds green filtering and grayscale
     * conversion before the binarize, mask and median steps of detectRegionsCoarse.
     */
    private void detectRegionsFine(final List<List<Point>> lists) {
        Bitmap bitmap = BitmapScale.scale(source, 1 / 3F);
        BitmapProcessor fp = BitmapProcessor.INSTANCE;
        bitmap = fp.filterGreenPixels(bitmap);
        bitmap = fp.toGrayscale(bitmap);
        bitmap = fp.binarize(bitmap);
        bitmap = fp.applyMaskFilter(bitmap);
        bitmap = fp.medianFilter(bitmap);
        fp.labelTextAreas(bitmap, lists);
        System.gc();
    }

    private void detectRegionsCoarse(final List<List<Point>> lists) {
        Bitmap bitmap = BitmapScale.scale(source, 1 / 3F);
        BitmapProcessor cp = BitmapProcessor.INSTANCE;
        bitmap = cp.binarize(bitmap);
        bitmap = cp.applyMaskFilter(bitmap);
        bitmap = cp.medianFilter(bitmap);
        cp.labelTextAreas(bitmap, lists);
        System.gc();
    }

    /**
     * Orders rects by area, smaller first. Each area is an int product, so it must fit in an int.
     */
    private static int compareRectArea(Rect rectA, Rect rectB) {
        return rectA.width() * rectA.height() - rectB.width() * rectB.height();
    }

    /**
     * Builds a pixelated copy by shrinking and scaling back up. With mosaicSize 8, an 800x600
     * bitmap becomes 100x75, has the effect applied, and returns at 800x600 in blocks of about 8
     * px. Returns null for a zero-size bitmap.
     */
    private Bitmap createOverlay(Bitmap bitmap) {
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        float scaling = 1f / mosaicSize;
        Bitmap scaledBitmap = BitmapScale.scale(bitmap, scaling);
        scaledBitmap = BitmapEffects.apply(scaledBitmap, (int) 2, true);
        Bitmap resultContainer = BitmapScale.scaleToSize(scaledBitmap, bitmap.getWidth(), bitmap.getHeight());
        // The shrunken copy is no longer needed once the scaled-back copy exists, so it is
        // recycled here.
        scaledBitmap.recycle();
        return resultContainer;
    }

    private void setClipMode(final boolean enabled) {
        if (enabled != clipMode) {
            clipMode = enabled;
        }
    }

    public boolean isClipMode() {
        return clipMode;
    }

    private Bitmap createThumbnail(Bitmap bitmap) {
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        return BitmapResizer.resize(bitmap, null, thumbnailSize);
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    /**
     * Rebuilds the thumbnail at once; with no source it is cleared.
     */
    public void setThumbnailSize(final int size) {
        thumbnailSize = size;
        thumbnail = source != null ? createThumbnail(source) : null;
    }

    public int getMosaicSize() {
        return mosaicSize;
    }

    public void setMosaicSize(final int size) {
        mosaicSize = size;
        overlay = source != null ? createOverlay(source) : null;
    }

    /**
     * A zero width or height is ignored. The first call fits the image. Later calls only shift
     * both rects so the crop frame's centre follows the new view centre, keeping the zoom. For
     * example, a centre of (540,960) moves by (+420,-420) in a 1920x1080 view.
     */
    public void setViewSize(final float width, final float height) {
        if (width == 0 || height == 0) {
            return;
        }
        viewRect.set(0, 0, width, height);
        if (!laidOut) {
            initBounds(width, height);
        } else {
            matrix.setTranslate(viewRect.centerX() - cropRect.centerX(), viewRect.centerY() - cropRect.centerY());
            matrix.mapRect(imageRect);
            matrix.mapRect(cropRect);
        }
        clipHelper.setViewSize(width, height);
    }

    /**
     * Clears laidOut so setViewSize refits the image from its pixel size. If viewRect was never
     * set, its zero size makes setViewSize return without doing anything.
     */
    public void resetLayout() {
        laidOut = false;
        setViewSize(viewRect.width(), viewRect.height());
        if (mode == EditMode.CLIP) {
            clipHelper.resetFrame(cropRect, angle);
        }
    }

    public float getThreshold() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return source;
    }

    /**
     * Null or recycled bitmaps are ignored. Layout is not redone here, so imageRect keeps its
     * current bounds until resetLayout.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            source = bitmap;
            thumbnail = createThumbnail(bitmap);
            overlay = createOverlay(bitmap);
        }
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * View pixels per source pixel. For example, 1080 / 2000 = 0.54 after the fit above.
     */
    public float getScale() {
        return imageRect.width() * 1.0f / source.getWidth();
    }

    public void setClipEnabled(final boolean enabled) {
        clipHelper.setClipEnabled(enabled);
    }

    /**
     * Gives source a 1x1 bitmap so getScale has a non-null bitmap before setBitmap runs. WINDING
     * fill lets drawShade's opposite-direction rects cut a hole.
     */
    public void initialize() {
        source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        clipPath.setFillType(Path.FillType.WINDING);
        setBitmapPaint();
    }

    private void setBitmapPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Filtering off keeps the enlarged thumbnail's pixels hard-edged, and SRC_IN confines
            // bitmap draws to pixels already present in the layer.
            bitmapPaint.setFilterBitmap(false);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Moves the newest applied shape onto the undone list. Returns false when nothing is applied.
     */
    public boolean undo() {
        if (!appliedOps.isEmpty()) {
            undoneOps.add(appliedOps.get(appliedOps.size() - 1));
            appliedOps.remove(appliedOps.size() - 1);
            return true;
        }
        return false;
    }

    public boolean redo() {
        if (!undoneOps.isEmpty()) {
            appliedOps.add(undoneOps.get(undoneOps.size() - 1));
            undoneOps.remove(undoneOps.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Works like undo, but on the pending overlay list and its own removed list.
     */
    public boolean undoOverlay() {
        if (!overlays.isEmpty()) {
            removedOverlays.add(overlays.get(overlays.size() - 1));
            overlays.remove(overlays.size() - 1);
            return true;
        }
        return false;
    }

    public boolean redoOverlay() {
        if (!removedOverlays.isEmpty()) {
            overlays.add(removedOverlays.get(removedOverlays.size() - 1));
            removedOverlays.remove(removedOverlays.size() - 1);
            return true;
        }
        return false;
    }

    public void applyOverlays() {
        // isOverlaysDrawable is true when no overlay is pending, so an empty list changes nothing
        // here.
        if (isOverlaysDrawable()) {
            return;
        }
        // Overlays move to the applied list in order; the undone list is cleared, as a new edit
        // ends the redo history.
        appliedOps.addAll(overlays);
        undoneOps.clear();
        overlays.clear();
    }

    public void clearOverlays() {
        if (isOverlaysDrawable()) {
            return;
        }
        overlays.clear();
    }

    /**
     * The factor is an absolute scale. From 0.54, a target of 1.08 gives scaleBy a relative factor
     * of 2.
     */
    public void zoomTo(final float factor, float focusX, float focusY) {
        float currentScale = getScale();
        float deltaScale = factor / currentScale;
        scaleBy(deltaScale, focusX, focusY);
    }

    public void scaleBy(final float factor, float focusX, float focusY) {
        ImageLog.INSTANCE.log("ECImage", "factor : " + factor + " focusX : " + focusX + " focusY : " + focusY);
        if (factor == 1f) {
            return;
        }
        // When the crop frame is 10000 px or more on its long side, or 500 px or less on its short
        // side, the factor moves halfway toward 1. For example, 2 becomes 1.5 and 0.5 becomes
        // 0.75.
        float appliedScale = factor;
        // 裁剪框过大或过小时减半缩放幅度
        if (Math.max(cropRect.width(), cropRect.height()) >= 10000
                || Math.min(cropRect.width(), cropRect.height()) <= 500) {
            appliedScale += (1 - factor) / 2;
        }
        // Scales both rects about the focus point, so that point stays fixed on screen.
        matrix.setScale(appliedScale, appliedScale, focusX, focusY);
        matrix.mapRect(imageRect);
        matrix.mapRect(cropRect);
        // The listener gets the shared matrix field, which later calls on this class overwrite.
        final ScaleListener listener = scaleListener;
        if (listener != null) {
            listener.onScale(appliedScale, matrix, focusX, focusY);
        }
    }

    public void zoomToCenter(final float factor) {
        zoomTo(factor, cropRect.centerX(), cropRect.centerY());
    }

    /**
     * The matrix maps view coordinates, shifted by the offset, into source pixels: subtract the
     * imageRect origin, then divide by the scale. With imageRect at (0,690) and scale 0.54, view
     * point (540,960) maps to (1000,500).
     */
    public void addOverlay(Shape shape, float offsetX, float offsetY) {
        if (shape == null) {
            return;
        }
        Matrix matrix = new Matrix();
        float invScale = 1 / getScale();
        matrix.setTranslate(offsetX, offsetY);
        matrix.postRotate(0, cropRect.centerX(), cropRect.centerY());
        matrix.postTranslate(-imageRect.left, -imageRect.top);
        matrix.postScale(invScale, invScale);
        shape.setMatrix(matrix);
        overlays.add(shape);
    }

    /**
     * Uses the same view-to-source mapping as addOverlay, but the shape goes straight to the
     * applied list and ends the redo history.
     */
    public void addOperation(Shape shape, float offsetX, float offsetY) {
        if (shape == null) {
            return;
        }
        Matrix matrix = new Matrix();
        float invScale = 1 / getScale();
        matrix.setTranslate(offsetX, offsetY);
        matrix.postRotate(0, cropRect.centerX(), cropRect.centerY());
        matrix.postTranslate(-imageRect.left, -imageRect.top);
        matrix.postScale(invScale, invScale);
        shape.setMatrix(matrix);
        appliedOps.add(shape);
        undoneOps.clear();
    }

    public boolean isLocked() {
        return clipHelper.isLocked();
    }

    public boolean hasClip() {
        return clipHelper.isClipping();
    }

    /**
     * Dividing by the inverse scale multiplies by the scale; casting to int truncates. Source
     * point (1000,500) returns as (540,960) in the example layout.
     */
    public Point toViewPoint(final Point sourcePoint) {
        float inverseScale = 1 / getScale();
        float sourceX = sourcePoint.x;
        float sourceY = sourcePoint.y;
        return new Point((int) (sourceX / inverseScale + imageRect.left), (int) (sourceY / inverseScale + imageRect.top));
    }

    /**
     * Inverse of toViewPoint, truncating toward zero. For example, (540,960) becomes (1000,500).
     */
    public Point toSourcePoint(final Point viewPoint) {
        float currentScale = 1 / getScale();
        float borderLeft = viewPoint.x - imageRect.left;
        float borderTop = viewPoint.y - imageRect.top;
        return new Point((int) (borderLeft * currentScale), (int) (borderTop * currentScale));
    }

    /**
     * Runs only once; after regions exist, later calls return early. The width and height give the
     * size against which small regions are filtered out.
     */
    public void computeMosaic(float width, float height) {
        if (!mosaicRects.isEmpty()) {
            return;
        }
        // 用两种流程检测文字区域，保留检测到更多区域的结果
        List<List<Point>> coarseRects = new LinkedList<>();
        List<List<Point>> fineRects = new LinkedList<>();
        detectRegionsCoarse(coarseRects);
        detectRegionsFine(fineRects);
        List<Rect> coarseRegions = new LinkedList<>();
        collectRects(coarseRects, coarseRegions, width, height);
        List<Rect> fineRegions = new LinkedList<>();
        collectRects(fineRects, fineRegions, width, height);
        mosaicRects.clear();
        // Ties keep the coarse result.
        if (fineRegions.size() > coarseRegions.size()) {
            mosaicRects.addAll(fineRegions);
        } else {
            mosaicRects.addAll(coarseRegions);
        }
        l2.g_2.h(mosaicRects, ImageCropper::compareRectArea);
        // Throws NullPointerException if source is null.
        Objects.requireNonNull(source);
        mosaic = BitmapProcessor.INSTANCE.drawRects(source, mosaicRects);
        System.gc();
    }

    public boolean isMosaicEmpty() {
        return mosaicRects.isEmpty();
    }

    /**
     * 寻找点击马赛克区域的矩形块
     *
     * @param touchX 手指按下去的位置
     * @param deltaX 相对于开始位置的X位移
     */
    public Rect findMosaicForTouch(final float touchX, final float touchY, final float deltaX, final float deltaY) {
        Point viewPoint = new Point((int) (touchX), (int) (touchY));
        Point sourcePoint = toSourcePoint(viewPoint);
        Point targetPoint = new Point((int) (sourcePoint.x + deltaX / getScale()),
                (int) (sourcePoint.y + deltaY / getScale())); // 得到原图中触点的位置坐标
        for (Rect mosaicRect : mosaicRects) {
            if (mosaicRect.contains(targetPoint.x, targetPoint.y)) {
                return mosaicRect;
            }
        }
        return null;
    }

    public void beginDrag(float originX, float originY) {
        showShade = true;
        isLocked();
        clipHelper.setFrameVisible(true);
    }

    /**
     * Hides the shade while a capture runs. In CLIP mode it records which anchor of the clip frame
     * lies under the start point.
     */
    public void startCapture(float startX, float startY) {
        showShade = false;
        if (mode == EditMode.CLIP) {
            // 准备采集矩形
            MaskPickerHelper.MaskBound maskBound = clipHelper.getAnchor(startX, startY);
            pendingMaskBound = maskBound;
        }
    }

    public void endCapture(float endX, float endY) {
        if (pendingMaskBound != null) {
            // 结束矩形的采集
            pendingMaskBound = null;
        }
    }

    public void drawClipOverlay(final Canvas canvas, final float touchX, final float touchY) {
        if (mode == EditMode.CLIP) {
            clipHelper.draw(canvas);
        }
    }

    public void startGesture(final boolean multiTouch) {
        gestureActive = true;
    }

    /**
     * In CLIP mode, resets the helper's drag and resetting flags and returns true when no gesture
     * is active. Otherwise it only leaves clip mode, and only when no gesture is active.
     */
    public boolean finishScale(final float focusX, final float focusY, final boolean multiTouch) {
        if (mode == EditMode.CLIP) {
            boolean animate = !gestureActive;
            clipHelper.setResetting(false);
            clipHelper.setClipEnabled(true);
            clipHelper.setDragging(false);
            return animate;
        } else if (clipMode && !gestureActive) {
            setClipMode(false);
        }
        return false;
    }

    public void endGesture(final boolean animate) {
        gestureActive = false;
    }

    /**
     * isAppliedMosaic is true for an empty applied list. The checks run in order, so a shape
     * matching more than one type takes the first branch. Unlisted shape types are drawn directly,
     * without a layer.
     */
    public void drawApplied(Canvas canvas) {
        if (isAppliedMosaic()) {
            return;
        }
        for (Shape shape : appliedOps) {
            if (shape instanceof FilledRectAlt) {
                int count = drawOperation(canvas, shape);
                drawThumbnail(canvas, count);
            } else if (shape instanceof FilledRect) {
                int count = drawOperation(canvas, shape);
                drawOverlay(canvas, count);
            } else if (shape instanceof InkStroke) {
                int count = drawOperation(canvas, shape);
                drawThumbnail(canvas, count);
            } else if (shape instanceof SmoothStroke) {
                int count = drawOperation(canvas, shape);
                drawOverlay(canvas, count);
            } else {
                drawShape(canvas, shape);
            }
        }
    }

    public boolean isAppliedMosaic() {
        return appliedOps.isEmpty();
    }

    /**
     * Pending overlays are drawn directly, without a layer, so they show their own paint rather
     * than a revealed bitmap.
     */
    public void drawOverlays(Canvas canvas) {
        if (isOverlaysDrawable()) {
            return;
        }
        for (Shape shape : overlays) {
            drawShape(canvas, shape);
        }
    }

    /**
     * 判断覆盖物是否不能绘制
     */
    public boolean isOverlaysDrawable() {
        return overlays.isEmpty();
    }

    /**
     * While the clip helper is clipping, drawing is clipped to the whole image; otherwise it is
     * clipped to the crop frame. The clip stays on the canvas after this returns.
     */
    public void drawSource(Canvas canvas) {
        if (hasClip()) {
            if (canvas != null) {
                canvas.clipRect(imageRect);
            }
        } else {
            if (canvas != null) {
                canvas.clipRect(cropRect);
            }
        }
        if (source != null && canvas != null) {
            canvas.drawBitmap(source, null, imageRect, null);
        }
    }

    /**
     * Uses the same clip rule as drawSource, but draws the mosaic bitmap.
     */
    public void drawMosaic(Canvas canvas) {
        if (hasClip()) {
            if (canvas != null) {
                canvas.clipRect(imageRect);
            }
        } else {
            if (canvas != null) {
                canvas.clipRect(cropRect);
            }
        }
        if (mosaic != null && canvas != null) {
            canvas.drawBitmap(mosaic, null, imageRect, null);
        }
    }

    public void initShadePaint() {
        if (shadePaint == null) {
            shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadePaint.setColor(0xCC000000);
            shadePaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Shades everything outside the crop frame: the outer rect runs clockwise and the crop rect
     * counter-clockwise, so under WINDING fill the crop area is left clear. It needs
     * initShadePaint first, which prepareClip calls.
     */
    public void drawShade(Canvas canvas) {
        if (mode == EditMode.CLIP) {
            if (!showShade) {
                return;
            }
            ImageLog.INSTANCE.log("ECImage", "onDrawShade");
            clipPath.reset();
            // Grown 2 px on each side so the shade also covers the image's edge pixels.
            clipPath.addRect(imageRect.left - 2, imageRect.top - 2, imageRect.right + 2,
                    imageRect.bottom + 2, Path.Direction.CW);
            clipPath.addRect(cropRect, Path.Direction.CCW);
            if (canvas != null) {
                canvas.drawPath(clipPath, shadePaint);
            }
        }
    }

    /**
     * Rotates the image or crop rect about the crop centre and clips to the axis-aligned bounds of
     * the result.
     */
    public void clipToRotatedBounds(final Canvas canvas) {
        matrix.setRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapRect(clipBounds, hasClip() ? imageRect : cropRect);
        if (canvas != null) {
            canvas.clipRect(clipBounds);
        }
    }

    public void commitRotation() {
        float currentRotation = getRotation();
        // Snaps toward zero to a multiple of 360. For example, 450 gives 360, -450 gives -360 and
        // 90 gives 0.
        angle = currentRotation - currentRotation % 360;
        cropRect.set(imageRect);
        clipHelper.resetFrame(cropRect, angle);
    }

    public void setCornerRadius(final float r) {
        clipHelper.setCornerRadius(r);
    }

    /**
     * Enters clip mode, records the rotation, and converts cropRect into source pixels. With left
     * 0, top 690 and scale 0.54, a crop at (0,690,1080,1230) is saved as (0,0,2000,1000).
     */
    public void prepareClip() {
        setClipMode(true);
        initShadePaint();
        baseRotation = getRotation();
        // 保存裁剪框在原图坐标系中的位置
        savedRect.set(cropRect);
        float scale = 1 / getScale();
        matrix.setTranslate(-imageRect.left, -imageRect.top);
        matrix.postScale(scale, scale);
        matrix.mapRect(savedRect);
        clipHelper.resetFrame(cropRect, angle);
    }

    /**
     * Rebuilds cropRect from savedRect at the current zoom and position and restores the rotation
     * recorded by prepareClip.
     */
    public void playback() {
        // 将保存的裁剪框还原到视图坐标系
        matrix.setScale(getScale(), getScale());
        matrix.postTranslate(imageRect.left, imageRect.top);
        matrix.mapRect(cropRect, savedRect);
        angle = baseRotation;
        recovering = true;
    }

    public Transform startRecover(final float pivotX, final float pivotY) {
        Transform result = new Transform(pivotX, pivotY, getScale(), getRotation());
        ImageLog.INSTANCE.log("ECImage", "StartRecover " + result);
        return result;
    }

    /**
     * Only acts in CLIP mode while an anchor is held. It moves that anchor, then merges into the
     * transform the correction that keeps the offset frame inside the rotated image bounds.
     * Otherwise it returns null.
     */
    public Transform prepareRecover(float pivotX, float pivotY, float deltaX, float deltaY) {
        if (mode == EditMode.CLIP) {
            clipHelper.setFrameVisible(false);
            if (pendingMaskBound != null) {
                clipHelper.moveAnchor(pendingMaskBound, deltaX, deltaY);
                RectF maskRectF = new RectF();
                matrix.setRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
                matrix.mapRect(maskRectF, imageRect);
                RectF rect = clipHelper.getOffsetFrame(pivotX, pivotY);
                Transform transform = new Transform(pivotX, pivotY, getScale(), angle);
                RectFit fit = RectFit.INSTANCE;
                Transform recovery = fit.clampFrame(rect, maskRectF, cropRect.centerX(), cropRect.centerY());
                Objects.requireNonNull(recovery);
                transform.merge(recovery);
                return transform;
            }
        }
        return null;
    }

    /**
     * Overwrites cropRect with the offset clip frame rotated back by the live rotation. The pivot
     * is moved by however far that shifted the centre.
     */
    public Transform computeRecoverState(float pivotX, float pivotY) {
        RectF maskRect = clipHelper.getOffsetFrame(pivotX, pivotY);
        matrix.setRotate(-getRotation(), cropRect.centerX(), cropRect.centerY());
        matrix.mapRect(cropRect, maskRect);
        float limitedX = pivotX + (cropRect.centerX() - maskRect.centerX());
        float limitedY = pivotY + (cropRect.centerY() - maskRect.centerY());
        return new Transform(limitedX, limitedY, getScale(), getRotation());
    }

    /**
     * In CLIP mode, a reset frame fits the target frame, a dragged frame clamps the
     * counter-rotated frame to the window, and any other frame clamps to the rotated image.
     * Outside CLIP mode, the rotated crop frame is forced into the view, with the recovering flag
     * passed along and then cleared.
     */
    public Transform endRecover(final float pivotX, final float pivotY) {
        Transform result = new Transform(pivotX, pivotY, getScale(), angle);
        if (mode == EditMode.CLIP) {
            RectF targetRect = new RectF(clipHelper.getTargetFrame());
            targetRect.offset(pivotX, pivotY);
            if (clipHelper.isFrameReset()) {
                RectF nextRect = new RectF();
                matrix.setRotate(angle, cropRect.centerX(), cropRect.centerY());
                matrix.mapRect(nextRect, cropRect);
                RectFit fit = RectFit.INSTANCE;
                Transform recovery = fit.fitFrame(targetRect, nextRect);
                Objects.requireNonNull(recovery);
                result.merge(recovery);
            } else {
                RectF nextRect = new RectF();
                if (clipHelper.isFrameDragged()) {
                    matrix.setRotate(angle - getRotation(), cropRect.centerX(), cropRect.centerY());
                    matrix.mapRect(nextRect, clipHelper.getOffsetFrame(pivotX, pivotY));
                    Transform recovery = RectFit.INSTANCE.clampToWindow(targetRect, nextRect, cropRect.centerX(),
                            cropRect.centerY());
                    Objects.requireNonNull(recovery);
                    result.merge(recovery);
                } else {
                    matrix.setRotate(angle, cropRect.centerX(), cropRect.centerY());
                    matrix.mapRect(nextRect, imageRect);
                    RectFit fit = RectFit.INSTANCE;
                    Transform recovery = fit.clampFrame(targetRect, nextRect, cropRect.centerX(), cropRect.centerY());
                    Objects.requireNonNull(recovery);
                    result.merge(recovery);
                }
            }
        } else {
            RectF frameRect = new RectF();
            matrix.setRotate(angle, cropRect.centerX(), cropRect.centerY());
            matrix.mapRect(frameRect, cropRect);
            RectF targetRect = new RectF(viewRect);
            targetRect.offset(pivotX, pivotY);
            RectFit fit = RectFit.INSTANCE;
            Transform recovery = fit.clampToWindowForced(targetRect, frameRect, recovering);
            Objects.requireNonNull(recovery);
            result.merge(recovery);
            recovering = false;
        }
        ImageLog.INSTANCE.log("ECImage", "getEndRecover " + result);
        return result;
    }

    public RectF getViewRect() {
        return viewRect;
    }

    public void setScaleListener(final ScaleListener listener) {
        scaleListener = listener;
    }
}
