/*
 * Loads groups of words for a strengthen list from the API, page by page, and keeps them in the
 * Strengthen and Words tables of the content provider so that moving between groups can read the
 * cache. The next and prev methods look up the row beside the caller's position among the cached
 * groups of one type and cat_id. When that row and all its words are cached, they answer the view
 * at once; otherwise they call fetchDetailData. fetchDetailData downloads a group's words, stores
 * them, writes their ids into the group's word_list column and then tells the view.
 * getStrengthenForNext and the network branch of the next method append further pages of groups to
 * the cache.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.weltero.dict.App;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.callback.IStrengthenDetailListView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import java.util.List;

public class StrengthenTongyiciDetailPresenter extends BasePresenter<IStrengthenDetailListView<List<Word>>> {


    /**
     * Turns each word's getClassX() value into JSON for the temp_classify column in
     * fetchDetailData.
     */
    private Gson mGson = new Gson();
    /**
     * Word list sent to the view by the next method before a newly fetched group has its words;
     * fetchDetailData then sends the real list.
     */
    private static final String NOLIST = "-1";
    /**
     * Groups per page. It is sent to the API and also used to turn cached row counts into page
     * numbers.
     */
    private static final int PAGESIZE = 20;
    public StrengthenTongyiciDetailPresenter(IStrengthenDetailListView<List<Word>>  view) {
        super(view);
    }


    /**
     * Reads the cat id of the user that UserManager currently holds.
     */
    public Integer getCatId() {
        return UserManager.getInstance().getUser().getCatid();
    }


    /**
     * Requests the page after the cached rows for this type and cat_id, in the list's order, then
     * caches it. Reports the id of the first group in that page.
     */
    public void getStrengthenForNext(final int catid, final int type, int order) {


        // Only the row count is used here: it says how many groups of this type and cat_id are
        // already cached.
        Cursor cursorStrengthen=App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                "type=?  and cat_id=?", new String[]{String.valueOf(type), String.valueOf(catid)}, "_id ASC ");
        int spage;
        // 1 to 19 cached rows means only page 1 is held, so page 2 is asked for. Otherwise the
        // page after the cached ones: 40 rows gives page 3; 45 rows (a short last page) gives
        // page 4, which is empty; 0 rows gives page 1.
        if(cursorStrengthen.getCount()>0&&cursorStrengthen.getCount()<PAGESIZE)
        {
            spage=2;
        }else {
            spage=(int)Math.ceil(cursorStrengthen.getCount()/(double)PAGESIZE)+1;
        }
        // Closed before the request is made, since only the count was needed from it.
        cursorStrengthen.close();
        addSubscription(mApiService.getStrengthen(catid,type,order,PAGESIZE, spage),
                new SubscriberCallBack<List<Strengthen>>(mView.getContext()) {
                    @Override
                    protected void onSuccess(List<Strengthen> response) {

                        // One ContentValues per group. An empty page gives an empty array, so
                        // nothing is inserted and the view receives id -1.
                        ContentValues[] values=new ContentValues[response.size()];
                        int id=-1;
                        for(int i=0;i<response.size();i++)
                        {
                            Strengthen strengthen=response.get(i);
                            values[i]=new ContentValues();
                            if(i==0)//记录第一组id
                            {
                                id=strengthen.getId();
                            }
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


                        // The view gets only the first group's id; the other groups of the page
                        // are reached later through the cache.
                        mView.onGetNextStrengthenDataSuccess(id);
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
     * Finds the group after position among the cached groups of this type and cat_id. It reports
     * that group through onGetNextDataSuccess, together with the id of the group two ahead, or -1
     * when there is none. When no next row is cached, it loads the page instead.
     */
    public void getStrengthenDetailItemListForNext(int strengthenId, int position,final int catid,
                                                     final  int type,int page, String strengthenWordlist,int order) {
        // Both cursors are closed in finally, which also runs on the early return paths.
        Cursor cursor = null,cursorStrengthen=null;



        try {
            Log.v("position",position+"");
            cursorStrengthen=App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                    "type=?  and cat_id=?", new String[]{String.valueOf(type), String.valueOf(catid)}, null);


            boolean hasnext=false;
            // The bounds check keeps moveToPosition inside the rows. With 20 cached groups and
            // position 19 there is no next row, so hasnext stays false and a page is requested.
            if(position+1< cursorStrengthen.getCount())
            {
                hasnext=cursorStrengthen.moveToPosition(position+1);
            }

            Log.v("是否有下一下单词",hasnext+""+ cursorStrengthen.getCount()+strengthenId);

            if(!hasnext)//需要网络数据,将下一组的缓存替换当前缓存。然后再缓存下一页网络数据
            {


                // (position+1)/PAGESIZE is already integer division, so floor leaves it unchanged:
                // position 19 gives 1, and position 24 also gives 1.
                final int countpage=(int)Math.floor((position+1)/PAGESIZE);//获取下一组所在的页数


                // Position 19 (index 20) sits exactly on a page boundary: 20 > 20 is false, so
                // page 2 is requested. Position 24 (index 25) gives 25 > 20, so page 3 is
                // requested.
                int spage=(position+1)>countpage*PAGESIZE?countpage+2:countpage+1;//获取下一组的下一页数据
                Log.v("加载下一页数据",spage+"");


                addSubscription(mApiService.getStrengthen(catid,type,order,PAGESIZE, spage),
                        new SubscriberCallBack<List<Strengthen>>(mView.getContext()) {
                            @Override
                            protected void onSuccess(List<Strengthen> response) {



                                ContentValues[] values=new ContentValues[response.size()];
                                int id=-1;
                                int nextid=-1;
                                String nextname="",nextStrengthenCh="";
                                for(int i=0;i<response.size();i++)
                                {
                                    Strengthen strengthen=response.get(i);
                                    values[i]=new ContentValues();
                                    // Index 0 is the group to show now, with its name and
                                    // explanation, and index 1 the one after it. With one group,
                                    // nextid stays -1 and the view asks for the next page.
                                    if(i==0)//记录第一组id 以及内容
                                    {
                                        id=strengthen.getId();
                                        nextname=strengthen.getName();
                                        nextStrengthenCh=strengthen.getExplain();
                                        // For type 1 the explanation is shown in place of the
                                        // name, both here and in the cached branch below.
                                        if(type==1)
                                        {
                                            nextname=strengthen.getExplain();
                                        }

                                    }
                                    if(i==1)//记录第二组id
                                    {
                                        nextid=strengthen.getId();
                                    }
                                    values[i].put("strengthen_id",strengthen.getId());
                                    values[i].put("cat_id",catid);
                                    values[i].put("name",strengthen.getName());
                                    values[i].put("type",type);
                                    values[i].put("_explain",strengthen.getExplain());
                                    values[i].put("words",strengthen.getWordsAsString());
                                    values[i].put("word_number",strengthen.getWord_number());

                                }
                                App.getInstance().getContentResolver().bulkInsert(ProviderContract.Strengthen.CONTENT_URI, values);



                                if (mView != null) {
                                    Log.v("nextStrengthenWordlist", NOLIST);
                                    // "-1" marks the view's word list as not yet known;
                                    // fetchDetailData replaces it with the group's ids once they
                                    // arrive.
                                    mView.onUpdateWordlist(NOLIST);
                                }
                                // With an empty page, id stays -1 and nextname stays empty, so
                                // fetchDetailData asks for group -1 and makes no next callback.
                                fetchDetailData(catid, type, id,nextid, nextname, nextStrengthenCh,true);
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
                // The network branch ends here; the view hears back only through the callbacks
                // above.
                return;
            }else//直接取数据库的
            {
                // Stays -1 unless a cached row exists two past position.
                int nextnextStrengthenId = -1;
                // word_list is written by fetchDetailData. A null value means that group's words
                // were never fetched, which leads to the fetch below.
                String nextStrengthenWordlist = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("word_list"));
                String nextStrengthenName = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("name"));
                if(type==1)
                {
                    nextStrengthenName = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("_explain"));
                }
                String nextStrengthenCh = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("_explain"));


                // A non-negative caller id is kept and is what fetchDetailData asks for. Only a
                // negative id is replaced by the next row's strengthen_id.
                if (strengthenId < 0) {
                    strengthenId = cursorStrengthen.getInt(cursorStrengthen.getColumnIndex("strengthen_id"));
                }



                boolean secondhasnext=false;
                // The cursor moves only after every column of the next row has been read, so those
                // values are not overwritten by row position+2.
                if (position+2 < cursorStrengthen.getCount()) {
                    secondhasnext=cursorStrengthen.moveToPosition(position+2);
                }
                Log.v("secondhasnext",secondhasnext+"");
                if(secondhasnext)
                {
                    nextnextStrengthenId=cursorStrengthen.getInt(cursorStrengthen.getColumnIndex("strengthen_id"));
                }
                Log.v("nextnextStrengthenId",""+nextnextStrengthenId);

                Log.v("prevStrengthenWordlist",strengthenWordlist);
                Log.v("nextStrengthenWordlist",""+nextStrengthenWordlist);

                // With no stored list, the words are fetched without querying the Words table.
                if(nextStrengthenWordlist==null)
                {
                    fetchDetailData(catid, type, strengthenId,nextnextStrengthenId, nextStrengthenName, nextStrengthenCh,true);
                    return;
                }

                // The stored list is comma-separated ids, for example "5,8,13", so it drops
                // straight into the IN clause.
                cursor = App.getInstance().getContentResolver().query(ProviderContract.Words.CONTENT_URI, null, "word_id in (" + nextStrengthenWordlist + ")", null, "_id ASC ");
                String[] wordarray=nextStrengthenWordlist.split(",");
                int count = cursor.getCount();

                Log.v("count",""+count);

                // The cache is used only when every listed id has a row. Otherwise (duplicate ids in
                // the list also make count smaller than the array) the group's words are fetched.
                if (count > 0&&count==wordarray.length) {

                    // The view gets the list first, then the group's name, the id two ahead and
                    // the explanation.
                    mView.onUpdateWordlist(nextStrengthenWordlist);
                    mView.onGetNextDataSuccess(nextStrengthenName,nextnextStrengthenId,nextStrengthenCh);
                } else {
                    fetchDetailData(catid, type, strengthenId,nextnextStrengthenId, nextStrengthenName, nextStrengthenCh,true);
                }
            }


        }
        catch (Exception e)
        {
        }
        finally {
            if (cursor != null)
                cursor.close();
            if(cursorStrengthen!=null)
                cursorStrengthen.close();
        }
    }


    /**
     * Mirrors the next method going backwards. It reads row position-1, takes the id of row
     * position-2 or -1, and passes isNext false so the view gets onGetPrevDataSuccess. Unlike the
     * next method, it never requests a page of groups.
     */
    public void getStrengthenDetailItemListForPrev(int strengthenId, int position,final int catid,
                                                       final  int type,int page, String strengthenWordlist) {
        Cursor cursor = null,cursorStrengthen=null;



        try {
            Log.v("position",position+"");
            cursorStrengthen=App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                    "type=?  and cat_id=?", new String[]{String.valueOf(type), String.valueOf(catid)}, null);
            boolean hasnext=false;
            if(position-1>=0)
            {
                hasnext=cursorStrengthen.moveToPosition(position-1);
            }
            Log.v("hasnext",hasnext+""+ cursorStrengthen.getCount()+strengthenId);
            // At position 0 there is no earlier cached group, and the method returns without
            // telling the view.
            if(!hasnext)
            {
               return;
            }
            else
            {
                int nextnextStrengthenId = -1;
                String nextStrengthenWordlist = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("word_list"));
                String nextStrengthenName = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("name"));
                if(type==1)
                {
                    nextStrengthenName = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("_explain"));
                }
                String nextStrengthenCh = cursorStrengthen.getString(cursorStrengthen.getColumnIndex("_explain"));


                if (strengthenId < 0) {
                    strengthenId = cursorStrengthen.getInt(cursorStrengthen.getColumnIndex("strengthen_id"));
                }



                boolean secondhasnext=false;
                // Position 1 has a previous group but none before that, so the id passed on is -1.
                if (position-2 >= 0) {
                    secondhasnext=cursorStrengthen.moveToPosition(position-2);
                }
                Log.v("secondhasnext",secondhasnext+"");
                if(secondhasnext)
                {
                    nextnextStrengthenId=cursorStrengthen.getInt(cursorStrengthen.getColumnIndex("strengthen_id"));
                }
                Log.v("nextnextStrengthenId",""+nextnextStrengthenId);

                Log.v("prevStrengthenWordlist",strengthenWordlist);
                Log.v("nextStrengthenWordlist",""+nextStrengthenWordlist);

                if(nextStrengthenWordlist==null)
                {
                    fetchDetailData(catid, type, strengthenId,nextnextStrengthenId, nextStrengthenName, nextStrengthenCh,false);
                    return;
                }

                cursor = App.getInstance().getContentResolver().query(ProviderContract.Words.CONTENT_URI, null, "word_id in (" + nextStrengthenWordlist + ")", null, "_id ASC ");
                String[] wordarray=nextStrengthenWordlist.split(",");
                int count = cursor.getCount();

                Log.v("count",""+count);

                // The same all-or-nothing cache test as in the next method: every listed id must
                // have a row in Words.
                if (count > 0&&count==wordarray.length) {

                    mView.onUpdateWordlist(nextStrengthenWordlist);
                    mView.onGetPrevDataSuccess(nextStrengthenName,nextnextStrengthenId,nextStrengthenCh);
                } else {
                    fetchDetailData(catid, type, strengthenId,nextnextStrengthenId, nextStrengthenName, nextStrengthenCh,false);
                }
            }
        }
        catch (Exception e)
        {
            }
        finally {
            if (cursor != null)
                cursor.close();
            if(cursorStrengthen!=null)
                cursorStrengthen.close();
                }
        }

    /**
     * Downloads the words of group id and caches them. It records their ids in the word_list
     * column of Strengthen rows whose strengthen_id is id. nextStrengthenId, the name and the
     * explanation are only handed back to the view, and isNext picks the next or prev callback.
     */
    private void fetchDetailData(final int catid,final  int type, final int id, final int nextStrengthenId, final String nextStrengthenName, final String nextStrengthenCh, final boolean isNext) {
        addSubscription(mApiService.getStrengthenDetailItemList(id, type),
                new SubscriberCallBack<List<Word>>(mView.getContext()) {
                    @Override
                    protected void onSuccess(List<Word> response) {

                        ContentValues[] values=new ContentValues[response.size()];
                        // Built as ids joined by commas with no trailing comma: ids 5, 8 and 13
                        // give "5,8,13". An empty response leaves "", which is still written to
                        // word_list.
                        String wordlist="";
                        for(int i=0;i<response.size();i++)
                        {
                            Word item=response.get(i);
                            values[i]=new ContentValues();
                            values[i].put("word_id", item.getWord_id());
                            values[i].put("cat_id",item.getCatid());
                            values[i].put("name",item.getName());
                            values[i].put("mnemonics",item.getMnemonics());
                            values[i].put("temp_classify",mGson.toJson(item.getClassX()));
                            if(i!=response.size()-1)
                            {
                                wordlist=wordlist+item.getWord_id()+",";
                            }
                            else
                            {
                                wordlist=wordlist+item.getWord_id();
                            }
                        }
                        App.getInstance().getContentResolver().bulkInsert(ProviderContract.Words.CONTENT_URI, values);
                        ContentValues updatevalue=new ContentValues();
                        updatevalue.put("word_list",wordlist);
                        // This stored list is what later lets the next and prev methods find the
                        // words in the cache instead of fetching them again.
                        App.getInstance().getContentResolver().update(ProviderContract.Strengthen.CONTENT_URI,updatevalue,"strengthen_id=?",new String[]{String.valueOf(id)});


                        if (mView != null) {
                            // The view receives the words before the list of their ids.
                            mView.onRequestSuccess(response);
                            mView.onUpdateWordlist(wordlist);
                            // An empty name, as from an empty page in the next method, suppresses
                            // the next or prev callback.
                            if(!TextUtils.isEmpty(nextStrengthenName))
                            {
                                if(isNext)
                                {
                                    mView.onGetNextDataSuccess(nextStrengthenName,nextStrengthenId,nextStrengthenCh);
                                }
                                else
                                {
                                    mView.onGetPrevDataSuccess(nextStrengthenName,nextStrengthenId,nextStrengthenCh);

                                }
                            }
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
     * Checks whether every id in strengthenWordlist already has a row in Words. If so, it returns
     * without telling the view. Otherwise fetchDetailData downloads group strengthenId and reports
     * it as a move forward with nextid, nextname and nextch.
     */
    public void getStrengthenDetailItemList(final int catid,final int strengthenId, final int type, int page, String strengthenWordlist,int nextid,String nextname,String nextch) {
        Cursor cursor = null;

        Log.v("strengthenWordlist",strengthenWordlist);

        try {

            cursor = App.getInstance().getContentResolver().query(ProviderContract.Words.CONTENT_URI, null, "word_id in (" + strengthenWordlist + ")", null, "_id ASC ");
            // A null strengthenWordlist makes split throw, and the catch below ends the call with
            // no request made.
            String[] wordarray=strengthenWordlist.split(",");
            int count = cursor.getCount();

            Log.v("page",""+page);
            Log.v("count",""+count);

            // all words of the list are already cached
            if (count > 0&&count==wordarray.length) {
                return;
            }
            // Also reached when count is 0, that is, when none of the listed words are cached.
            fetchDetailData(catid, type, strengthenId,nextid, nextname, nextch,true);
        }
        catch (Exception e)
        {
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

    }



}
