/*
 * List fragment whose rows come from Cursors delivered by LoaderManager. newInstance packs the
 * tag, load type and layout id into arguments; onCreate reads them and derives mLoaderId, and
 * onActivityCreated runs createActivity, which attaches mCursorAdapter to the list and starts the
 * main loader. Results for mLoaderId go through loadFinish, which swaps the cursor into
 * mCursorAdapter and switches between list and empty view; results for ids registered with
 * addOtherLoader go to mCursorMap and loadOtherFinish. Clicks become cursor positions by
 * subtracting the header count.
 */
package com.weltero.dict.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.weltero.dict.common.Constant;
import com.weltero.dict.utils.Utils;
import com.weltero.dict.widgets.EmptyView;

import java.util.Map;

public abstract class BaseCursorListFragment<T, V extends BasePresenter> extends BaseListFragment<T, V>
        implements LoaderManager.LoaderCallbacks<Cursor> {
    protected static final String ARG_TAG_ID = "tagId";

    protected int mLoadType;
    protected Cursor mCursor;
    protected String mTag;
    protected RecyclerViewCursorAdapter mCursorAdapter;
    protected Map<Integer, Cursor> mCursorMap;
    protected Map<Integer, RecyclerViewCursorAdapter> mCursorAdapterMap;

    /**
     * Returns null when instance is null; otherwise the same instance with its arguments replaced,
     * mediaType being stored under ARG_LOAD_ID.
     */
    public static BaseCursorListFragment newInstance(int mediaType, String tag, int layoutResId, BaseCursorListFragment instance) {
        if (instance != null) {
            Bundle args = new Bundle(3);
            args.putString(ARG_TAG_ID, tag);
            args.putInt(ARG_LOAD_ID, mediaType);
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadType = getArguments().getInt(ARG_LOAD_ID);
        mLayoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        mTag = getArguments().getString(ARG_TAG_ID);
        // The main loader id is the load type plus the parsed tag; ids passed to addOtherLoader
        // must differ from it, or their results are treated as the main list's.
        mLoaderId = mLoadType + Utils.parseInt(mTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createActivity();
    }

    @Override
    protected void createActivity() {
        super.createActivity();
        // The maps exist only when this returns true, and addOtherLoader and the callbacks for
        // other ids use them, so subclasses with extra loaders must override needQueryMoreCursor.
        if(needQueryMoreCursor()){
            mCursorMap=new ArrayMap<>();
            mCursorAdapterMap=new ArrayMap<>();
        }
        // mCursorAdapter is set only by createAdapter, which must have run before this point or
        // this line throws.
        mCursorAdapter.setRecyclerView(mListView);
        initLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mCursorAdapter = createCursorAdapter();
        return mCursorAdapter;
    }

    /**返回是否需要查询多个cursor*/
    protected boolean needQueryMoreCursor(){
        return false;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (moveCursorIndex(mCursor, position, mListView.getHeaderSize())) {
            itemClicked(mCursor);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        if (moveCursorIndex(mCursor, position, mListView.getHeaderSize())) {
            itemLongClicked(mCursor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursorAdapter != null) {
            // Drops the adapter's cursor so rows are no longer read from it once the fragment is
            // destroyed.
            mCursorAdapter.swapCursor(null);
        }
    }


    protected void itemLongClicked(Cursor cursor) {

    }

    protected abstract void itemClicked(Cursor cursor);

    protected abstract RecyclerViewCursorAdapter createCursorAdapter();

    @Override
    protected boolean hasData() {
        return mCursor != null && mCursor.getCount() > 0;
    }

    /**
     * Swaps the new cursor in first, then picks list, empty view or loading state from its row
     * count; closeRefresh runs for every non-null result, empty or not.
     */
    protected void loadFinish(Cursor data) {

        if (data != null) {
            mCursorAdapter.swapCursor(data);
            int count = data.getCount();
            if ( count== 0) {
                if (Constant.TRACE)
                    Log.d(TAG, "loadFinish count is 0, mLoading:" + mLoading + ",mInitialize:" + mInitialize);
                if (mLoading || !mInitialize) {
                    //如果不是结束刷新，而是要从第一页开始刷新，那么就要在刷新结束后，再去展示空页
                    setEmptyView(EmptyView.State.LOADING, false);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    setEmptyDataView();
                }
            } else {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
                setFooterVisibility();
            }

            try {
                // Adapter failures here are printed and ignored so closeRefresh below still runs.
                mListView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeRefresh();
        }
    }

    //将列表的position减去header数量，移动到cursor中对应的位置
    protected boolean moveCursorIndex(Cursor cursor, int position, int offset) {
        // E.g. 2 headers and position 3 give index 1; a tap on a header gives a negative index.
        int index = position - offset;
        // False for a null cursor, a header or an index past its end.
        return cursor != null && cursor.moveToPosition(index);
    }

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);


    protected void initLoader() {
        getLoaderManager().initLoader(mLoaderId, null, this);
    }

    /**
     * Takes any id, so it can also restart a loader added through addOtherLoader; failures, such
     * as calling while detached, are printed and ignored.
     */
    public void restartLoader(int loaderId) {
        try {
            getLoaderManager().restartLoader(loaderId, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader= (CursorLoader) createLoader(id,args);
        //强制间隔N 毫秒之后，去执行加载操作。如果在这个时间里面数据改动了，那么最后的Cursor将是 N ms以后的。
        if(cursorLoader!=null)cursorLoader.setUpdateThrottle(300L);
        return cursorLoader;
    }

    /**
     * Results for this id reach loadOtherFinish, and a reset of this id swaps null into the
     * adapter stored here.
     */
    public void addOtherLoader(int id,RecyclerViewCursorAdapter adapter){
        getLoaderManager().initLoader(id, null, this);
        mCursorAdapterMap.put(id,adapter);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Other ids store their cursor even when it is null; the main id ignores a null cursor and
        // keeps the previous mCursor.
        if(loader.getId()!=mLoaderId){
            mCursorMap.put(loader.getId(),data);
            loadOtherFinish(loader.getId(),data);
        }else{
            if(data!=null){
                mCursor=data;
                loadFinish(data);
            }
        }

    }

    protected void loadOtherFinish(int loaderId,Cursor data){

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // An id with a registered adapter only clears that adapter; any other id, registered
        // without an adapter or not at all, clears the main adapter.
        if(loader.getId()!=mLoaderId){
            RecyclerViewCursorAdapter adapter=mCursorAdapterMap.get(loader.getId());
            if(adapter!=null){
                adapter.swapCursor(null);
                return;
            }
        }
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(null);
        }

    }


}
