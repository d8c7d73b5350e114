/*
 * Builds a themed dialog from an inflated layout. The Builder setters only record values, and
 * create() turns them into views. It inflates the layout, fills or hides the title, and wires
 * either a negative/positive button pair or a single button. It then puts either the message or a
 * caller's view into the content area. The Builder is the click listener for the buttons and
 * reports each click to the caller's OnClickListener as a DialogInterface button constant, passing
 * the dialog from the latest create(). Setters called after create() do not change the dialog
 * already built.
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

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder implements View.OnClickListener {
		private Context mContext;
		private CharSequence mMessage;
		private String mTitle;
		private ViewGroup.LayoutParams mContentLayoutParams;
		private boolean mNeedCenter;
		private View mContentView;
		private View mLayout;
		private String mPositiveText;
		private String mNegativeText;
		/**
		 * The value -1 means unset; create() styles the title only for a value other than -1.
		 */
		private int mTitleColor = -1;
		private int mTitleBackGround = -1;

		/**
		 * Replaced by each create(); onClick reports clicks against this latest dialog.
		 */
		private CustomDialog mDialog;

		private OnClickListener mOnClickListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setTitle(int titleId) {
			mTitle = (String) mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setTitleColor(int color) {
			mTitleColor = color;
			return this;
		}

		public Builder setTitleBackGround(int backGround) {
			mTitleBackGround = backGround;
			return this;
		}

		public Builder setContentViewWithLayoutParams(View v, ViewGroup.LayoutParams layoutParams) {
			mContentView = v;
			mContentLayoutParams = layoutParams;
			return this;
		}

		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		public Builder setOnClickListener(OnClickListener listener) {
			mOnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId) {
			mPositiveText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setPositiveButton(String positiveText) {
			mPositiveText = positiveText;
			return this;
		}

		public Builder setNegativeButton(int textId) {
			mNegativeText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setNegativeButton(String negativeText) {
			mNegativeText = negativeText;
			return this;
		}

		public Builder setCenter(boolean needCenter) {
			this.mNeedCenter = needCenter;
			return this;
		}

		public CustomDialog create() {
			return create(R.layout.dialog_custom_layout);
		}

		/**
		 * The layout must provide the ids looked up below for the options that were set.
		 */
		public CustomDialog create(int layoutId) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDialog = new CustomDialog(mContext, R.style.Dialog);
			mLayout = inflater.inflate(layoutId, null);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A layout without dialog_title makes these calls throw; the exception is printed and
			// create() goes on. If both a colour and a background resource are set, the resource
			// is applied last and replaces the colour background.
			try {
				TextView title = (TextView) mLayout.findViewById(R.id.dialog_title);
				if (mTitleColor != -1) {
					title.setBackgroundColor(mTitleColor);
					title.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				}
				if (mTitleBackGround != -1) {
					title.setBackgroundResource(mTitleBackGround);
					title.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A negative text selects the two-button row, with mPositiveText on the positive
			// button. Without a negative text, that row is hidden and only the solo button shows,
			// with mPositiveText.
			if (mNegativeText != null) {
				Button negativeBtn = (Button) mLayout.findViewById(R.id.dialog_negative_button);
				negativeBtn.setText(mNegativeText);
				negativeBtn.setOnClickListener(this);

				Button positiveBtn = (Button) mLayout.findViewById(R.id.dialog_positive_button);
				positiveBtn.setText(mPositiveText);
				positiveBtn.setOnClickListener(this);
			} else {
				mLayout.findViewById(R.id.double_button_layout).setVisibility(View.GONE);
				Button btn = (Button) mLayout.findViewById(R.id.dialog_solo_button);
				btn.setText(mPositiveText);
				btn.setOnClickListener(this);
				btn.setVisibility(View.VISIBLE);
			}

			// A message takes precedence, and a content view set alongside it is not added.
			// Otherwise the content view replaces all children of dialog_content; it fills both
			// directions unless layout params were given.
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
				((LinearLayout) mLayout.findViewById(R.id.dialog_content)).addView(mContentView,
						mContentLayoutParams == null ? new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)
								: mContentLayoutParams);
			}

			// With no title, the title view is hidden and the message gets top padding equal to
			// the cardview_default_radius dimension.
			if (TextUtils.isEmpty(mTitle)){
				View title_v = mLayout.findViewById(R.id.dialog_title);
				if (title_v != null){
					title_v.setVisibility(View.GONE);
				}
				TextView content = (TextView) mLayout.findViewById(R.id.dialog_message);
				if (content != null){
					content.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.cardview_default_radius) , 0, 0);
				}
			}else {
				((TextView) mLayout.findViewById(R.id.dialog_title)).setText(mTitle);
			}

			mDialog.setContentView(mLayout);
			return mDialog;
		}

		public View getLayout() {
			return mLayout;
		}

		/**
		 * The negative button maps to BUTTON_NEGATIVE, while the positive and solo buttons map to
		 * BUTTON_POSITIVE. With no listener set, clicks do nothing, and nothing here dismisses the
		 * dialog.
		 */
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
