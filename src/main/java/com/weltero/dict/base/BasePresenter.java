package com.weltero.dict.base;

import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.model.ResultResponse;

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

    protected <T> void addSubscription(Call<ResultResponse<T>> call, SubscriberCallBack<T> callBack) {
        mCalls.add(call);
        callBack.onStart();
        call.enqueue(callBack);
    }

    public void detachView() {
        for (Call call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
    }
}
