/*
 * An `AppCompatEditText` whose input connection hands every key event sent through it to the
 * listener set with `setSoftKeyListener`, then passes it on as normal. A soft keyboard's single
 * backspace, which can arrive as `deleteSurroundingText`, is turned into DEL key events so the
 * listener sees it too.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class WiseEditText extends AppCompatEditText {

	
	private View.OnKeyListener mListener;
	public WiseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WiseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WiseEditText(Context context) {
		super(context);
	}

	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new MyInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class MyInputConnection extends InputConnectionWrapper {

		public MyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// a single backspace is sent as key events so the soft key listener sees it
			if (beforeLength == 1 && afterLength == 0) {
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// The listener's return value is ignored, so it cannot consume the event.
			if (mListener != null) {
				mListener.onKey(WiseEditText.this, event.getKeyCode(), event);
			}
			
			return super.sendKeyEvent(event);
		}
	}

	public void setSoftKeyListener(View.OnKeyListener listener) {
		mListener = listener;
		
	}
}
