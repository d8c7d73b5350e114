/*
 * Builds a single-button notice dialog. The Builder records the title and its colors, a message or
 * custom view, the button text and a click listener. create() then inflates dialog_inform_layout
 * or another layout, fills it, and returns a new dialog themed with R.style.Dialog. The only
 * button is the solo button, whose presses the Builder forwards to the listener as
 * BUTTON_POSITIVE. Values set on the Builder are read only by create(), so they must be set first.
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.dict.R;

public class InformDialog extends Dialog {

	public InformDialog(Context context) {
		super(context);
	}

	public InformDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder implements View.OnClickListener {
		private Context mContext;
		private int mResIcon;
		private CharSequence mMessage;
		private String mTitle;
		private String mPositiveText;
		private View mContentView;
		private View mLayout;
		private DialogInterface.OnClickListener mOnClickListener;
		/**
		 * Overwritten by each create(); onClick passes this latest dialog to the listener.
		 */
		private InformDialog mDialog;
		/**
		 * -1 marks an unset title color or title background.
		 */
		private int mTitleColor = -1;
		private int mTitleBackGround = -1;
		/**
		 * Applied only to a custom content view; null makes that view match its parent in width
		 * and height.
		 */
		private ViewGroup.LayoutParams mContentLayoutParams;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setIcon(int resDrawable) {
			mResIcon = resDrawable;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setTitle(int titleId) {
			this.mTitle = (String) mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setTitleColor(int color) {
			this.mTitleColor = color;
			return this;
		}

		public Builder setTitleBackGround(int backGround) {
			this.mTitleBackGround = backGround;
			return this;
		}

		public Builder setPositiveButton(int textId) {
			this.mPositiveText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setPositiveButton(String text) {
			this.mPositiveText = text;
			return this;
		}

		public Builder setContentViewWithLayoutParams(View v, ViewGroup.LayoutParams layoutParams) {
			this.mContentView = v;
			this.mContentLayoutParams = layoutParams;
			return this;
		}

		public Builder setContentView(View v) {
			this.mContentView = v;
			return this;
		}

		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			this.mOnClickListener = listener;
			return this;
		}

		public InformDialog create() {
			return create(R.layout.dialog_inform_layout);
		}

		@SuppressWarnings("deprecation")
		public InformDialog create(int layoutRes) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDialog = new InformDialog(mContext, R.style.Dialog);
			mLayout = inflater.inflate(layoutRes, null);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Both checks run, so a background resource set along with a color wins; either one
			// sets custom_button_text_color and centered text. An exception, such as from a
			// missing title view, is printed and building continues.
			try {
				TextView titleView = (TextView) mLayout.findViewById(R.id.dialog_title);
				if (mTitleColor != -1) {
					titleView.setBackgroundColor(mTitleColor);
					titleView.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					titleView.setGravity(Gravity.CENTER);
				}
				if (mTitleBackGround != -1) {
					titleView.setBackgroundResource(mTitleBackGround);
					titleView.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					titleView.setGravity(Gravity.CENTER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The solo button is always shown and handled by this Builder, with null text if none
			// was set.
			Button pButton = (Button) mLayout.findViewById(R.id.dialog_solo_button);
			pButton.setText(mPositiveText);
			pButton.setOnClickListener(this);
			pButton.setVisibility(View.VISIBLE);
			// The message takes precedence over a custom content view and scrolls when it is
			// longer than its view.
			if (mMessage != null) {
				TextView content = (TextView) mLayout.findViewById(R.id.dialog_message);
				content.setText(mMessage);
				content.setMovementMethod(new ScrollingMovementMethod());
			} else if (mContentView != null) {
				// A second create() takes the content view out of the first dialog's layout.
				if (mContentView.getParent() != null) {
					((ViewGroup) mContentView.getParent()).removeView(mContentView);
				}
				((LinearLayout) mLayout.findViewById(R.id.dialog_content)).removeAllViews();
				((LinearLayout) mLayout.findViewById(R.id.dialog_content)).addView(mContentView, mContentLayoutParams == null ? new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : mContentLayoutParams);
			}
			// With a null or empty title, the title view is hidden and the message view gets a top
			// padding of cardview_default_radius pixels, with 0 on the other sides.
			if (TextUtils.isEmpty(mTitle)) {
				View titleView = mLayout.findViewById(R.id.dialog_title);
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				TextView content = (TextView) mLayout.findViewById(R.id.dialog_message);
				if (content != null) {
					content.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.cardview_default_radius), 0, 0);
				}
			} else {
				((TextView) mLayout.findViewById(R.id.dialog_title)).setText(mTitle);
			}
			// Dialog.setContentView makes the filled layout the dialog's content.
			mDialog.setContentView(mLayout);
			return mDialog;
		}

		/**
		 * Null until create() has run; otherwise the layout of the latest dialog.
		 */
		public View getLayout() {
			return mLayout;
		}

		@Override
		public void onClick(View v) {
			if (mOnClickListener != null) {
				int id = v.getId();
				if (R.id.dialog_positive_button == id || R.id.dialog_solo_button == id) {
					mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		}
	}
}
