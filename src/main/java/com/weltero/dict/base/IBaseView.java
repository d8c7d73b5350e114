package com.weltero.dict.base;

import android.app.Activity;

/**
 * 基础View
 * <p>
 * view要完成的功能:
 * (1)显示对应的数据(result,data)
 * (2)报告专题数据获取失败,空数据
 * (3)获取当前view所在的上下文
 */

public interface IBaseView<T> {

    void onRequestSuccess(T data);

    /**
     * Failure callback. BaseListFragment ignores msg and shows the network-error state.
     */
    void onRequestError(String msg);

    //针对某些情况下返回空数据的情况，比如搜索关键字未搜索到结果
    void onRequestNoData(String errorMsg);

    //获取上下文
    Activity getContext();
}
