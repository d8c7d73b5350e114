/*
 * Shows a bottom sheet with two wheels: the left one lists subject domains and the right one lists
 * the subjects of the chosen domain. Both are filled from the DictProvider subject table, read in
 * display_order. Rows are split by their type column into three pairs of parallel name and id
 * lists, and mLeftSelectedIndex, the chosen type, decides which pair the right wheel and the id
 * lookups use. The account's current category preselects the wheels, the wheel listeners keep
 * mSelectedCatId and mSelectedTitleCatName in step with the wheels, and the start button hands
 * both to SubjectPresenter.startPractice.
 */
package com.weltero.dict.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weltero.dict.R;
import com.weltero.dict.view.SubjectView;
import com.weltero.dict.manager.AccountManager;
import com.weltero.dict.presenter.SubjectPresenter;
import com.weltero.dict.utils.CommonUtils;
import com.weltero.dict.model.Subject;
import com.weltero.dict.provider.DictProvider;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectDialog extends Dialog implements View.OnClickListener {
    WheelView mLeftWheelView;
    WheelView mRightWheelView;
    protected Activity mContext;
    /**
     * Starts empty, so no row can match until onCreate copies in the account's category id.
     */
    private String mSelectedCatId = "";
    /**
     * Holds the type (1, 2 or 3) of the chosen domain, not a zero-based position; it stays 0 until
     * a row matches or the left wheel moves.
     */
    private int mLeftSelectedIndex;
    /**
     * Each Str list and the Ids list with the same number are appended together, so position i in
     * one is the name for id i in the other.
     */
    private List<String> mRightListStr1;
    private List<String> mRightListStr2;
    private List<String> mRightListStr3;
    private List<String> mRightListIds1;
    private List<String> mRightListIds2;
    private List<String> mRightListIds3;
    private String mSelectedTitleCatName;
    private SubjectPresenter mPresenter;

    public ChooseSubjectDialog(Activity context) {
        super(context, R.style.Theme_Dialog_From_Bottom);

        this.mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Any value other than 1 or 2, including the initial 0, falls through to the third pair of
     * lists.
     */
    private List<String> getListIds() {
        return mLeftSelectedIndex == 1 ? mRightListIds1 : mLeftSelectedIndex == 2 ? mRightListIds2 : mRightListIds3;
    }

    private List<String> getListStr() {
        return mLeftSelectedIndex == 1 ? mRightListStr1 : mLeftSelectedIndex == 2 ? mRightListStr2 : mRightListStr3;
    }

    private void getSubject(){
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(DictProvider.SubjectTable.CONTENT_URI,
                    null, null, null, "display_order ASC ");
            ArrayList<String> domains = new ArrayList<>();
            int selectedIndex = 0;

            // A null or empty cursor leaves both wheels unfilled.
            if(cursor != null && cursor.moveToFirst()){
                do {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    String catid = cursor.getString(cursor.getColumnIndex("CAT_ID"));
                    String catName = cursor.getString(cursor.getColumnIndex("name"));
                    // The matching row's position is the size of its type's list before this row
                    // is appended; if two type-2 rows came before it, it lands at index 2.
                    if(TextUtils.equals(mSelectedCatId, catid)){
                        mLeftSelectedIndex = type;
                        if (type == 1) {
                            selectedIndex = mRightListStr1.size();
                        } else if (type == 2) {
                            selectedIndex = mRightListStr2.size();
                        } else {
                            selectedIndex = mRightListStr3.size();
                        }
                    }
                    if(type == 1) {
                        mRightListStr1.add(catName);
                        mRightListIds1.add(catid);
                    }else if(type == 2) {
                        mRightListStr2.add(catName);
                        mRightListIds2.add(catid);
                    }else{
                        mRightListStr3.add(catName);
                        mRightListIds3.add(catid);
                    }

                    // Each domain is kept once, in order of first appearance; the left wheel's
                    // positions are then read as type values.
                    String domain = cursor.getString(cursor.getColumnIndex("domain"));
                    if(!domains.contains(domain)){
                        domains.add(domain);
                    }
                } while(cursor.moveToNext());

                mLeftWheelView.setItems(domains);
                // Types start at 1, so type 2 selects the second left item.
                mLeftWheelView.setSelection(mLeftSelectedIndex - 1);
                mRightWheelView.setItems(mLeftSelectedIndex == 1 ? mRightListStr1 : mLeftSelectedIndex == 2 ? mRightListStr2 : mRightListStr3);
                mRightWheelView.setSelection(selectedIndex);
            }
        } catch(Exception e){
        } finally {
            // Runs whether reading succeeded or threw; an exception above is dropped and the
            // wheels keep whatever had been set.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and 350 dp tall, pinned to the bottom of the window.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        lp.height = CommonUtils.dpToPx(350.0F, mContext.getResources());
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel) {
            dismiss();
        }else if(v.getId() == R.id.bt_start){
            // Uses whatever the wheels last set, or the account's own category if the user never
            // moved them.
            mPresenter.startPractice(CommonUtils.formatCatId(mSelectedCatId), 0, mSelectedTitleCatName, "");
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_subject_layout);
        // Only startPractice is called on this presenter here, so the result callbacks are left
        // empty.
        mPresenter = new SubjectPresenter(new SubjectView<List<Subject>>() {
            @Override
            public Activity getContext() {
                return mContext;
            }

            @Override
            public void onRequestSuccess(List<Subject> data) {
            }

            @Override
            public void onRequestNoData(String message) {
            }

            @Override
            public void onRequestError(String message) {
            }
        });
        mLeftWheelView = (WheelView) findViewById(R.id.wheel_view_left);
        mRightWheelView = (WheelView) findViewById(R.id.wheel_view_right);

        initLayoutParams();

        // Read before getSubject so the matching row can preselect both wheels.
        mSelectedCatId = String.valueOf(AccountManager.getInstance().getUserInfo().getCatid());
        mSelectedTitleCatName = AccountManager.getInstance().getUserInfo().getCat_name();
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.bt_start).setOnClickListener(this);

        // These lists must exist before getSubject appends to them.
        mRightListStr1 = new ArrayList<>();
        mRightListStr2 = new ArrayList<>();
        mRightListStr3 = new ArrayList<>();
        mRightListIds1 = new ArrayList<>();
        mRightListIds2 = new ArrayList<>();
        mRightListIds3 = new ArrayList<>();

        mLeftWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                // Reselecting the same domain keeps the current subject; a new domain resets the
                // choice to its first subject, so the pending id comes from the new column.
                if (mLeftSelectedIndex != index) {
                    mLeftSelectedIndex = index;
                    mRightWheelView.setItems(getListStr());
                    mSelectedCatId = getListIds().get(0);
                    mSelectedTitleCatName = getListStr().get(0);
                }
            }
        });

        mRightWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                // The index is read as 1-based: index 1 maps to the first id of the current
                // column.
                mSelectedCatId = getListIds().get(index - 1);
                mSelectedTitleCatName = item;
            }
        });

        // Called last because it needs the wheels, the lists and the saved category id set up
        // above.
        getSubject();
    }

}
