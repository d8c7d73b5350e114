/*
 * Builds a dialog that holds either an editable message field or a view supplied by the caller,
 * with a title and two buttons. Builder setters only store values; create() inflates the layout,
 * applies title styling, button texts and content, and returns a new CustomEditNameDialog. The
 * dialog registers itself as the TextWatcher of the message field and keeps its trimmed text for
 * getContent. Button taps go to Builder.onClick, which reports them to the DialogInterface
 * listener as BUTTON_NEGATIVE or BUTTON_POSITIVE. Nothing here dismisses the dialog, so the
 * listener must do that. Setters called after create() do not change a dialog that is already
 * built.
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.dict.R;

public class CustomEditNameDialog extends Dialog implements TextWatcher {
    /**
     * Holds the trimmed text of the message field, updated on every change; it is null before the
     * first change.
     */
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public CustomEditNameDialog(Context context) {
        super(context);
    }

    public CustomEditNameDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so a field of spaces alone gives "".
        mContent = s.toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public static class Builder implements View.OnClickListener {

        private EditText mEditText;
        private Context mContext;
        private String mTitle;
        private CharSequence mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private ViewGroup.LayoutParams mContentLayoutParams;
        private DialogInterface.OnClickListener mOnClickListener;
        private View mContentView;
        private View mLayout;
        /**
         * The dialog from the most recent create(); onClick reports every click against it.
         */
        private CustomEditNameDialog mDialog;
        /**
         * -1 means unset for both fields; as an ARGB int, -1 is opaque white, so passing that
         * color also counts as unset.
         */
        private int mTitleColor = -1;
        private int mTitleBackGround = -1;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 创建对话框
         */
        public CustomEditNameDialog create() {
            return create(R.layout.dialog_edit_name_layout);
        }

        /**
         * 创建对话框
         */
        public CustomEditNameDialog create(int layoutId) {
            //获取布局加载器
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //创建对象
            mDialog = new CustomEditNameDialog(mContext, R.style.Dialog);

            //获取布局视图
            mLayout = inflater.inflate(layoutId, null);
            //设置视图属性
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // If dialog_title is missing or is not a TextView, the exception is printed and
            // creation goes on.
            try {
                //设置标题的颜色和标题背景图片
                TextView tv = (TextView) mLayout.findViewById(R.id.dialog_title);
                if (mTitleColor != -1) {
                    tv.setBackgroundColor(mTitleColor);
                    tv.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
                    tv.setGravity(Gravity.CENTER);
                }
                // Applied after the color, so when both are set the background resource wins.
                if (mTitleBackGround != -1) {
                    tv.setBackgroundResource(mTitleBackGround);
                    tv.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
                    tv.setGravity(Gravity.CENTER);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Button btNegative = (Button) mLayout.findViewById(R.id.dialog_negative_button);
            btNegative.setText(mNegativeText);
            btNegative.setOnClickListener(this);

            //设置确定按钮
            Button btPositive = (Button) mLayout.findViewById(R.id.dialog_positive_button);
            btPositive.setText(mPositiveText);
            btPositive.setOnClickListener(this);

            mLayout.findViewById(R.id.iv_cancel).setOnClickListener(this);

            // set the content message
            if (mMessage != null) {
                // Reached only when a message was set; a content view set as well is then ignored.
                mEditText = (EditText) mLayout.findViewById(R.id.dialog_message);
                mEditText.setText(mMessage);
                // Attached after setText, so the starting message does not reach mContent.
                mEditText.addTextChangedListener(mDialog);
            } else if (mContentView != null) {
                // A second create() takes the content view out of the first dialog's layout.
                if (mContentView.getParent() != null) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                ((LinearLayout) mLayout.findViewById(R.id.dialog_content)).removeAllViews();
                ((LinearLayout) mLayout.findViewById(R.id.dialog_content))
                        .addView(mContentView, mContentLayoutParams == null ? new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) : mContentLayoutParams);
            }

            // set the dialog title
            if (TextUtils.isEmpty(mTitle)) {
                // With no title, the title view is hidden and the message is pushed down by the
                // cardview_default_radius dimension instead.
                View view = mLayout.findViewById(R.id.dialog_title);
                if (view != null)
                    view.setVisibility(View.GONE);

                TextView messageView = (TextView) mLayout.findViewById(R.id.dialog_message);
                if (messageView != null) {
                    int py = mContext.getResources().getDimensionPixelOffset(R.dimen.cardview_default_radius);
                    messageView.setPadding(0, py, 0, 0);
                }

            } else {
                ((TextView) mLayout.findViewById(R.id.dialog_title)).setText(mTitle);
            }

            // Makes mLayout the dialog's whole content, replacing what addContentView attached.
            mDialog.setContentView(mLayout);
            return mDialog;
        }

        public EditText getEditText() {
            // Null unless create() ran with a message set.
            return mEditText;
        }

        public View getLayout() {
            return mLayout;
        }

        @Override
        public void onClick(View v) {

            // Without a listener every tap, iv_cancel included, does nothing.
            if (mOnClickListener != null) {

                int id = v.getId();

                if (R.id.dialog_negative_button == id) {
                    mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                } else if (R.id.dialog_positive_button == id || R.id.dialog_solo_button == id) {
                    // A dialog_solo_button tap that reaches this handler is reported as positive
                    // too.
                    mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                } else if (R.id.iv_cancel == id && mEditText != null) {
                    // iv_cancel clears the field, if a message set one up, instead of closing. The
                    // change reaches onTextChanged, so getContent becomes "".
                    mEditText.setText("");
                }
            }
        }

        /**
         * 是否居中（目前不做处理）
         */
        public Builder setCenter(boolean isCenter) {
            // Returns the builder unchanged; the flag is not stored.
            return this;

        }

        /**
         * 设置消息
         */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * 设置内容视图
         */
        public Builder setContentView(View v) {
            // Used only when no message is set; see create().
            mContentView = v;
            return this;
        }

        /**
         * 设置内容视图和布局参数
         */
        public Builder setContentViewWithLayoutParams(View v, ViewGroup.LayoutParams layoutParams) {
            mContentView = v;
            // A null layoutParams falls back to filling the parent in both directions in create().
            mContentLayoutParams = layoutParams;
            return this;
        }

        /**
         * 设置标题信息
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * 设置标题信息
         */
        public Builder setTitle(int title) {
            mTitle = (String) mContext.getText(title);
            return this;
        }

        /**
         * 设置标题背景
         */
        public Builder setTitleBackGround(int backGround) {
            mTitleBackGround = backGround;
            return this;
        }

        /**
         * 设置标题颜色
         */
        public Builder setTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        /**
         * 设置消息
         */
        public Builder setMessage(int message) {
            mMessage = mContext.getText(message);
            return this;
        }


        /**
         * 设置确定按钮显示信息
         */
        public Builder setPositiveButton(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        /**
         * 设置确定按钮显示信息
         */
        public Builder setPositiveButton(int positiveText) {
            mPositiveText = (String) mContext.getText(positiveText);
            return this;
        }

        /**
         * 设置取消按钮显示信息
         */
        public Builder setNegativeButton(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        /**
         * 设置取消按钮显示信息
         */
        public Builder setNegativeButton(int negativeText) {
            mNegativeText = (String) mContext.getText(negativeText);
            return this;
        }

        /**
         * 设置按钮监听
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            // Receives mDialog together with BUTTON_NEGATIVE or BUTTON_POSITIVE from onClick.
            mOnClickListener = listener;
            return this;
        }
    }
}
