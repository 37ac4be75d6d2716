/*
 * Paints soft shadows with gradient shaders: a radial falloff for an arc or ellipse, and a
 * vertical falloff behind a straight edge. setShadowColor derives three alpha levels of one color,
 * and both draw methods load them into static stop and color arrays before building a new shader
 * on each call. Both draw methods apply the caller's matrix inside save/restore and change the
 * passed rectangle in place.
 */
package imageeditor.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * 绘制圆弧与边缘的渐变阴影。
 */
public class ShadowDrawer {
    private final Path path = new Path();
    private final Paint fillPaint;
    /**
     * Transparent paint used to draw the wedge path in the non-stroke arc case.
     */
    private Paint clearPaint = new Paint();
    private final Paint linearPaint;
    private final Paint radialPaint;
    /**
     * 阴影颜色的三级透明度：起始、中间和完全透明。
     */
    private int shadowColor, midColor, lightColor;

    private final static float[] linearStops = {0.0f, 0.5f, 1.0f};
    /**
     * These static arrays are shared by every ShadowDrawer and rewritten on each draw call, so
     * their contents only hold until the next call.
     */
    private final static int[] linearColors = new int[3];

    private final static float[] radialStops = {0.0f, 0.0f, 0.5f, 1.0f};
    private final static int[] radialColors = new int[4];

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int shadowColor) {
        fillPaint = new Paint();
        // fillPaint must exist before this call, because setShadowColor sets its color.
        setShadowColor(shadowColor);

        clearPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        // Copying radialPaint after its style is set gives the linear paint the same dither flag
        // and fill style.
        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(
            Canvas canvas,
            Matrix matrix,
            RectF arcRect,
            int brushSize,
            float startAngle,
            float sweepAngle
    ) {
        // A negative sweep selects the stroke variant. Its gradient runs from transparent at the
        // ring's start to full shadow at the rim, and no wedge is cut out.
        boolean onStroke = sweepAngle < 0;

        if (onStroke) {
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = shadowColor;
        } else {
            path.rewind();
            // The closed wedge from the center along the arc is later excluded by the clip, so
            // shadow shows only outside the original arc.
            path.moveTo(arcRect.centerX(), arcRect.centerY());
            path.arcTo(arcRect, startAngle, sweepAngle);
            path.close();

            float s = -brushSize;
            // A negative inset grows arcRect outward by brushSize on every side. This changes the
            // caller's rectangle, and the gradient then lies in the added ring.
            arcRect.inset(s, s);

            radialColors[0] = 0;
            radialColors[1] = shadowColor;
            radialColors[2] = midColor;
            radialColors[3] = lightColor;
        }

        // 半径取宽度的一半
        float rXLength = arcRect.width() / 2;
        // A zero or negative radius returns before anything is drawn. It also keeps the division
        // below from using zero.
        if (rXLength <= 0) {
            return;
        }
        // The first stop position is where the shadow starts, as a fraction of the radius. For
        // width 200 and brushSize 20, the radius is 100, ratio = 0.8, and the middle stop is 0.9,
        // so the falloff fills the outer fifth.
        float ratio = 1.0f - (brushSize / rXLength);
        radialStops[1] = ratio;// 阴影开始的位置

        radialStops[2] = ratio + ((1.0f - ratio) / 2);
        RadialGradient radialGradient = new RadialGradient(
                arcRect.centerX(),
                arcRect.centerY(),
                rXLength,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP
        );
        radialPaint.setShader(radialGradient);

        canvas.save();
        canvas.concat(matrix);
        // After the caller's matrix, the y axis is scaled by height/width. This turns the circular
        // gradient, whose radius is half the width, into an ellipse.
        canvas.scale(1, arcRect.height() / arcRect.width());
        if (!onStroke) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clearPaint);
        }
        canvas.drawArc(arcRect, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdgeShadow(
            Canvas canvas,
            Matrix matrix,
            RectF edgeRect,
            int shadowSize
    ) {
        // Growing the bottom and then shifting up moves the top up by shadowSize while the bottom
        // stays put. For top 100, bottom 110 and size 10, the result is 90..110.
        edgeRect.bottom += shadowSize;
        edgeRect.offset(0, -shadowSize);
        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = shadowColor;
        // A vertical gradient from transparent at the new top to full shadow at the bottom, with
        // the mid color halfway.
        Shader shader = new LinearGradient(
                edgeRect.left,
                edgeRect.top,
                edgeRect.left,
                edgeRect.bottom,
                linearColors,
                linearStops,
                Shader.TileMode.CLAMP
        );
        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(edgeRect, linearPaint);
        canvas.restore();
    }


    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alpha levels are 68, 20 and 0 out of 255, so any alpha in the given color is replaced.
        this.shadowColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.lightColor = ColorUtils.setAlphaComponent(shadowColor, 0);

        fillPaint.setColor(this.shadowColor);
    }

}
