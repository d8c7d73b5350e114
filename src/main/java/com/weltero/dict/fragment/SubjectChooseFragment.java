/*
 * Lets the user pick an exam subject at two levels: a row of title subjects built from the
 * presenter's list, and a three-column grid of type 2 subjects loaded from the content provider.
 * Each level keeps one selected id, with -1 meaning none, and tapping the selected entry again
 * clears it. The selections start from the user's saved ids and drive the hint text. They are
 * saved through the presenter when the start button is tapped while online.
 */
package com.weltero.dict.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.adapter.SubjectChooseAdapter;
import com.weltero.dict.base.BaseCursorListFragment;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.base.RecyclerViewGridAdapter;
import com.weltero.dict.common.Constant;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Subject;
import com.weltero.dict.presenter.SubjectPresenter;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.NetUtils;
import com.weltero.dict.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectChooseFragment extends BaseCursorListFragment<List<Subject>, SubjectPresenter> {

    @Bind(R.id.tv_subject_hint)
    TextView mHintView;
    @Bind(R.id.ll_subject_title_layout)
    LinearLayout mTitleLayout;

    private ArrayList<Subject> mTitleList;

    /**
     * Grid selection; -1 means none. Its name and word counts are refreshed from the cursor on
     * load and on each grid tap.
     */
    private int mSelectedCatId = -1;
    private String mSelectedCatName;
    /**
     * Title-row selection; -1 means none. Its name is only filled when a title view with this id
     * is built or tapped.
     */
    private int mSelectedTitleCatId = -1;
    private String mSelectedTitleCatName;

    /**
     * Word counts of the grid subject. The hint shows the first when title id 1 is chosen and the
     * second otherwise.
     */
    private int mSelectedToeflWordNum;
    private int mSelectedIeltsWordNum;

    private int mItemHeight, mItemWidth;
    private int mItemPadding, mItemMidMargin;

    @OnClick(R.id.bt_start)
    public void start(){
        if (!NetUtils.isConnected(mContext)) {// 断网
            ToastUtils.showToast(mContext, "联网才能更换考试哦");
        } else {
            // The grid choice wins, and the title choice is used alone only when no grid entry is
            // picked. For example, grid -1 and title 2 saves 2 with minor id 0 and an empty second
            // name.
            int catId = mSelectedCatId == -1 ? mSelectedTitleCatId : mSelectedCatId;
            if (catId == -1) {
                ToastUtils.showToast(mContext, R.string.subject_choose_toast);
            } else {
                if (mSelectedCatId == -1) {
                    mPresenter.saveCatId(catId, 0, mSelectedTitleCatName, "");
                } else {
                    // With both chosen, the grid id is saved as the main id and the title id as
                    // the minor one.
                    mPresenter.saveCatId(catId, mSelectedTitleCatId, mSelectedCatName, mSelectedTitleCatName);
                }
            }
        }
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mSelectedCatId = UserManager.getInstance().getUser().getCatid();
        mSelectedTitleCatId = UserManager.getInstance().getUser().getMinor_catid();
        // A user with no minor id and a main id below 3 is treated as having picked a title
        // subject. Catid 1 with minor 0 becomes title 1 and no grid entry, while catid 5 with
        // minor 1 stays as grid 5 and title 1.
        if (mSelectedTitleCatId <= 0 && mSelectedCatId < 3) {
            mSelectedTitleCatId = mSelectedCatId;
            mSelectedCatId = -1;
        }
    }

    @Override
    protected void setEmptyDataView() {

    }

    @Override
    public void onRequestNoData(String reason) {
    }

    @Override
    protected SubjectPresenter createPresenter() {
        return new SubjectPresenter(this);
    }

    @Override
    protected boolean resolveData(List<Subject> object) {
        return true;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Wraps the cursor adapter in a three-column grid sized from the values set in createView.
        RecyclerViewGridAdapter recyclerViewGridAdapter = new  RecyclerViewGridAdapter(mContext, 3, createCursorAdapter());

        recyclerViewGridAdapter.setItemSize(mItemWidth, mItemHeight);
        recyclerViewGridAdapter.setMargin(mItemPadding,
                mItemPadding, mItemMidMargin,
                mItemMidMargin, mItemMidMargin);
        return recyclerViewGridAdapter;
    }

    @Override
    protected RecyclerViewCursorAdapter createCursorAdapter() {
        mCursorAdapter = new SubjectChooseAdapter(mContext, mCursor);
        ((SubjectChooseAdapter)mCursorAdapter).setSelectedCatId(mSelectedCatId);
        return mCursorAdapter;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                ProviderContract.Subject.CONTENT_URI, null,
                "type=? ", new String[]{"2"}, "display_order ASC ");
    }

    @Override
    protected void itemClicked(Cursor cursor) {
        if (mCursorAdapter instanceof SubjectChooseAdapter) {
            int tempCatId = cursor.getInt(cursor.getColumnIndex("CAT_ID"));
            // Tapping the selected cell again clears the grid selection, but the word counts are
            // still read from the tapped row.
            if(mSelectedCatId == tempCatId) {
                tempCatId = -1;
            }
            mSelectedCatId = tempCatId;
            if(mSelectedCatId == -1) {
                mSelectedCatName = "";
            } else {
                mSelectedCatName = cursor.getString(cursor.getColumnIndex("name"));
            }
            mSelectedToeflWordNum = cursor.getInt(cursor.getColumnIndex("toefl_word_num"));
            mSelectedIeltsWordNum = cursor.getInt(cursor.getColumnIndex("ielts_word_num"));
            ((SubjectChooseAdapter)mCursorAdapter).setSelectedCatId(mSelectedCatId);
            mListView.getAdapter().notifyDataSetChanged();
            setHintText();
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, View view) {
        mItemPadding = (int) (40 * Constant.SCALE_X);
        mItemMidMargin = (int) (20 * Constant.SCALE_X);
        // Three cells share the width left after two outer paddings and two gaps. With SCALE_X 1
        // on a 720-pixel screen, padding 40 and gap 20 give (720 - 80 - 40) / 3 = 200.
        mItemWidth = (Constant.SCREEN_WIDTH - mItemPadding * 2 - mItemMidMargin * 2) / 3;
        mItemHeight = (int) (65 * Constant.SCALE_Y);
        setRefreshEnable(false);
    }

    @Override
    protected void requestData() {
        mPresenter.getSubjects();
    }

    @Override
    protected void loadFinish(Cursor cursor) {
        super.loadFinish(cursor);
        // Finds the saved grid subject in the fresh cursor to fill in its name and word counts,
        // which setupViews does not read. The loop stops at the first match.
        if (mSelectedCatId >= 0 && cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int catId = cursor.getInt(cursor.getColumnIndex("CAT_ID"));
                    if (catId == mSelectedCatId) {
                        mSelectedToeflWordNum = cursor.getInt(cursor.getColumnIndex("toefl_word_num"));
                        mSelectedIeltsWordNum = cursor.getInt(cursor.getColumnIndex("ielts_word_num"));
                        mSelectedCatName = cursor.getString(cursor.getColumnIndex("name"));
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }

        mTitleList = mPresenter.getTitleSubjects();
        // Old title views are removed first so each load rebuilds the row without duplicates.
        mTitleLayout.removeAllViews();
        for(Subject subject : mTitleList) {
            addTitleView(subject);
        }
        setHintText();
    }

    private void addTitleView(Subject subject) {
        View itemView = getLayoutInflater(new Bundle()).inflate(R.layout.item_choose_subject_layout, null);
        TextView subjectTextView = (TextView) itemView.findViewById(R.id.tv_subject);
        subjectTextView.setText(subject.getName());
        subjectTextView.setWidth(mItemWidth);
        subjectTextView.setHeight(mItemHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
        layoutParams.setMargins(0, 0, mItemMidMargin, mItemMidMargin);
        subjectTextView.setOnClickListener(this);
        // The plain tag holds the subject id and the R.id.name tag holds its name; onClick and
        // refreshTitleLayout read them back.
        subjectTextView.setTag(subject.getCatid());
        subjectTextView.setTag(R.id.name, subject.getName());
        subjectTextView.setLayoutParams(layoutParams);
        mTitleLayout.addView(subjectTextView);
        // This is where a title selection restored in setupViews gets its name.
        if (subject.getCatid() == mSelectedTitleCatId) {
            subjectTextView.setSelected(true);
            mSelectedTitleCatName = subject.getName();
        }
    }

    @Override
    public void onClick(View view) {
        int cateId = (int) view.getTag();

        // Same toggle as the grid: tapping the chosen title clears the id to -1 and the name to
        // empty.
        if (mSelectedTitleCatId == cateId) {
            cateId = -1;
        }
        mSelectedTitleCatId = cateId;
        if (mSelectedTitleCatId != -1) {
            mSelectedTitleCatName = (String) view.getTag(R.id.name);
        } else {
            mSelectedTitleCatName = "";
        }
        refreshTitleLayout();
        setHintText();
    }

    private void setHintText() {
        // The hint needs both levels chosen. Title id 1 picks the first word count, and any other
        // id picks the second.
        if(mSelectedCatId == -1 || mSelectedTitleCatId == -1) {
            mHintView.setVisibility(View.GONE);
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(Html.fromHtml(getString(R.string.subject_choose_hint,
                    mSelectedTitleCatId == 1
                            ? mSelectedToeflWordNum
                            : mSelectedIeltsWordNum)));
        }
    }

    private void refreshTitleLayout() {
        for(int i = 0; i < mTitleLayout.getChildCount(); i ++) {
            View childView = mTitleLayout.getChildAt(i);
            // Marks only the child whose id tag equals the current title selection, unmarking the
            // rest.
            childView.setSelected((int)childView.getTag() == mSelectedTitleCatId);
        }
    }
}
