/*
 * Loads the list of strengthen groups for one type and cat_id page by page, caching each page in
 * the Strengthen table of the content provider. It also fetches a word count for the same pair.
 * getStrengthen consults that cache first. A refresh with cached rows only reports how many pages
 * are held, while other calls turn the cached row count into the next page to request and append
 * the rows that come back. After a load, the view is told the page number through
 * onGetCacheDataSuccess.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.weltero.dict.App;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.callback.IStrengthenListView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.User;
import com.weltero.dict.provider.ProviderContract;

import java.util.List;

public class StrengthenTongyiciPresenter extends BasePresenter<IStrengthenListView<List<Strengthen>>> {
    /**
     * Groups per page. It is sent to the API and used to turn cached row counts into page numbers.
     */
    private static final int PAGESIZE = 20;

    public StrengthenTongyiciPresenter(IStrengthenListView<List<Strengthen>> view) {
        super(view);
    }


    public User getUser()
    {
        return UserManager.getInstance().getUser();
    }

    public void getIntensifyWordNum(Integer catid, Integer type) {
        addSubscription(mApiService.getIntensifyWordNum(catid, type),
                new SubscriberCallBack<Object>(mView.getContext()) {
                    @Override
                    protected void onSuccess(Object response) {

                        // The braces are stripped from the response's string form and the int
                        // after the first "=" is taken, so a response that prints as {n=12}
                        // reports 12.
                        String keyValue=response.toString().replace("}","").replace("{","");
                        if (mView != null) {
                            mView.onGetIntensifyWordNumSuccess(Integer.parseInt(keyValue.split("=")[1]));
                        }
                    }

                    @Override
                    protected void onFailure(ResultResponse response) {
                        if (mView != null) {

                            mView.onRequestNoData(response.getMessage());
                        }
                    }


                    @Override
                    protected boolean isShowProgress() {
                        return false;
                    }
                });
    }

    /**
     * With isdelete set, the cache for this type and cat_id is cleared first. count is then 0, and
     * page 1 is requested.
     */
    public void getStrengthen(final int catid,final int type, final int order, int size, int page, boolean isdelete) {
        int curpage = 1;


        // Clearing first makes count 0 below, so page 1 is requested and the cache is rebuilt from
        // it.
        if(isdelete)
        {
            Log.v("delete","strengthen table");
            App.getInstance().getContentResolver().delete(ProviderContract.Strengthen.CONTENT_URI, "type=? and cat_id=?", new String[]{String.valueOf(type),String.valueOf(catid)});
        }
            Cursor cursor=App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                    "type=?  and cat_id=?", new String[]{String.valueOf(type), String.valueOf(catid)}, "_id ASC ");
            int count = cursor.getCount();

            cursor.close();

            Log.v("page",""+page);
            Log.v("count",""+count);

            if (count > 0) {

                if (page == 1)//刷新
                {
                    // The pages held: 45 rows gives 3, and 10 rows gives 1.
                    int firstpage=(int)Math.ceil(count/(double)PAGESIZE);
                    if(mView!=null)
                    {
                        mView.onGetCacheDataSuccess(firstpage);
                    }
                    return;

                } else if(page==0){

                    //加载缓存数据

                    page=1;///从第一页开始缓存，获取下一页的当前页数
                    // With cached rows and page 0, the view is told page 1 at once. Because page
                    // then becomes 1, page 1 is requested again below, its rows are appended, and
                    // page 1 is reported a second time.
                    mView.onGetCacheDataSuccess(1);




                }

            }

        // count 0 also covers a cache just cleared by isdelete; in that case any page starts at 1.
        if (page == 1 || count == 0) {
            curpage = 1;
        } else {

            // Any page other than 1: fewer than 20 rows requests page 2. 40 rows requests 40/20+1
            // = 3.
            if(count<PAGESIZE)//第一次取下一页，此时已经有第一组缓存；
            {
                curpage=2;
            }else
            {
                // count/PAGESIZE is integer division before ceil, so 45 rows gives 2 and page 3 is
                // requested; 40 rows gives 3 as well.
                curpage=(int)Math.ceil(count/PAGESIZE)+1;
            }
        }
        Log.v("curpage",""+Math.ceil(count/PAGESIZE));

        // curpage is assigned more than once, so this final copy is what the anonymous callback
        // can read.
        final int pageForCallback=curpage;
        addSubscription(mApiService.getStrengthen(catid,type,order,PAGESIZE, curpage),
                new SubscriberCallBack<List<Strengthen>>(mView.getContext()) {
                    @Override
                    protected void onSuccess(List<Strengthen> response) {



                        ContentValues[] values=new ContentValues[response.size()];
                        for(int i=0;i<response.size();i++)
                        {
                            Strengthen strengthen=response.get(i);
                            values[i]=new ContentValues();
                            values[i].put("strengthen_id",strengthen.getId());
                            values[i].put("cat_id",catid);
                            values[i].put("name",strengthen.getName());
                            values[i].put("type",type);
                            values[i].put("_explain",strengthen.getExplain());
                            values[i].put("words",strengthen.getWordsAsString());
                            values[i].put("word_number",strengthen.getWord_number());

                        }

                        // The appended rows raise the count that the next call turns into a page
                        // number.
                        App.getInstance().getContentResolver().bulkInsert(ProviderContract.Strengthen.CONTENT_URI, values);


                        if (mView != null) {
                            mView.onRequestSuccess(response);
                          // Reports the page just requested, for example 3 after loading with 40
                          // cached rows.
                          mView.onGetCacheDataSuccess(pageForCallback);
                        }
                    }

                    @Override
                    protected void onFailure(ResultResponse response) {
                        if (mView != null) {

                            mView.onRequestNoData(response.getMessage());
                        }
                    }

                    @Override
                    protected boolean isShowProgress() {
                        return false;
                    }
                });

    }

}
