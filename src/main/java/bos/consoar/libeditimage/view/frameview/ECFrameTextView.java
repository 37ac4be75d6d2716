/*
 * Frame view that shows a TextInfo in a padded TextView and edits it through a TextEditDialog.
 * Info arrives through setText or applyText; both store it and, once the TextView exists, copy its
 * text, colour and scaled size into it. openDialog hands the stored info to a lazily built dialog.
 * When the dialog calls back through onDismiss, the view is redrawn from the stored info. setup
 * settles the default text size before the base setup runs.
 */
package bos.consoar.libeditimage.view.frameview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import bos.consoar.libeditimage.view.frameview.base.ECFrameBaseView;

import widget.TextEditDialog;

import support.ComponentSpec;
import support.Checks;

import model.TextInfo;

import util.Dp;

public final class ECFrameTextView extends ECFrameBaseView implements TextEditDialog.DismissListener
{

    public ECFrameTextView(Context context)
    {
        this(context, null);
    }

    public ECFrameTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ECFrameTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static final Companion companion = new Companion(null);

    private TextEditDialog dialog;
    private TextView textView;
    private TextInfo textInfo;
    /**
     * -1 marks the size as unset; setup replaces any value not above zero, and createContentView
     * applies whatever value is here.
     */
    private float textSize = -1;


    /**
     * The dialog is built once, on first use, with this view as its dismiss listener; later calls
     * reuse it.
     */
    private final TextEditDialog getDialog() {
        if (dialog == null) {
            Context context = getContext();
            Checks.c(context, "context");
            dialog = new TextEditDialog(context, this);
        }
        TextEditDialog textEditDialog = dialog;
        Checks.b(textEditDialog);
        return textEditDialog;
    }

    @Override
    public void applyText(TextInfo textInfo) {
        Checks.d(textInfo, "text");
        this.textInfo = textInfo;
        // A null info is still stored, so getText then returns null, but the TextView keeps what
        // it shows.
        if (textInfo == null) {
            return;
        }
        TextView textView = this.textView;
        // createContentView does not read textInfo, so info set before the TextView exists only
        // shows after a later setText, applyText or onDismiss.
        if (textView != null) {
            Checks.b(textView);
            textView.setText(textInfo.getText());
            TextView textView2 = this.textView;
            Checks.b(textView2);
            textView2.setTextColor(textInfo.getTextColor());
            TextView textView3 = this.textView;
            Checks.b(textView3);
            textView3.setTextSize(Dp.INSTANCE.scaleTextSize(textInfo.getTextSize()));
            TextView textView4 = this.textView;
            Checks.b(textView4);
            textView4.invalidate();
        }
    }

    public final TextInfo getText() {
        return this.textInfo;
    }

    @Override
    public void openDialog() {
        TextEditDialog dialog = getDialog();
        // The stored info, possibly null, is passed on every call, so the reused dialog opens on
        // the current text.
        dialog.setTextInfo(this.textInfo);
        dialog.show();
    }

    @Override
    public View createContentView(Context context) {
        Checks.d(context, "context");
        this.textView = new TextView(context);
        TextView textView = this.textView;
        Checks.b(textView);
        textView.setTextSize(this.textSize);
        TextView textView2 = this.textView;
        Checks.b(textView2);
        Dp dp = Dp.INSTANCE;
        textView2.setPadding(dp.dpToPx(8.0f), dp.dpToPx(8.0f), dp.dpToPx(8.0f), dp.dpToPx(8.0f));
        TextView textView3 = this.textView;
        Checks.b(textView3);
        return textView3;
    }

    @Override
    public void setup(Context context) {
        Checks.d(context, "context");
        // Zero or the -1 sentinel is replaced by the default of 16 passed through scaleTextSize; a
        // positive size is kept.
        if (this.textSize <= 0.0f) {
            this.textSize = Dp.INSTANCE.scaleTextSize(16.0f);
        }
        // Runs after the size is settled, so if the base setup creates the content view, that view
        // gets a positive size rather than -1.
        super.setup(context);
    }

    @Override
    public void onDismiss() {
        // Redraws from the stored info rather than from anything the dialog returns; with no info
        // or no TextView it does nothing.
        if (this.textInfo == null) {
            return;
        }
        TextView textView = this.textView;
        if (textView != null) {
            Checks.b(textView);
            TextInfo textInfo = this.textInfo;
            Checks.b(textInfo);
            textView.setText(textInfo.getText());
            TextView textView2 = this.textView;
            Checks.b(textView2);
            TextInfo textInfo2 = this.textInfo;
            Checks.b(textInfo2);
            textView2.setTextColor(textInfo2.getTextColor());
            TextView textView3 = this.textView;
            Checks.b(textView3);
            Dp dp = Dp.INSTANCE;
            TextInfo textInfo3 = this.textInfo;
            Checks.b(textInfo3);
            textView3.setTextSize(dp.scaleTextSize(textInfo3.getTextSize()));
            TextView textView4 = this.textView;
            Checks.b(textView4);
            textView4.invalidate();
        }
    }

    /**
     * Like applyText, but with no argument check on entry and no final invalidate.
     */
    public final void setText(TextInfo textInfo) {
        this.textInfo = textInfo;
        if (textInfo == null) {
            return;
        }
        TextView textView = this.textView;
        if (textView != null) {
            Checks.b(textView);
            Checks.b(textInfo);
            textView.setText(textInfo.getText());
            TextView textView2 = this.textView;
            Checks.b(textView2);
            textView2.setTextColor(textInfo.getTextColor());
            TextView textView3 = this.textView;
            Checks.b(textView3);
            textView3.setTextSize(Dp.INSTANCE.scaleTextSize(textInfo.getTextSize()));
        }
    }


    /**
     * Holds no fields or behaviour; the public constructor ignores its argument and delegates to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(ComponentSpec componentSpec) {
            this();
        }
    }
}
