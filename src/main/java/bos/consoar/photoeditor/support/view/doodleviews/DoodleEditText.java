/*
 * An EditText whose one added method either hides it or shows it in a given text colour.
 */
package bos.consoar.photoeditor.support.view.doodleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文字涂鸦的输入框：输入时以涂鸦颜色显示，完成后隐藏。
 */
public class DoodleEditText extends EditText {

	public DoodleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When done is true, the box is hidden and its text colour is left as it was; otherwise the
	 * colour is set before the box is shown.
	 */
	public void updateState(boolean done, int color) {
		if (done) {
			setVisibility(GONE);
		} else {
			setTextColor(color);
			setVisibility(VISIBLE);
		}
	}
}
