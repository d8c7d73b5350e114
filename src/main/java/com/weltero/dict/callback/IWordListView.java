package com.weltero.dict.callback;

import com.weltero.dict.base.IBaseView;
import com.weltero.dict.model.Character;

import java.util.List;

/**
 * The word list: its first letters.
 */
public interface IWordListView<T> extends IBaseView<T> {
    void refreshCharacter(List<Character> list);
}
