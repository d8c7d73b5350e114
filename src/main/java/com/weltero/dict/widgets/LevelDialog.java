/*
 * Builds a themed dialog that lists a subject's levels. The Builder collects a subject name, a
 * level list and word and level counts through chained setters. create then inflates the layout,
 * fills the title and message from those values, binds the list to a recycler view and wires the
 * button back to the Builder's onClick. The click handler forwards the positive and solo buttons
 * to the caller's listener as BUTTON_POSITIVE and dismisses the dialog on every click, so create
 * must run before any click.
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.adapter.DialogLevelItemAdapter;
import com.weltero.dict.model.Level;
import com.weltero.dict.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelDialog extends Dialog {

    public LevelDialog(Context context) {
        super(context);
    }

    public LevelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder implements View.OnClickListener {
        private Context mContext;
        private CharSequence mMessage;
        private View mLayout;
        private LevelDialog mDialog;
        /**
         * The Builder's own copy of the levels, so later additions to or removals from the
         * caller's list do not reach the adapter.
         */
        private CopyOnWriteArrayList<Level> mList;
        private DialogInterface.OnClickListener mOnClickListener;
        private String mName;
        /**
         * Values shown in the title and message; setList fills them, and the explicit setters
         * override them.
         */
        private int mWordNumber;
        private int mLevelNumber;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        /**
         * Adds each level's word_number to the current word count rather than replacing it:
         * setWordNumber(10) followed by levels with "5" and "7" yields 22, and a second setList
         * call adds again. The level count is simply the list size.
         */
        public Builder setList(List<Level> list) {
            mList = new CopyOnWriteArrayList<>();
            mList.addAll(list);
            for (Level level : list) {
                mWordNumber += Utils.parseInt(level.getWord_number());
            }
            mLevelNumber = list.size();
            return this;
        }


        public Builder setSubject(String subjectName) {
            mName = subjectName;
            return this;
        }

        public Builder setWordNumber(int number) {
            mWordNumber = number;
            return this;
        }

        public Builder setWordLevelNumber(int number) {
            mLevelNumber = number;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public LevelDialog create() {
            return create(R.layout.dialog_level_layout);
        }

        /**
         * Create the custom dialog
         */
        public LevelDialog create(int resId) {
            // Reads every field at this point, so setters called afterward do not change this
            // dialog.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            mDialog = new LevelDialog(mContext, R.style.Dialog);
            mLayout = inflater.inflate(resId, null);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            TextView textView = ((TextView) mLayout.findViewById(R.id.dialog_title));
            // The title formats the subject name and the summed word count; the message formats
            // the level count.
            textView.setText(mContext.getString(R.string.dialog_level_title, mName, mWordNumber));

            textView = ((TextView) mLayout.findViewById(R.id.dialog_message));
            textView.setText(mContext.getString(R.string.dialog_level_content, mLevelNumber));

            // Without setList no adapter is attached and the list view stays empty.
            if (mList != null) {
                DialogLevelItemAdapter adapter = new DialogLevelItemAdapter(
                        mContext, mList);
                MyRecyclerView recyclerView = (MyRecyclerView) mLayout.findViewById(R.id.dialog_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            // Only the solo button is wired here; onClick also accepts the positive button id if a
            // click from it is routed there.
            mLayout.findViewById(R.id.dialog_solo_button)
                    .setOnClickListener(this);

            mDialog.setContentView(mLayout);
            return mDialog;
        }

        /**
         * Null until create has inflated a layout.
         */
        public View getLayout() {
            return mLayout;
        }


        @Override
        public void onClick(View v) {
            // Without a listener, a click only dismisses the dialog.
            if (mOnClickListener != null) {
                int viewId = v.getId();
                if (R.id.dialog_positive_button == viewId
                        || R.id.dialog_solo_button == viewId) {
                    mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
            // Runs for every click, whether or not the listener was called.
            mDialog.dismiss();
        }
    }
}
