package com.weltero.dict.api;

import android.content.Context;

import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.utils.MusicUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a server answer into onSuccess(data) for code 200 and onFailure(response) for anything
 * else, a failed HTTP status or no connection. Runs on the main thread.
 */
public abstract class SubscriberCallBack<T> implements Callback<ResultResponse<T>> {
    protected Context mContext;

    public SubscriberCallBack(Context context) {
        mContext = context;
    }

    /**
     * True shows a progress dialog while the call runs (only over an Activity).
     */
    protected boolean isShowProgress() {
        return false;
    }

    public void onStart() {
        if (isShowProgress()) {
            MusicUtils.showProgress(mContext);
        }
    }

    @Override
    public void onResponse(Call<ResultResponse<T>> call, Response<ResultResponse<T>> response) {
        if (isShowProgress()) {
            MusicUtils.closeProgress();
        }
        if (call.isCanceled()) {
            return;
        }
        ResultResponse<T> body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            onSuccess(body.getData());
        } else if (body != null) {
            onFailure(body);
        } else {
            onFailure(new ResultResponse(response.code(), "服务器错误(" + response.code() + ")"));
        }
    }

    @Override
    public void onFailure(Call<ResultResponse<T>> call, Throwable t) {
        if (isShowProgress()) {
            MusicUtils.closeProgress();
        }
        if (call.isCanceled()) {
            return;
        }
        onFailure(new ResultResponse(-1, "网络连接失败，请检查网络"));
    }

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(ResultResponse response);
}
