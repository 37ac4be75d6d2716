/*
 * Base frame for a magnifier. setup gives the frame a red stroke paint and surrounds the
 * subclass's content view with four corner controls for moving, scaling, rotating and locking.
 * zoomBy and scaleRadiusBy keep cumulative factors within fixed bounds and report the results
 * through setFactor and setRadius, which are empty here, so subclasses supply the behaviour.
 * Clicking the lock button toggles lockState and its icon, and onLayout pins the controls to the
 * corners and centres the content.
 */
package bos.consoar.libeditimage.view.frameview.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import widget.CornerDragListener;
import widget.MoveAnchorListener;
import widget.RotateAnchorListener;
import widget.ScaleAnchorListener;

import res.IconRes;

public class ECFrameMagnifierBaseView extends ECFrameBaseView {
    protected float radiusFactor = 1.0f;
    protected ImageView rotateAnchor;
    protected float scaleFactor = 1.0f;
    protected Boolean lockState = false;

    protected ImageView lockButton;


    public ECFrameMagnifierBaseView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ECFrameMagnifierBaseView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void setup(Context context){
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint = p;
        p.setColor(Color.RED);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(4.0f);
        // Transparent background. The content view is added before the anchors, so the anchors
        // draw on top of it.
        setBackgroundColor(0);
        this.contentView = createContentView(context);
        addView(this.contentView, getContentLayoutParams());
        ImageView imageView = new ImageView(context);
        this.moveAnchor = imageView;
        imageView.setScaleType(ScaleType.FIT_XY);
        this.moveAnchor.setImageResource(IconRes.moveIcon);
        addView(this.moveAnchor, getAnchorLayoutParams());
        this.moveAnchor.setOnClickListener(this);
        ImageView imageView2 = new ImageView(context);
        this.scaleAnchor = imageView2;
        imageView2.setScaleType(ScaleType.FIT_XY);
        this.scaleAnchor.setImageResource(IconRes.scaleIcon);
        addView(this.scaleAnchor, getAnchorLayoutParams());
        new ScaleAnchorListener(this, this.scaleAnchor);

        ImageView imageView4 = new ImageView(context);
        this.rotateAnchor = imageView4;
        imageView4.setScaleType(ScaleType.FIT_XY);
        this.rotateAnchor.setImageResource(IconRes.rotateIcon);
        addView(this.rotateAnchor, getAnchorLayoutParams());
        this.rotateAnchor.setOnClickListener(this);
        new RotateAnchorListener(this, this.rotateAnchor);

        ImageView imageView5 = new ImageView(context);
        this.lockButton = imageView5;
        imageView5.setScaleType(ScaleType.FIT_XY);
        this.lockButton.setImageResource(IconRes.unlockedIcon);
        addView(this.lockButton, getAnchorLayoutParams());
        this.lockButton.setOnClickListener(this);
        this.moveListener = new MoveAnchorListener<>(this);
        this.cornerListener = new CornerDragListener(this);
    }


    public void zoomBy(float scale) {
        // A step is rejected, not clamped, if it would leave the range 1 to 4: from 3, a scale of
        // 1.5 gives 4.5 and is ignored, while 1.2 gives 3.6 and calls setFactor(5.4).
        if ((this.scaleFactor * scale) > 4.0f || (this.scaleFactor * scale) < 1.0f) {
            return;
        }
        this.scaleFactor *= scale;
        setFactor(this.scaleFactor * 1.5f);
    }

    public void scaleRadiusBy(float change) {
        // The same rule applies to the radius, with the range 0.5 to 2.5, and the radius sent is
        // the factor times 160: from 1.0, a change of 2 gives radius 320.
        if ((this.radiusFactor * change) > 2.5f || (this.radiusFactor * change) < 0.5f) {
            return;
        }
        this.radiusFactor *= change;
        setRadius(this.radiusFactor * 160.0f);
    }

    public void setFactor(float factor) {}

    public void setRadius(float radius) {}

    public void setLockState(boolean locked) {}

    /**
     * Returns null here; setup adds whatever this returns and onLayout lays it out, so a subclass
     * must return a real view.
     */
    @Override
    public View createContentView(Context context) {
        return null;
    }

    @Override
    public void onClick(View v)
    {
        if (v == moveAnchor)
        {
            onMoveAnchorClick();
        } else
        if (v == lockButton) {
            // Flips the flag, swaps the icon to match, then hands the new state to the
            // setLockState hook.
            if (lockState == false) {
                lockState = true;
                lockButton.setImageResource(IconRes.lockedIcon);
            } else {
                lockState = false;
                lockButton.setImageResource(IconRes.unlockedIcon);
            }
            setLockState(lockState);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        rect.set(left, top, right, bottom);
        // Before setup adds the children there are no anchors or content to place, so only the
        // bounds in rect are recorded.
        if (getChildCount() == 0)
        {
            return;
        }
        moveAnchor.layout(0, 0, anchorSize, anchorSize);
        //固定手柄位置
        int width = right - left;
        int height = bottom - top;
        scaleAnchor.layout(width - anchorSize, height - anchorSize, width, height);
        lockButton.layout(0, height - anchorSize, anchorSize, height);
        rotateAnchor.layout(width - anchorSize, 0, width, anchorSize);
        // Halves by shifting, so odd sizes lose a pixel: a 300x200 frame with 121x80 content gets
        // centre (150,100), half sizes 60 and 40, and content bounds (90,60,210,140).
        int x = width >> 1;
        int y = height >> 1;
        int contentWidth = contentView.getMeasuredWidth() >> 1;
        int contentHeight = contentView.getMeasuredHeight() >> 1;
        // center the content view in the frame
        contentView.layout(x - contentWidth, y - contentHeight, x + contentWidth, y + contentHeight);
    }
}
