/*
 * Frame view that hosts a MagnifierView and points it at whatever part of a source ECImageView the
 * frame sits over. Most setters forward to the magnifier created in createContentView, so they
 * must come after it. The base class's zoomBy and scaleRadiusBy call setFactor and setRadius.
 * onTouchEvent maps the frame's on-screen centre into image coordinates through the source view,
 * which setECImageView must supply first.
 */
package bos.consoar.libeditimage.view.frameview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bos.consoar.libeditimage.view.ECImageView;
import bos.consoar.libeditimage.view.frameview.base.ECFrameMagnifierBaseView;

import magnifier.MagnifierView;

import support.Checks;

public final class ECFrameMagnifierView extends ECFrameMagnifierBaseView
{
    public ECFrameMagnifierView(Context context)
    {
        this(context, null);
    }

    public ECFrameMagnifierView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ECFrameMagnifierView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }



        @Override
        public boolean isFixedSize()
        {
            return false;
        }
    private MagnifierView magnifierView;
    private ECImageView sourceImageView;
    /**
     * Starts red, the colour the base class's setup gives the frame stroke; setPaintColor stores a
     * new value and passes it to the magnifier.
     */
    private int paintColor = Color.RED;

    @Override
    public View createContentView(Context context)
    {
        Checks.d(context, "context");
        magnifierView = new MagnifierView(context);
        Checks.b(magnifierView);
        return magnifierView;

    }

    public final void setBaseScale(float proportion)
    {
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setBaseScale(proportion);
    }

    public final void setBitmap(Bitmap bitmap)
    {
        Checks.d(bitmap, "bitmap");
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setBitmap(bitmap);
    }

    /**
     * The base zoomBy calls this with scaleFactor times 1.5, so values arrive between 1.5 and 6.
     */
    @Override
    public void setFactor(float scale)
    {
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setFactor(scale);
    }

    @Override
    public void setLockState(boolean lock)
    {
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setLockState(lock);
    }

    public final void setFocusPoint(Point point)
    {
        Checks.d(point, "point");
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setFocusPoint(point);
    }

    /**
     * The base scaleRadiusBy calls this with radiusFactor times 160, so radii arrive between 80
     * and 400.
     */
    @Override
    public void setRadius(float radius)
    {
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setRadius(radius);
        // The radius changes the magnifier's size, so both views are marked for re-measure and a
        // layout pass is requested; onLayout then re-centres the content at its new size.
        magnifierView.forceLayout();
        forceLayout();
        requestLayout();
    }

    public final void setECImageView(ECImageView sourceImageView)
    {
        this.sourceImageView = sourceImageView;
    }

    public final void setPaintColor(int paintColor)
    {
        this.paintColor = paintColor;
        MagnifierView magnifierView = this.magnifierView;
        Checks.b(magnifierView);
        magnifierView.setPaintColor(paintColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Checks.d(event, "event");
        // The base handling runs first, and the method returns true for every action, so the frame
        // consumes the whole gesture.
        super.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            default:
                break;

            case 0: // ACTION_DOWN
            case 2: // ACTION_MOVE
                // Maps the frame's local bounds to parent coordinates by translating to the view's
                // position, then scaling about its pivot. For a 200x100 frame at (50,30) with its
                // pivot at the centre, scale 2 gives (-50,-20,350,180), whose centre stays
                // (150,80); only an off-centre pivot moves the centre.
                RectF rect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
                float pivotPointX = getX() + getPivotX();
                float pivotPointY = getY() + getPivotY();
                Matrix matrix = new Matrix();
                matrix.setTranslate(getX(), getY());
                matrix.postScale(getScale(), getScale(), pivotPointX, pivotPointY);
                matrix.mapRect(rect);
                ECImageView imageView = sourceImageView;
                Checks.b(imageView);
                Point point = new Point((int)rect.centerX(), (int)rect.centerY());
                setFocusPoint(imageView.getImage().toImagePoint(point));
                break;
        }
        return true;
    }

}
