package com.weltero.dict.callback;

import com.weltero.dict.base.IBaseView;

/**
 * A strengthen group's words, with its previous and next groups.
 */
public interface IStrengthenDetailListView<T> extends IBaseView<T> {
    void onGetNextDataSuccess(String name, int id, String ch);

    void onGetPrevDataSuccess(String name, int id, String ch);

    void onGetNextStrengthenDataSuccess(int id);

    void onUpdatePage(int page);

    void onUpdateWordlist(String wordlist);
}
