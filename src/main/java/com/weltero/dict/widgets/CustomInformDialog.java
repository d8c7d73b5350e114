/*
 * Builds a two-button alert dialog from a layout resource. The Builder collects text, title
 * styling, a message or custom content view and one click listener through chained setters.
 * create() then inflates the layout, fills its title, buttons and body, and returns a new dialog
 * themed with R.style.Dialog. The Builder is also the click handler for both buttons and forwards
 * each press to the stored DialogInterface listener. Setters only record values, so they must be
 * called before create(), and later changes reach only the next dialog built.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.dict.R;

public class CustomInformDialog extends Dialog {

	public CustomInformDialog(Context context) {
		super(context);
	}

	public CustomInformDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder implements View.OnClickListener {
		private Context mContext;
		private int mResIcon;
		private CharSequence mMessage;
		private String mTitle;
		private String mPositiveText;
		private String mNegativeText;
		private View mContentView;
		private View mLayout;
		private DialogInterface.OnClickListener mOnClickListener;
		/**
		 * Replaced on each create(); onClick always passes this latest dialog to the listener.
		 */
		private CustomInformDialog mDialog;
		/**
		 * -1 marks "not set" for both the title color and the title background; as an ARGB color
		 * -1 is opaque white, so passing that value leaves the title unstyled.
		 */
		private int mTitleColor = -1;
		private int mTitleBackGround = -1;
		/**
		 * 0 means no title image; create() touches iv_title_image only when this is nonzero.
		 */
		private int mTitleImageRes = 0;
		/**
		 * Used only with a custom content view; when null, the view fills its container in both
		 * directions.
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

		public Builder setNegativeButton(int textId) {
			this.mNegativeText = (String) mContext.getText(textId);
			return this;
		}

		public Builder setNegativeButton(String text) {
			this.mNegativeText = text;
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

		public Builder setTitleImage(int imageRes) {
			mTitleImageRes = imageRes;
			return this;
		}

		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			this.mOnClickListener = listener;
			return this;
		}

		public CustomInformDialog create() {
			return create(R.layout.dialog_custom_inform_layout);
		}

		@SuppressWarnings("deprecation")
		public CustomInformDialog create(int layoutRes) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call makes a new dialog while the Builder's values stay, so one Builder can
			// produce several dialogs with the same settings.
			mDialog = new CustomInformDialog(mContext, R.style.Dialog);
			mLayout = inflater.inflate(layoutRes, null);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Both checks run, so when a color and a background resource are both set, the
			// resource replaces the color. Either one also switches the text to
			// custom_button_text_color and centers it. Any exception while styling, such as from a
			// missing dialog_title view, is printed and creation goes on.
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
			if (mTitleImageRes != 0) {
				ImageView imageView = (ImageView) mLayout.findViewById(R.id.iv_title_image);
				imageView.setImageResource(mTitleImageRes);
			}
			
			// Both buttons are always shown and wired to this Builder, even when their text was
			// never set.
			Button pButton = (Button) mLayout.findViewById(R.id.dialog_positive_button);
			pButton.setText(mPositiveText);
			pButton.setOnClickListener(this);
			pButton.setVisibility(View.VISIBLE);
			
			Button nButton = (Button) mLayout.findViewById(R.id.dialog_negative_button);
			nButton.setText(mNegativeText);
			nButton.setOnClickListener(this);
			nButton.setVisibility(View.VISIBLE);
			
			// A message takes precedence: when both a message and a content view are set, the
			// content view is not added. The message view scrolls on its own when the text is
			// longer than its height.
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
			// With a null or empty title, the title view is hidden and the message gets a top
			// padding of cardview_default_radius in pixels, with its other paddings set to 0.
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
			// Dialog.setContentView makes the filled layout the dialog's content, replacing what
			// addContentView added above.
			mDialog.setContentView(mLayout);
			return mDialog;
		}

		/**
		 * Returns the layout from the latest create(), or null before the first call, so callers
		 * can look up further views in it.
		 */
		public View getLayout() {
			return mLayout;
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
