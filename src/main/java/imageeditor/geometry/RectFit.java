/*
 * Works out how a frame rectangle should be scaled and moved against a window rectangle. Some
 * methods move or resize the frame in place. The others leave it alone and return a Transform
 * holding a scale and x/y offsets. Each Transform method maps the frame through scratchMatrix at
 * the chosen scale to find its scaled bounds, then adds offsets to align or clamp those bounds to
 * the window.
 */
package imageeditor.geometry;

import android.graphics.Matrix;
import android.graphics.RectF;

import ui.crop.Transform;
import support.Checks;

/**
 * 计算图形相对窗口的对齐、缩放与平移。
 */
public final class RectFit {
    public static final RectFit INSTANCE = new RectFit();

    /**
     * Shared by all methods. Each call overwrites it with setScale before mapRect, so no state
     * carries from one call to the next.
     */
    private final static Matrix scratchMatrix = new Matrix();

    private RectFit() {
    }

    /**
     * 将图形的中点与窗口中点对齐。
     */
    public void centerFrame(RectF win, RectF frame) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        // Mutates frame in place. Its size is unchanged and only its center moves onto the
        // window's center.
        frame.offset(win.centerX() - frame.centerX(), win.centerY() - frame.centerY());
    }

    /**
     * 缩放并移动图形保证当前至少有一边填充满窗口。
     *
     * @param win   窗口
     * @param frame 图形
     */
    public Transform fitFrame(RectF win, RectF frame) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        Transform transform = new Transform(0, 0, 1, 0);

        // When the two rectangles are equal, the transform is returned with its starting scale and
        // offsets untouched.
        if (Checks.areEqual(win, frame)) {
            return transform;
        }

        // 图形的宽高比例跟窗口的宽高比例不同，所以一定有一边没有填满窗口，取比例大的即可让两边都填满窗口
        float scale = Math.max(win.width() / frame.width(), win.height() / frame.height());
        transform.setScale(scale);

        // 缩放
        RectF p = new RectF();
        scratchMatrix.setScale(transform.getScale(), transform.getScale(), frame.centerX(), frame.centerY());
        scratchMatrix.mapRect(p, frame);
        // Scaling about the frame's own center keeps that center fixed, so this offset simply
        // moves the center to the window's center. For a 100x100 window and a 50x25 frame at the
        // origin, scale = max(2, 4) = 4 and the offsets are +25 and +37.5.
        transform.setX(transform.getX() + (win.centerX() - p.centerX()));
        transform.setY(transform.getY() + (win.centerY() - p.centerY()));
        return transform;
    }

    /**
     * 缩放并移动图形保证不暴露窗口空白。
     */
    public Transform clampFrame(RectF win, RectF frame, float px, float py) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        Transform transform = new Transform(0, 0, 1, 0);

        // A frame that already covers the window needs no change.
        if (frame.contains(win)) {
            return transform;
        }

        // 图形的宽高比例跟窗口的宽高比例不同，所以一定有一边没有填满窗口，取比例大的即可让两边都填满窗口
        if (frame.width() < win.width() || frame.height() < win.height()) {
            float scale = Math.max(win.width() / frame.width(), win.height() / frame.height());
            transform.setScale(scale);
        }

        // 缩放
        RectF p = new RectF();
        // The pivot (px, py) comes from the caller, so the scaled bounds p depend on where the
        // scale is anchored.
        scratchMatrix.setScale(transform.getScale(), transform.getScale(), px, py);
        scratchMatrix.mapRect(p, frame);

        // 移动图像保证尽量少暴露空白
        if (p.left > win.left) {
            transform.setX(transform.getX() + (win.left - p.left));
        } else if (p.right < win.right) {
            transform.setX(transform.getX() + (win.right - p.right));
        }
        if (p.top > win.top) {
            transform.setY(transform.getY() + (win.top - p.top));
        } else if (p.bottom < win.bottom) {
            transform.setY(transform.getY() + (win.bottom - p.bottom));
        }
        return transform;
    }

    /**
     * 按四边相同的边距缩放图形，然后将图形中点与窗口中点对齐
     */
    public void fitUniformMargin(RectF win, RectF frame, float uniformMargin) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        fitWithMargins(win, frame, uniformMargin, uniformMargin, uniformMargin, uniformMargin);
    }

    /**
     * 按给定边距缩放图形，然后将图形中点与窗口中点对齐
     */
    public void fitWithMargins(
            RectF win,
            RectF frame,
            float marginLeft,
            float marginTop,
            float marginRight,
            float marginBottom
    ) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        // An empty window or frame leaves frame unchanged and also avoids dividing by a zero width
        // or height below.
        if (win.isEmpty() || frame.isEmpty()) {
            return;
        }

        float marginW = (marginLeft + marginRight);
        float marginH = (marginTop + marginBottom);

        // Margins that do not fit into the window are dropped.
        if (win.width() < marginW) {
            marginLeft = 0f;
            marginRight = 0f;
        }
        if (win.height() < marginH) {
            marginTop = 0f;
            marginBottom = 0f;
        }

        float newW = win.width() - marginLeft - marginRight;
        float newH = win.height() - marginTop - marginBottom;

        // min keeps the whole frame inside the area left by the margins, with aspect ratio
        // preserved.
        float s = Math.min(newW / frame.width(), newH / frame.height());
        // fit inside the area left by the margins
        frame.set(0, 0, frame.width() * s, frame.height() * s);

        // center in the window, shifted by the margin difference
        frame.offset(
                win.centerX() + (marginLeft - marginRight) / 2f - frame.centerX(),
                win.centerY() + (marginTop - marginBottom) / 2f - frame.centerY()
        );
    }

    /**
     * 缩放并移动图形：图形小于窗口时居中，否则尽量不暴露窗口空白。
     */
    public Transform clampToWindow(RectF win, RectF frame, float px, float py) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        Transform transform = new Transform(0, 0, 1, 0);

        if (frame.contains(win)) {
            return transform;
        }

        // 图形的宽高都小于窗口时，取比例小的放大，使图形适应窗口
        if (frame.width() < win.width() && frame.height() < win.height()) {
            float scale = Math.min(win.width() / frame.width(), win.height() / frame.height());
            transform.setScale(scale);
        }

        // 缩放
        RectF p = new RectF();
        scratchMatrix.setScale(transform.getScale(), transform.getScale(), px, py);
        scratchMatrix.mapRect(p, frame);

        // 移动图像保证尽量少暴露空白
        if (p.width() < win.width()) {
            transform.setX(transform.getX() + (win.centerX() - p.centerX()));
        } else if (p.left > win.left) {
            transform.setX(transform.getX() + (win.left - p.left));
        } else if (p.right < win.right) {
            transform.setX(transform.getX() + (win.right - p.right));
        }
        if (p.height() < win.height()) {
            transform.setY(transform.getY() + (win.centerY() - p.centerY()));
        } else if (p.top > win.top) {
            transform.setY(transform.getY() + (win.top - p.top));
        } else if (p.bottom < win.bottom) {
            transform.setY(transform.getY() + (win.bottom - p.bottom));
        }
        return transform;
    }

    /**
     * 缩放并移动图形：图形小于窗口时居中，否则尽量不暴露窗口空白；force 时总是适应窗口缩放。
     */
    public Transform clampToWindowForced(RectF win, RectF frame, boolean force) {
        Checks.checkParameterNotNull(win, "win");
        Checks.checkParameterNotNull(frame, "frame");
        Transform transform = new Transform(0, 0, 1, 0);

        // With force set, the frame is always rescaled to fit inside the window, even when it
        // already covers it. That can shrink a large frame.
        if (frame.contains(win) && !force) {
            return transform;
        }

        // 强制或图形的宽高都小于窗口时，取比例小的缩放，使图形适应窗口
        if (force || (frame.width() < win.width() && frame.height() < win.height())) {
            float scale = Math.min(win.width() / frame.width(), win.height() / frame.height());
            transform.setScale(scale);
        }

        // 缩放
        RectF p = new RectF();
        // Unlike clampToWindow, the pivot is fixed at the frame's center, so no pivot is passed
        // in.
        scratchMatrix.setScale(transform.getScale(), transform.getScale(), frame.centerX(), frame.centerY());
        scratchMatrix.mapRect(p, frame);

        // 移动图像保证尽量少暴露空白
        if (p.width() < win.width()) {
            transform.setX(transform.getX() + (win.centerX() - p.centerX()));
        } else if (p.left > win.left) {
            transform.setX(transform.getX() + (win.left - p.left));
        } else if (p.right < win.right) {
            transform.setX(transform.getX() + (win.right - p.right));
        }

        if (p.height() < win.height()) {
            transform.setY(transform.getY() + (win.centerY() - p.centerY()));
        } else if (p.top > win.top) {
            transform.setY(transform.getY() + (win.top - p.top));
        } else if (p.bottom < win.bottom) {
            transform.setY(transform.getY() + (win.bottom - p.bottom));
        }
        return transform;
    }
}
