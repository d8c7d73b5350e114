/*
 * Builds a dialog that shows a progress bar with an optional title, message or custom view, and up
 * to two buttons. The Builder gathers settings through chained setters. create() inflates
 * dialog_progress_layout or a given layout, fills it, and stores its progress bar, positive button
 * and message view in the dialog. The caller can then reach them through the getters and update
 * them after the dialog is shown. The Builder handles button clicks and forwards them to one
 * DialogInterface listener.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltero.dict.R;

public class CustomProgressDialog extends Dialog {
	/**
	 * Taken from the pg_download view by create(); null if the layout has no such view.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Set only when the builder had non-empty positive text, so it stays null for dialogs without
	 * buttons.
	 */
	private TextView mPositiveButton;
	/**
	 * Holds the message view when the dialog was built with a message; stays null when a custom
	 * content view was used.
	 */
	private TextView mContentView;
	
	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.mProgressBar = progressBar;
	}

	public TextView getPositiveButton() {
		return mPositiveButton;
	}

	public void setPositiveButton(TextView positiveButton) {
		this.mPositiveButton = positiveButton;
	}

	public TextView getContentView() {
		return mContentView;
	}

	/**
	 * A TextView argument picks this overload over Dialog.setContentView(View), so this only
	 * stores the field and does not change what the dialog shows.
	 */
	public void setContentView(TextView contentView) {
		this.mContentView = contentView;
	}

	/**
	 * 对话框创建Builder类
	 */
	public static class Builder implements View.OnClickListener {
		private Context mContext;
		private CharSequence mMessage;
		private String mTitle;
		private String mPositiveText;
		private String mNegativeText;
		private View mContentView;
		private View mLayout;
		private boolean mNeedCenter;
		private DialogInterface.OnClickListener mOnClickListener;
		private CustomProgressDialog mDialog;
		/**
		 * -1 means unset for both the title color and the title background.
		 */
		private int mTitleColor = -1;
		private int mTitleBackGround = -1;
		private ViewGroup.LayoutParams mContentLayoutParams;

		public Builder(Context context) {
			mContext = context;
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

		public Builder setPositiveButton(int textId) {
			this.mPositiveText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setPositiveButton(String text) {
			this.mPositiveText = text;
			return this;
		}

		public Builder setNegativeButton(int textId) {
			this.mNegativeText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setNegativeButton(String text) {
			this.mNegativeText = text;
			return this;
		}

		public Builder setCenter(boolean needCenter) {
			this.mNeedCenter = needCenter;
			return this;
		}

		public CustomProgressDialog create() {
			return create(R.layout.dialog_progress_layout);
		}

		@SuppressWarnings("deprecation")
		public CustomProgressDialog create(int layoutRes) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call makes a new dialog and layout and overwrites mDialog and mLayout, so
			// onClick and getLayout refer to the latest one.
			mDialog = new CustomProgressDialog(mContext, R.style.Dialog);
			mLayout = inflater.inflate(layoutRes, null);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// When both are set, the background resource replaces the color; either one also sets
			// custom_button_text_color and centers the title. An exception here, such as from a
			// missing title view, is printed and creation continues.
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
			// The positive text decides whether there are buttons at all. When it is non-empty,
			// both buttons get their text (the negative one possibly null) and this Builder as
			// listener. When it is null or empty, the button row is removed and v_line becomes
			// invisible, which keeps its space in the layout.
			if (!TextUtils.isEmpty(mPositiveText)) {
				Button nButton = (Button) mLayout.findViewById(R.id.dialog_negative_button);
				nButton.setText(mNegativeText);
				nButton.setOnClickListener(this);
				Button pButton = (Button) mLayout.findViewById(R.id.dialog_positive_button);
				pButton.setText(mPositiveText);
				pButton.setOnClickListener(this);
				mDialog.setPositiveButton(pButton);
			} else {
				mLayout.findViewById(R.id.ll_button_layout).setVisibility(View.GONE);
				mLayout.findViewById(R.id.v_line).setVisibility(View.INVISIBLE);
			}
			// A non-null message wins over a custom content view, which is then not added.
			if (mMessage != null) {
				TextView content = (TextView) mLayout.findViewById(R.id.dialog_message);
				content.setText(mMessage);
				// Resolves to the TextView setter, recording the message view for getContentView
				// rather than replacing the dialog's content.
				mDialog.setContentView(content);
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

			// Stored so the caller can set progress through getProgressBar() after create().
			ProgressBar progressBar = (ProgressBar) mLayout.findViewById(R.id.pg_download);
			mDialog.setProgressBar(progressBar);

			// With no title, the title view is hidden and the message view gets a top padding of
			// cardview_default_radius pixels, with 0 on the other sides.
			if (TextUtils.isEmpty(mTitle)) {
				View titleView = mLayout.findViewById(R.id.dialog_title);
				if (titleView != null)
					titleView.setVisibility(View.GONE);
				TextView content = (TextView) mLayout.findViewById(R.id.dialog_message);
				if (content != null)
					content.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.cardview_default_radius), 0, 0);
			} else
				((TextView) mLayout.findViewById(R.id.dialog_title)).setText(mTitle);

			// Here the argument is a plain View, so Dialog.setContentView runs and the whole
			// filled layout becomes the dialog's content.
			mDialog.setContentView(mLayout);
			return mDialog;
		}

		public View getLayout() {
			return this.mLayout;
		}

		@Override
		public void onClick(View v) {
			if (mOnClickListener != null) {
				int id = v.getId();
				if (R.id.dialog_negative_button == id) {
					mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
				} else if (R.id.dialog_positive_button == id || R.id.dialog_solo_button == id) {
					mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		}
	}
}
