/*
 * Loads one Cursor through LoaderManager: onCreate reads the loader id from the ARG_LOADER_ID
 * argument, initLoader or restartLoader start it, and the callbacks hand results to the subclass's
 * loadFinish and loadReset. The subclass supplies the loader through createLoader.
 */
package com.weltero.dict.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public abstract class BaseCursorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String ARG_LOADER_ID="loaderId";
    protected int mLoaderId;
    protected Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; without a bundle this line throws.
        mLoaderId=getArguments().getInt(ARG_LOADER_ID);
    }

    protected void initLoader(){
        getLoaderManager().initLoader(mLoaderId, null, this);
    }

    public void restartLoader() {
        try {
            getLoaderManager().restartLoader(mLoaderId, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // createLoader must return a CursorLoader or null, or the cast throws.
        CursorLoader cursorLoader= (CursorLoader) createLoader(id,args);
        //强制间隔N 毫秒之后，去执行加载操作。如果在这个时间里面数据改动了，那么最后的Cursor将是 N ms以后的。
        if(cursorLoader!=null)cursorLoader.setUpdateThrottle(300L);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, keeping the previous mCursor.
        if(data!=null){
            mCursor=data;
            loadFinish(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loadReset();
    }

    protected abstract Loader<Cursor>  createLoader(int id, Bundle args);

    protected abstract void loadFinish(Cursor data);

    protected abstract void loadReset();
}
