/*
 * Base for presenters: holds the view, the shared ApiService and every call it has started.
 * addSubscription is the common path for starting a call, and detachView cancels all of them so
 * callbacks stop reaching the view. sendLevel and feedback are shared server actions built on that
 * path.
 */
package com.weltero.dict.base;

import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Learn;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A presenter holds its view and the server calls it started; detachView cancels the calls that
 * are still running.
 */
public abstract class BasePresenter<V extends IBaseView> {
    protected V mView;
    protected ApiService mApiService;
    private List<Call> mCalls = new ArrayList<>();

    public BasePresenter(V view) {
        mView = view;
        mApiService = ApiRetrofit.getInstance().getApiService();
    }

    /**
     * The call is recorded before it is enqueued so detachView can cancel it at any point. onStart
     * runs first, so a progress dialog is up before any reply can close it.
     */
    protected <T> void addSubscription(Call<ResultResponse<T>> call, SubscriberCallBack<T> callBack) {
        mCalls.add(call);
        callBack.onStart();
        call.enqueue(callBack);
    }

    /**
     * 等级也告诉服务器（不带学习记录），否则下次同步学习记录时又被服务器的等级覆盖
     */
    public void sendLevel(int level) {
        // Needs a logged-in user, since getUser() is dereferenced directly. "[]" is an empty
        // record list, so only the level changes on the server.
        addSubscription(mApiService.sendRecord(UserManager.getInstance().getUser().getCatid(), level, "[]"),
                new SubscriberCallBack<Learn>(mView.getContext()) {
                    @Override
                    protected void onSuccess(Learn learn) {
                    }

                    @Override
                    protected void onFailure(ResultResponse ex) {
                        Trace.i("http", "Send level Failed:" + ex);
                    }
                });
    }

    public void feedback(String content, int id) {
        addSubscription(mApiService.feedbackWords(id, content),
                new SubscriberCallBack<Object>(mView.getContext()) {
                    @Override
                    protected void onSuccess(Object result) {
                        // The callback can run after the view has lost its context, so the toast
                        // is skipped in that case.
                        if (mView.getContext() != null) {
                            ToastUtils.showToast(mView.getContext(), "反馈成功");
                        }
                    }

                    @Override
                    protected boolean isShowProgress() {
                        // Shows a progress dialog, which SubscriberCallBack opens in onStart and
                        // closes on either outcome.
                        return true;
                    }

                    @Override
                    protected void onFailure(ResultResponse result) {
                        if (mView.getContext() != null) {
                            ToastUtils.showToast(mView.getContext(), "反馈失败");
                        }
                    }
                });
    }

    /**
     * Cancelled calls return early in SubscriberCallBack, so neither onSuccess nor onFailure runs
     * after this.
     */
    public void detachView() {
        for (Call call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
    }
}
