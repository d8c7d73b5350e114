package com.weltero.dict.callback;

import com.weltero.dict.base.IBaseView;

/**
 * A strengthen list: cached pages and the number of words.
 */
public interface IStrengthenListView<T> extends IBaseView<T> {
    void onGetCacheDataSuccess(int pageNo);

    void onGetIntensifyWordNumSuccess(int num);
}
