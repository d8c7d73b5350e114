/*
 * Shows one category of strengthen word groups for the user's current subject as a paged list read
 * from a content-provider cursor. setupViews reads the subject from the presenter's user, then
 * lets the subclass set the type, title and detail activity. The loader queries rows of that type
 * and subject, while requestData asks the presenter for pages of PAGESIZE rows. Presenter
 * callbacks end loading, show the empty state or a toast, and for type 3 fill in the title count;
 * a click sends the row and its neighbours' ids to the detail activity.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.adapter.StrengthenTongyiciAdapter;
import com.weltero.dict.base.BaseCursorListFragment;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.callback.IStrengthenListView;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.StrengthenTongyiciPresenter;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.widgets.EmptyView;

import java.util.List;

public abstract class StrengthenListBaseFragment extends BaseCursorListFragment<List<Strengthen>, StrengthenTongyiciPresenter> implements IStrengthenListView<List<Strengthen>> {

    /**
     * Rows asked for in every getStrengthen request.
     */
    private static final int PAGESIZE = 20;

    public Integer mType = 1; // 大类型  1=同义词，2=同根词，3=衍生词

    /**
     * Sort order sent with each request and to the detail screen. The order button flips it
     * between 1 and 2, and that button is only wired for type 3.
     */
    private int mOrderType = 1;
    private int mCatId;
    public String mCatName;

    private String mStrengthenName;
    /**
     * Scratch holder for ids read in onItemClick; after a click it holds the id of the last
     * neighbour row read.
     */
    private int mStrengthenid;
    private String mStrengthenCh = "";
    private String mStrengthenWordlist;

    private User mUser;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.titletip)
    public TextView mTitle;

    /**
     * Detail screen opened on item click. The subclass sets it in setItemClickActivity, so it
     * stays null until setupViews has run.
     */
    public Class mActivityClass;


    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // mCatName must be set before init because the list subclasses put it into their title.
        // init must run before the mType check below, since init is where mType gets its value.
        mUser = mPresenter.getUser();
        mCatId = mUser.getCatid();
        mCatName = mUser.getCat_name();
        init();
        setItemClickActivity();

        if(mType == 3) {
            mPresenter.getIntensifyWordNum(mCatId,mType);

            // The toggle restarts the loader and refetches from page 1 so the list follows the new
            // order. For example, order 1 becomes 2 and page 1 is requested with the last argument
            // true, as requestData does for that page.
            view.findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == mOrderType) {
                        mOrderType = 2;
                    } else {
                        mOrderType = 1;
                    }
                    restartLoader(mLoaderId);
                    mPageNo = 1;
                    mPresenter.getStrengthen(mCatId, mType, mOrderType, PAGESIZE, mPageNo, true);
                }
            });
        }
    }

    @Override
    public void onRequestNoData(String message) {
        mLoading = false;
        closeRefresh();

        // An empty cursor means nothing is listed, so the empty view appears. With rows already
        // shown, no data only means the end was reached, which a toast reports.
        int count = mCursor.getCount();
        if(count == 0) {
            emptyView.setState(EmptyView.State.NO_DATA, "无数据");
        }else {
            Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void init();

    protected abstract void setItemClickActivity();

    @Override
    protected StrengthenTongyiciPresenter createPresenter() {
        return new StrengthenTongyiciPresenter(this);
    }

    @Override
    protected RecyclerViewCursorAdapter createCursorAdapter() {
        mCursorAdapter = new StrengthenTongyiciAdapter(mContext, mCursor,mType);

        return mCursorAdapter;
    }

    @Override
    protected void createView(LayoutInflater inflater, View view) {
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Selects rows matching both the current type and the subject id, in the provider's
        // default order.
        return new CursorLoader(getActivity(),
                ProviderContract.Strengthen.CONTENT_URI, null,
                "type=?  and cat_id=?"
                , new String[]{String.valueOf(mType), String.valueOf(mCatId)}, null);
    }

    @Override
    protected void itemClicked(Cursor cursor) {

    }

    @Override
    public void onItemClick(View view, int position) {

        // The header count lets an adapter position map to a cursor row; nothing happens when the
        // move fails.
        if(moveCursorIndex(mCursor,position,mListView.getHeaderSize())) {
            TextView ciyiTextView = (TextView) view.findViewById(R.id.ciyi);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(mContext, ciyiTextView, "cover");

            Bundle optionsBundle = options.toBundle();

            Intent intent = new Intent(mContext, mActivityClass);
            mStrengthenid = mCursor.getInt(mCursor.getColumnIndex("strengthen_id"));
            mStrengthenName = mCursor.getString(mCursor.getColumnIndex("name"));

            // For type 1 the _explain column replaces name as the title sent to the detail screen.
            // For types 2 and 3 name stays the title, and _explain goes out as strengthenCh.
            if (mType == 1) {
                mStrengthenName = mCursor.getString(mCursor.getColumnIndex("_explain"));
            }

            if (mType == 2 || mType == 3) {
                mStrengthenCh = mCursor.getString(mCursor.getColumnIndex("_explain"));

            }

            mStrengthenWordlist = mCursor.getString(mCursor.getColumnIndex("word_list"));

            intent.putExtra("mOrderType", mOrderType);
            intent.putExtra("strengthenid", mStrengthenid);
            intent.putExtra("strengthenname", mStrengthenName);
            intent.putExtra("strengthenCh", mStrengthenCh);
            // The position is sent without headers: position 3 with one header becomes row 2.
            intent.putExtra("strengthenposition", position - mListView.getHeaderSize());
            intent.putExtra("strengthenwordlist", mStrengthenWordlist);

            // Neighbour ids let the detail screen step through the list. Continuing the example,
            // the next id comes from row 3, or -1 when there is none, and the previous id comes
            // from row 1, or 0 at the start. These reads leave the cursor on a neighbour row.
            if (moveCursorIndex(mCursor,position + 1,mListView.getHeaderSize())) {
                mCursor.moveToPosition(position + 1 - mListView.getHeaderSize());
                mStrengthenid = mCursor.getInt(mCursor.getColumnIndex("strengthen_id"));
                intent.putExtra("strengthenidnext", mStrengthenid);

            } else {
                intent.putExtra("strengthenidnext", -1);
            }

            if (position - 1 >= 0) {
                if (moveCursorIndex(mCursor,position - 1,mListView.getHeaderSize())) {
                    mCursor.moveToPosition(position - 1 - mListView.getHeaderSize());
                    mStrengthenid = mCursor.getInt(mCursor.getColumnIndex("strengthen_id"));
                    intent.putExtra("strengthenidprev", mStrengthenid);
                } else {
                    intent.putExtra("strengthenidprev", 0);
                }
            }else {
                intent.putExtra("strengthenidprev", 0);
            }

            ActivityCompat.startActivity(mContext, intent, optionsBundle);
        }
    }

    @Override
    protected void requestData() {

        // Only page 1 of type 3 passes true as the last argument, the same value the order toggle
        // sends. Every other page or type passes false.
        if (mType == 3) {
            if (mPageNo == 1) {
                mPresenter.getStrengthen(mCatId, mType, mOrderType, PAGESIZE, mPageNo, true);
            } else {
                mPresenter.getStrengthen(mCatId, mType, mOrderType, PAGESIZE, mPageNo, false);
            }

        } else {
            mPresenter.getStrengthen(mCatId, mType, mOrderType, PAGESIZE, mPageNo, false);
        }

    }

    @Override
    protected void setEmptyDataView() {
        setEmptyView(EmptyView.State.NO_DATA, false);
    }

    @Override
    protected boolean resolveData(List<Strengthen> object) {
        return false;
    }

    @Override
    protected void loadFinish(Cursor cursor) {
        super.loadFinish(cursor);

        // A null cursor is left alone; an empty one switches the empty view to its no-data state.
        if(cursor != null) {
            int count = cursor.getCount();
            if(count == 0) {
                emptyView.setState(EmptyView.State.NO_DATA, "无数据");
            }
        }
    }

    @Override
    public void onGetCacheDataSuccess(int pageNo) {
        // Cached data sets which page is requested next. When page 1 comes from the cache alone
        // this is the only answer, so it ends the load.
        mLoading = false;
        mPageNo = pageNo;
    }

    @Override
    public void onGetIntensifyWordNumSuccess(int intensifyWordNum) {
        // Replaces the zero placeholder that the type 3 subclass puts in the title during init.
        mTitle.setText("已学习单词中，" + intensifyWordNum + "个单词有衍生词汇需掌握");
    }
}
