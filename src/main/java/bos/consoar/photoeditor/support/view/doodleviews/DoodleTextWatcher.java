/*
 * After each edit, copies the box's whole text into the view's current doodle when that doodle is
 * a TextDoodle, then redraws the surface. The two other callbacks do nothing.
 */
package bos.consoar.photoeditor.support.view.doodleviews;

import android.text.Editable;
import android.text.TextWatcher;

import bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes.TextDoodle;

/**
 * 把输入的文字写进当前的文字涂鸦并刷新画面。
 */
class DoodleTextWatcher implements TextWatcher {
	private final DoodleSurfaceView view;

	DoodleTextWatcher(DoodleSurfaceView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any other current doodle, null included, fails the instanceof check, so the edit changes
		// nothing on screen.
		if (view.currentDoodle instanceof TextDoodle) {
			((TextDoodle) view.currentDoodle).setText(s.toString());
			view.refreshSurface();
		}
	}
}
