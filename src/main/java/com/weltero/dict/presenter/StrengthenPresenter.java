/*
 * Fetches banners for a category and type, stores each one through the content provider, and then
 * passes the list to the view. The catid argument only selects what to request, while each stored
 * row takes its cat_id from the banner itself. A failure is reported to the view as a no-data
 * state rather than an error.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;

import com.weltero.dict.App;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Banner;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.provider.ProviderContract;

import java.util.List;

public class StrengthenPresenter extends BasePresenter<IBaseView<List<Banner>>> {
    public StrengthenPresenter(IBaseView<List<Banner>> view) {
        super(view);
    }

    /**
     * 获取catid
     */
    public Integer getCatId() {
        // This reads the current user each time, so it reflects the category set at the time of
        // the call.
        return UserManager.getInstance().getUser().getCatid();
    }

    /**
     * 获取banner，并保存到本地
     */
    public void getBanners(final int catid, int type) {
        addSubscription(mApiService.getBanners(catid, type), new SubscriberCallBack<List<Banner>>(mView.getContext()) {
            @Override
            protected void onSuccess(List<Banner> response) {
                // One ContentValues is built per banner, in response order, and display_order is
                // kept as a column for sorting later.
                ContentValues[] cv = new ContentValues[response.size()];
                for (int i = 0; i < response.size(); i++) {
                    Banner banner = response.get(i);
                    cv[i] = new ContentValues();
                    cv[i].put("banner_id", banner.getBannerid());
                    cv[i].put("cat_id", banner.getCatid());
                    cv[i].put("type", banner.getType());
                    cv[i].put("title", banner.getTitle());
                    cv[i].put("image", banner.getImage());
                    cv[i].put("url", banner.getUrl());
                    cv[i].put("display_order", banner.getDisplay_order());
                }
                // The banners are inserted before the view is notified, so the view can read them
                // from the provider when it updates. The insert uses the application context and
                // runs even if the view has gone.
                App.getInstance().getContentResolver().bulkInsert(ProviderContract.Banner.CONTENT_URI, cv);

                if (mView != null) {
                    mView.onRequestSuccess(response);
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    // A failure is shown as no data, with the server's message.
                    mView.onRequestNoData(ex.getMessage());
                }
            }

            @Override
            protected boolean isShowProgress() {
                return false;
            }
        });
    }
}
