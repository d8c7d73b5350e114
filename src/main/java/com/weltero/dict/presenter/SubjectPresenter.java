/*
 * getSubjects fetches the subject list from the server, writes it to the subject table through the
 * content resolver and then reports it to the view. getTitleSubjects reads the type 1 rows back
 * from that table synchronously, so it only sees rows already stored, such as those getSubjects
 * wrote. saveCatId sends the chosen main and minor categories to the server. On success it resets
 * progress if the main category changed, stores the choice and restarts the app at MainActivity.
 */
package com.weltero.dict.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Subject;
import com.weltero.dict.model.User;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectPresenter extends BasePresenter<IBaseView<List<Subject>>> {

    public SubjectPresenter(IBaseView<List<Subject>> view) {
        super(view);
    }

    /**
     * 获取考试科目列表，存入subject表
     */
    public void getSubjects() {
        addSubscription(mApiService.getSubjects(), new SubscriberCallBack<List<Subject>>(mView.getContext()) {
            @Override
            protected void onSuccess(List<Subject> subjects) {
                // One ContentValues per subject in server order; an empty list gives a zero-length
                // array. The insert runs before onRequestSuccess, so the table is already written
                // when the view is told.
                ContentValues[] values = new ContentValues[subjects.size()];
                int i = 0;
                for (Subject subject : subjects) {
                    ContentValues value = new ContentValues();
                    value.put(ProviderContract.Subject.CAT_ID, subject.getCatid());
                    value.put(ProviderContract.Subject.NAME, subject.getName());
                    value.put(ProviderContract.Subject.DOMAIN, subject.getDomain());
                    value.put(ProviderContract.Subject.WORD_NUM, subject.getWord_num());
                    value.put(ProviderContract.Subject.TOEFL_WORD_NUM, subject.getToefl_word_num());
                    value.put(ProviderContract.Subject.IELTS_WORD_NUM, subject.getIelts_word_num());
                    value.put(ProviderContract.Subject.DISPLAY_ORDER, subject.getDisplay_order());
                    value.put(ProviderContract.Subject.TYPE, subject.getType());
                    values[i++] = value;
                }
                mView.getContext().getContentResolver().bulkInsert(ProviderContract.Subject.CONTENT_URI, values);
                mView.onRequestSuccess(subjects);
            }

            @Override
            protected void onFailure(ResultResponse response) {
                mView.onRequestError(response.getMessage());
            }
        });
    }

    /**
     * 标题行的考试(type为1)
     */
    public ArrayList<Subject> getTitleSubjects() {
        ArrayList<Subject> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects rows with type 1 in ascending display_order; only catid and name are read
            // into each Subject.
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Subject.CONTENT_URI, null,
                    "type=?", new String[]{"1"}, "display_order ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Subject subject = new Subject();
                    subject.setCatid(cursor.getInt(cursor.getColumnIndex(ProviderContract.Subject.CAT_ID)));
                    subject.setName(cursor.getString(cursor.getColumnIndex(ProviderContract.Subject.NAME)));
                    result.add(subject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 保存选择的考试，换了考试则清空之前考试的等级和学习进度，然后进入首页
     */
    public void saveCatId(final int catId, final int minorCatId, final String catName, final String minorCatName) {
        addSubscription(mApiService.updateCat(catId, minorCatId), new SubscriberCallBack<User>(mView.getContext()) {
            @Override
            protected boolean isShowProgress() {
                return true;
            }

            @Override
            protected void onSuccess(User user) {
                // Compared with the stored user before saveCatId overwrites it, so this order
                // matters. For example, stored 3 and chosen 5 resets level and progress, while
                // stored 3 and chosen 3 with a new minor category keeps them.
                if (UserManager.getInstance().getUser().getCatid() != catId) {
                    UserManager.saveLevel(-1);
                    Settings.clearLearnProgress();
                }
                UserManager.saveCatId(catId, minorCatId, catName, minorCatName);
                // The view's context is an Activity here, used both to start MainActivity and to
                // finish itself.
                Activity activity = mView.getContext();
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
            }

            @Override
            protected void onFailure(ResultResponse response) {
                ToastUtils.showToast(mView.getContext(), response.getMessage());
            }
        });
    }
}
