package com.weltero.dict.callback;

import com.weltero.dict.base.IBaseView;
import com.weltero.dict.model.Level;

import java.util.List;

/**
 * The home learn tab: levels, learn progress, word book download and unzip.
 */
public interface IMainView<T> extends IBaseView<T> {
    void showLevelDialog(List<Level> list);

    void refreshLearnProgress();

    void showDownloadIcon();

    void showDownloadDialog(String size);

    void refreshDownloadProgress(int progress);

    void pause();

    void reStart();

    void cancel();

    void showUnzipDialog();

    void refreshUnzipProgress(int progress);
}
