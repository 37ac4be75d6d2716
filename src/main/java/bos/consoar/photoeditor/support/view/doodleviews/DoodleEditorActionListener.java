/*
 * Ends text entry when the keyboard's done action fires. It hides the soft keyboard for the field,
 * then has the activity's text box hide itself. It reaches that box through the surface view it
 * was built with.
 */
package bos.consoar.photoeditor.support.view.doodleviews;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 输入法的完成键结束文字输入：收起键盘，隐藏输入框。
 */
class DoodleEditorActionListener implements TextView.OnEditorActionListener {
	private final DoodleSurfaceView view;

	DoodleEditorActionListener(DoodleSurfaceView view) {
		this.view = view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false for any other action leaves it unhandled, so the default handling still
		// runs.
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Passing true hides the box; the colour argument has no effect on that path.
		view.activity.textInput.updateState(true, view.color);
		return true;
	}
}
