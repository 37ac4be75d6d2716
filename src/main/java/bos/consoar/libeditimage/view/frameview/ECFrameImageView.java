/*
 * Frame view whose content is a plain ImageView with no fixed size. createContentView builds that
 * view and keeps it in imageView, and setShowImage later writes a bitmap into that same instance,
 * so setShowImage depends on createContentView having run first.
 */
package bos.consoar.libeditimage.view.frameview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import bos.consoar.libeditimage.view.frameview.base.ECFrameBaseView;

import support.Checks;

public final class ECFrameImageView extends ECFrameBaseView
{
    public ECFrameImageView(Context context)
    {
        this(context,null);
    }

    public ECFrameImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public ECFrameImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }



    /**
     * Set only by createContentView and null until then; setShowImage reads it from here.
     */
    private ImageView imageView;

    @Override
    public View createContentView(Context context) {
        Checks.d(context,"context");
        imageView = new ImageView(context);
        Checks.b(imageView);
        return imageView;
    }

    @Override
    public boolean isFixedSize(){
        return false;
    }

    public final void setShowImage(Bitmap bitmap){
        Checks.d(bitmap,"bitmap");
        ImageView imageView = this.imageView;
        Checks.b(imageView);
        imageView.setImageBitmap(bitmap);
    }

}
