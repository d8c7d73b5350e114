/*
 * A dialog and its nested builder. The builder collects a title, message, button text, title
 * styling and one click listener. `create` inflates a layout, fills in its views and wraps it in a
 * dialog using the `R.style.Dialog` theme. Clicks on the solo and cancel views go back to the
 * builder, which forwards them to the listener as `BUTTON_POSITIVE` or `BUTTON_NEGATIVE`, together
 * with the dialog the latest `create` call built. The dialog is also a `TextWatcher`; it keeps the
 * trimmed text from `onTextChanged` for `getContent`, which stays null until the dialog is
 * registered on a text field and that field changes.
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.dict.R;

public class SwitchLevelDialog extends Dialog implements TextWatcher{
	private String mContent;

	public SwitchLevelDialog(Context context) {
		super(context);
	}

	public SwitchLevelDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 对话框
	 */
	public static class Builder implements View.OnClickListener {

		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mOnClickListener;

		private View mLayout;
		private boolean mNeedCenter;
		private EditText mEditText;
		
		/**
		 * -1 means no title colour was set. Because -1 read as ARGB is opaque white, passing that
		 * colour has the same effect as passing none.
		 */
		private int mTitleColor =-1;
		
		/**
		 * Drawable resource id for the title background; -1 means unset.
		 */
		private int mTitleBackGround = -1;

		private View mContentView;

		private ViewGroup.LayoutParams mContentLayoutParams;
		/**
		 * Set by each `create` call. `onClick` passes this dialog to the listener, so it is null
		 * until `create` has run.
		 */
		private SwitchLevelDialog mDialog;

		public Builder(Context context) {
			this.mContext = context;
		}

		public SwitchLevelDialog create() {
			// Uses the default layout, which must contain the `dialog_title`,
			// `dialog_solo_button`, `dialog_cancel` and `dialog_message` ids that `create(int)`
			// looks up.
			return create(R.layout.dialog_switch_level_layout);
		}

		@SuppressWarnings("deprecation")
		public SwitchLevelDialog create(int layoutId) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final SwitchLevelDialog dialog = new SwitchLevelDialog(mContext,
					R.style.Dialog);
			mDialog = dialog;
			// Inflated with no parent, so the root's own layout params are not applied; the dialog
			// is given explicit params when it is added.
			View layout = inflater.inflate(layoutId, null);
			mLayout = layout;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Any exception while styling the title, such as a `NullPointerException` when the
			// layout has no `dialog_title` view, is printed and `create` carries on.
			try {
				TextView textView = (TextView) layout
						.findViewById(R.id.dialog_title);
				if(mTitleColor!=-1){
					textView.setBackgroundColor(mTitleColor);
					textView.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					textView.setGravity(Gravity.CENTER);
				}
				
				// When a colour and a background are both set, this branch runs second, so the
				// drawable replaces the colour as the background; both branches set the same text
				// colour and centring.
				if(mTitleBackGround!=-1){
					textView.setBackgroundResource(mTitleBackGround);
					textView.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
					textView.setGravity(Gravity.CENTER);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The solo button always shows, with the positive text; if no positive text was set it
			// shows null text.
			Button btnSolo = (Button) layout.findViewById(R.id.dialog_solo_button);
			btnSolo.setText(mPositiveText);
			btnSolo.setOnClickListener(this);
			btnSolo.setVisibility(View.VISIBLE);
			
			View btnCancel = layout.findViewById(R.id.dialog_cancel);
			btnCancel.setOnClickListener(this);
			
			// The message is parsed as HTML, so markup such as `<b>` renders styled; a null
			// message leaves the layout's own text.
			if (mMessage != null) {
				((TextView) layout.findViewById(R.id.dialog_message))
						.setText(Html.fromHtml(mMessage));
			}

			// A null or empty title hides the title view and pads the message from the top by the
			// `cardview_default_radius` dimension, so the text does not touch the dialog's top
			// edge.
			if (TextUtils.isEmpty(mTitle)) {
				View titleView = layout.findViewById(R.id.dialog_title);
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				TextView msgTxtView = (TextView) layout
						.findViewById(R.id.dialog_message);
				if (msgTxtView != null) {
					msgTxtView
							.setPadding(
									0,
									mContext.getResources()
											.getDimensionPixelOffset(
													R.dimen.cardview_default_radius),
									0, 0);
				}
			} else {
				((TextView) layout.findViewById(R.id.dialog_title))
						.setText(mTitle);
			}

			// Sets the same inflated layout as the dialog's content view, replacing what
			// `addContentView` attached.
			dialog.setContentView(layout);

			return dialog;
		}

		public EditText getEditText() {
			return mEditText;
		}

		public View getLayout() {
			return mLayout;
		}

		@Override
		public void onClick(View v) {
			// With no listener, clicks do nothing, and this method never dismisses the dialog
			// itself. Any view id other than these three is ignored.
			if (mOnClickListener != null) {
				int vId = v.getId();
				if(R.id.dialog_cancel == vId){
					mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
				}else if (R.id.dialog_positive_button == vId
						|| R.id.dialog_solo_button == vId) {
					mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		}

		public Builder setCenter(boolean needCenter) {
			this.mNeedCenter = needCenter;
			return this;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		public Builder setContentViewWithLayoutParams(View view,
				ViewGroup.LayoutParams layoutParams) {
			mContentView = view;
			mContentLayoutParams = layoutParams;
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setNegativeButton(int resId) {
			// `getText` returns a `CharSequence`; the cast throws `ClassCastException` if the
			// string resource holds styled text, so the resource must be plain.
			this.mNegativeText = (String) mContext.getText(resId);
			return this;
		}

		public Builder setNegativeButton(String negativeText) {
			this.mNegativeText = negativeText;
			return this;
		}

		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			mOnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resId) {
			this.mPositiveText = (String) mContext.getText(resId);
			return this;
		}

		public Builder setPositiveButton(String positiveText) {
			this.mPositiveText = positiveText;
			return this;
		}

		public Builder setTitle(int resId) {
			this.mTitle = (String) mContext.getText(resId);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}
		
		/**
		 * Expects a colour value rather than a resource id; `create` applies it as the title
		 * background with centred text.
		 */
		public Builder setTitleColor(int color){
			this.mTitleColor = color;
			return this;
		}
		
		public Builder setTitleBackGround(int backGround){
			this.mTitleBackGround = backGround;
			return this;
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	   // Keeps the whole current text with surrounding whitespace removed, not just the changed
	   // range.
	   mContent = s.toString().trim();
		
	}


	@Override
	public void afterTextChanged(Editable s) {
	
		
	}
	
	public String getContent(){
		return mContent;
	}
}
