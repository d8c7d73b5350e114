/*
 * Base for a paged list screen on a RecyclerView with pull-to-refresh, a tap-to-retry empty view,
 * an optional back-to-top button, and automatic loading of the next page when scrolling stops at
 * the last item. Every load goes through loadData. It sets the page number and asks canRequest
 * whether a network request is due, using a per-loader timestamp in shared preferences. It then
 * either calls the subclass's requestData or falls back to the saved page and the empty view.
 * Results arrive through onRequestSuccess or onRequestError, which clear mLoading and the refresh
 * spinner; a successful resolveData saves the request time and page that later canRequest calls
 * read. Subclasses supply the adapter, parsing and empty state, and the adapter is attached only
 * in onActivityCreated, after onCreateView has found the views.
 */
package com.weltero.dict.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.utils.NetUtils;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.widgets.EmptyView;
import com.weltero.dict.widgets.MyRecyclerView;

/**
 * T is the response type handed to resolveData; the presenter type V is passed through to
 * BaseFragment.
 */
public abstract class BaseListFragment<T, V extends BasePresenter> extends BaseFragment<V> implements
        RecyclerViewAdapter.OnItemClickListener, IBaseView<T> {

    /**
     * Page size used by setFooterVisibility: 40 items means more may follow, while 35 or 0 means
     * none. It is public, static and not final, so a change affects every subclass.
     */
    public static int ITEMS_NUM_PER_PAGE = 20;
    protected static final String ARG_LOAD_ID = "load_id";

    protected MyRecyclerView mListView;
    protected EmptyView mEmptyView;
    protected RecyclerView.Adapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected SwipeRefreshLayout mRefreshLayout;

    /**
     * Set just before requestData and cleared in both request callbacks; while true, the scroll
     * listener does not start another load-more.
     */
    protected boolean mLoading;

    protected int mPageNo = 1;
    protected int mPageNum = 1;
    /**
     * Written by both scroll callbacks: completely visible position on a state change, partially
     * visible position on each scroll step.
     */
    private int mLastVisibleItem = 0;

    private int mEmptyNetErrorRes;
    private int mEmptyImageRes;

    protected int mLoaderId;

    /**
     * Set by the first loadData call, so onResume loads automatically only once per fragment
     * instance.
     */
    protected boolean mInitialize = false;

    protected View mTopView;
    protected boolean mMoveTop = false;

    protected boolean mRequestAuto = true;
    protected boolean mCanLoadMore = true;
    /**
     * True when the last scroll step had dy >= 0 and reset when a drag starts; setTopRefresh fires
     * only when this is false, i.e. the list came to rest at the top after an upward scroll.
     */
    private boolean isTopUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //资源文件ID
        mLayoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        mLoaderId = getArguments().getInt(ARG_LOAD_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a root view no list wiring is done and createView is never called.
        if (root == null) {
            return null;
        }
        //初始化rolist
        mListView = (MyRecyclerView) root.findViewById(R.id.my_list);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.my_refresh_layout);

        mLayoutManager = getLayoutManager();
        mListView.setLayoutManager(mLayoutManager);

        mTopView = root.findViewById(R.id.top_view);
        if (mTopView != null) {
            mTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListView != null)
                        mListView.smoothScrollToPosition(0);
                }
            });
        }

        mEmptyView = (EmptyView) root.findViewById(R.id.empty_view);
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while loading or while showing no data; only other states
                    // such as a network error retry, and only when a connection exists.
                    if (mEmptyView != null && (mEmptyView.getState() == EmptyView.State.LOADING ||
                            mEmptyView.getState() == EmptyView.State.NO_DATA)) {
                        return;
                    }
                    if (NetUtils.isConnected(getActivity())) {
                        setEmptyView(EmptyView.State.LOADING, true);
                        loadData(true, false);
                    }
                }
            });
        }

        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        }

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mLastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                //获取第一个完全可见的位置，如果为0即列表处于顶部
                int firstCompletelyVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                //DRAGGING
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isTopUp = false;
                }
                //重新拉取
                if (!recyclerView.canScrollVertically(-1) && firstCompletelyVisibleItem == 0 && newState ==
                        RecyclerView.SCROLL_STATE_IDLE && !isTopUp) {
                    setTopRefresh();
                    Log.d("baseactivity", "canScrollVertically");
                }

                //新状态为不滚动，允许加载更多，且滚动位置恰好是最后一个Item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mCanLoadMore && canLoadMoreItems() && !mLoading
                        && mLastVisibleItem + 1 == mListView.getAdapter().getItemCount()) {
                    loadMoreItems();
                }
                //已滚动到底部且没有更多数据
                else if (recyclerView.computeVerticalScrollOffset() > 0 && !recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItem + 1 == mListView.getAdapter
                        ().getItemCount() && !mCanLoadMore) {

                    ToastUtils.showToast(mContext, "没有更多了");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Zero counts as not upward, so a scroll event with no vertical movement also
                // clears the top-refresh trigger.
                isTopUp = dy >= 0;

                //dxrecyclerView的横向偏移量，dy recyclerView的垂直偏移量
                if (mMoveTop) {
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();//获取第一个可见的位置

                    // Hidden while any of the first three items (positions 0 to 2) is the first
                    // visible one; mTopView must exist whenever setTopEnable(true) is used.
                    mTopView.setVisibility(firstVisibleItem <= 2 ? View.INVISIBLE : View.VISIBLE);
                }
                //记录最后一个可见的位置
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();


                // Subclass hook, called after the base bookkeeping for each scroll step.
                onScroll(recyclerView, dx, dy);
            }
        });

        mListView.setOnItemClickListener(this);

        // Called last so the subclass sees the list, refresh layout and listeners already set up.
        createView(inflater, root);
        return root;
    }

    protected void setTopRefresh() {

    }

    /**
     * 是否开启下拉刷新功能
     *
     * @param enable
     */
    protected void setRefreshEnable(boolean enable) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(enable);
        }
    }

    protected LinearLayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    protected void onScroll(RecyclerView recyclerView, int dx, int dy) {

    }

    //是否需要移动到列表顶部
    //滑动列表通过是否回到顶部来显示/隐藏返回置顶按钮
    protected void setTopEnable(boolean enable) {
        mMoveTop = enable;
    }

    protected abstract void createView(final LayoutInflater inflater, View root);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaching the adapter lets the RecyclerView drop its adapter reference when the
            // fragment is destroyed.
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createActivity();
    }
    //创建我们指定的adapter
    protected void createActivity() {
        // The adapter is created only once per fragment instance; a list view made anew for the
        // same instance gets it again.
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        // Runs each time the activity is created, so a recreated list view gets the existing
        // adapter back.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    /**
     * 判断是否允许继续分页请求
     */
    protected void setFooterVisibility() {
        // Example with a page size of 20: 60 items and canLoadMoreItems() true keeps paging on; 57
        // items or an empty adapter turns it off and enables the end-of-list toast.
        if (mAdapter.getItemCount() != 0 && mAdapter.getItemCount() % ITEMS_NUM_PER_PAGE == 0 &&
                canLoadMoreItems()) {
            mCanLoadMore = true;
        } else {
            mCanLoadMore = false;
        }

        if (Constant.TRACE) {
            Log.i(TAG, "Footer visible: , mPageNo:" + mPageNo + ", size:"
                    + mListView.getAdapter().getItemCount() + ",mCanLoadMore:" + canLoadMoreItems());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mRequestAuto lets a subclass switch off the automatic first load and call loadData
        // itself.
        if (!mInitialize && mRequestAuto) {
            //拉取数据
            loadData(false, false);
        }
    }

    /**
     * 创建Adapter
     *
     * @return
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * 是否有Item可以显示
     * 如果有则显示list视图，否则显示emptyView
     *
     * @return
     */
    protected abstract boolean hasData();

    /**
     * 请求数据
     */
    protected abstract void requestData();

    /**
     * 解析列表数据 (根据不同的数据格式，子类自己实现)
     *
     * @param resp
     * @return
     */
    protected abstract boolean resolveData(T resp);

    /**
     * 如果没有数据则设置为空状态图
     * 图标、文字都根据业务相关，交给子类去设置
     */
    protected abstract void setEmptyDataView();

    /**
     * 设置emptyView状态，强制设置状态
     *
     * @param state
     */
    protected void setEmptyView(final EmptyView.State state, boolean isNeedWait) {
        // If the empty view is not found yet, one retry is scheduled after 2000 ms with isNeedWait
        // false, so it never reschedules itself.
        if (mEmptyView == null && isNeedWait) {
            //异常情况，延迟调用一次
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEmptyView(state, false);
                }
            }, 2000);
        } else if (mEmptyView != null) {
            try {
                // An adapter that already holds items stops the empty state from covering the
                // list; with no adapter yet, the NullPointerException is caught and the empty view
                // is shown.
                if (mListView.getAdapter().getItemCount() > 0) {
                    return;
                }
            } catch (NullPointerException e) {
                //adapter尚未创建，继续显示空视图
            }

            // Offline, a NO_DATA request becomes NETWORK_ERROR with the subclass's error image;
            // this branch neither makes the empty view visible nor hides the list.
            if (EmptyView.State.NO_DATA == state && !NetUtils.isConnected(getActivity())) {
                mEmptyView.setState(EmptyView.State.NETWORK_ERROR, mEmptyNetErrorRes);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setState(state, null);
                mListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setEmptyView(String text) {
        if (mEmptyView != null) {
            if (TextUtils.isEmpty(text)) {
                // Null or empty text falls back to this default message.
                text = "这里什么都没有";
            }
            if (!NetUtils.isConnected(getActivity())) {
                //网路错误，给emptyView设置文字
                mEmptyView.setState(EmptyView.State.NETWORK_ERROR, text, mEmptyNetErrorRes);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                //没有数据,给emptyView设置文字
                mEmptyView.setState(EmptyView.State.NO_DATA, text, mEmptyImageRes);
            }
        }
    }

    /**
     * 是否可以加载更多
     *
     * @return
     */
    protected boolean canLoadMoreItems() {
        return true;
    }

    protected void loadMoreItems() {
        loadData(false, true);
    }

    protected void refresh() {
        loadData(true, false);
    }

    /**
     * refresh and loadMore are normally not both true; if they were, the page would first drop to
     * 0 and then become 2.
     */
    public void loadData(boolean refresh, boolean loadMore) {
        if (refresh) {
            // Refresh asks page 0, which the presenters read as page 1 again (the strengthen lists
            // as their refresh), so a refresh followed by two load-mores requests pages 0, 2 and 3.
            mPageNo = 0;
        }
        if (loadMore) {
            // Moves one page past the current one but never below 2, e.g. from 0 or 1 it gives 2,
            // from 3 it gives 4.
            mPageNo = Math.max(mPageNo, 1) + 1;
        }

        if (Constant.TRACE) {
            Log.d(TAG, "refresh:" + refresh + ",loadMore:" + loadMore + "mLoaderId:" + mLoaderId);
        }

        //是否可以加载数据
        boolean isRequestData = canRequest(refresh, loadMore, 0);
        // Marked even when no request is sent, so onResume does not try again.
        mInitialize = true;
        if (!isRequestData) {
            // When no request is due, the page saved by the last successful load for this loader
            // is restored, defaulting to 1.
            mPageNo = Settings.getTimeSharedPreferences(mContext)
                    .getInt("prefs_topic_list_current_page_" + mLoaderId, 1);
            if (refresh) {
                mPageNo = 1;
            }//设置为第一页，重新请求
            //缓存中是否存在数据
            if (!hasData()) {//没有数据了 设置空视图
                setEmptyDataView();
            }
        } else {
            // Shows the loading state only while the list is empty, because setEmptyView returns
            // early when items exist.
            setEmptyView(EmptyView.State.LOADING, false);
        }
        if (isRequestData) {
            mLoading = true;
            requestData();
        }
    }

    @Override
    public void onRequestError(String msg) {
        mLoading = false;
        closeRefresh();
        setEmptyView(EmptyView.State.NETWORK_ERROR, false);
    }

    @Override
    public void onRequestSuccess(T data) {
        closeRefresh();
        mLoading = false;
        // If the context is gone, the response is ignored, but the loading flag and spinner were
        // already cleared above.
        if (mContext != null) {
            if (resolveData(data)) {
                //拉取数据成功
                SharedPreferences.Editor editor = Settings.getTimeSharedPreferences(mContext).edit();
                // Keys carry the loader id, so each list keeps its own timestamp and page.
                editor.putLong("prefs_topic_list_last_request_" + mLoaderId, System.currentTimeMillis());
                editor.putInt("prefs_topic_list_current_page_" + mLoaderId, mPageNo);
                // commit writes synchronously, so the values are stored before the next canRequest
                // check reads them.
                editor.commit();
            }
        }
    }

    protected void closeRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * 是否可以请求数据
     *
     * @param refresh
     * @param loadMore
     * @param limitTime
     * @return
     */
    protected boolean canRequest(boolean refresh, boolean loadMore, long limitTime) {
        // User-triggered loads skip the time check entirely.
        if (refresh || loadMore) {//下拉刷新或者上拉加载 ，直接请求
            return true;
        }

        //否则检查上次请求的时间戳
        long last = Settings.getLongTime(mContext, "prefs_topic_list_last_request_" + mLoaderId, 0);

        // A limitTime of 0 picks a default: 3600000 ms (one hour) on Wi-Fi, 43200000 ms (twelve
        // hours) otherwise.
        if (limitTime == 0) {
            if (NetUtils.isWifi(mContext)) {
                limitTime = 3600000L;
            } else {
                limitTime = 43200000L;
            }
        }
        //间隔时间内未请求过列表数据
        return last == 0 || Math.abs(System.currentTimeMillis() - last) > limitTime;
    }

    /**
     * 不同界面误操作提示图标可能会不同所以不能共用统一误操作图标id
     *
     * @param res
     */
    protected void setEmptyNetErrorRes(int res) {
        this.mEmptyNetErrorRes = res;
    }

    protected void setEmptyImageRes(int res) {
        this.mEmptyImageRes = res;
    }

    protected void setEmptyTextView() {
        // Shows the no-data state with empty text and the subclass's image; mEmptyView must not be
        // null here.
        mEmptyView.setState(EmptyView.State.NO_DATA, "", mEmptyImageRes);
    }

    /**
     * 再加载数据可以加载更多
     *
     * @return
     */
    public boolean hasMoreItems() {
        // Reflects the last setFooterVisibility result; it starts true before any page has been
        // checked.
        return mCanLoadMore;
    }


}
