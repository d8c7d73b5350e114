/*
 * Backs the user's profile screen. It counts words learned on each of the last seven days from the
 * Learn table, sends feedback and version checks through the shared API service, and clears server
 * and local learning records or uploads an avatar with direct OkHttp calls. It also renders a
 * shareable PNG that combines a view snapshot, a background image and the seven-day total.
 * getRecentLearnNumber fills mMaxNum, which getMaxNum and the share image then read, so it must
 * run before either of them.
 */
package com.weltero.dict.presenter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MePresenter extends BasePresenter {

    /**
     * Holds the sum of words learned across the last seven days, not a maximum. It is reset and
     * recomputed on each call to getRecentLearnNumber.
     */
    private int mMaxNum;

    public MePresenter(IBaseView<Object> view) {
        super(view);
    }

    /**
     * 查询最近的学习情况
     */
    public int[] getRecentLearnNumber() {
        // numbers[i] holds the count for day[i]. Index 6 is today and index 0 is six days ago.
        int[] numbers = new int[7];
        int[] day = new int[7];
        Calendar c = Calendar.getInstance();
        // This loop walks back one day at a time and records each day of the month. If today is
        // the 10th, day becomes [4,5,6,7,8,9,10].
        for (int i = 6; i > -1; i--) {
            long time = c.getTimeInMillis();
            day[i] = c.get(Calendar.DATE);
            c.setTimeInMillis(time - 24 * 3600 * 1000);
        }
        Cursor cursor = null;
        mMaxNum = 0;
        try {
            // The cutoff is midnight today minus six days: 6*24*3600*1000 = 518,400,000 ms, which
            // still fits in an int. update_time is stored in milliseconds, so it is divided by
            // 1000 before strftime turns it into a local two-digit day of the month.
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, new String[]{"count(*)," +
                            "strftime('%d',update_time/1000,'unixepoch','localtime') as day"},
                    "cat_id=? AND update_time >? AND "
                            + "score >? group by day",
                    new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid()),
                            String.valueOf(c.getTimeInMillis() - 6 * 24 * 3600 * 1000), "0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows are grouped by day of the month and matched back to a slot by comparing
                    // with the day array. For example, a row with day "07" and count 15 sets
                    // numbers[3] = 15 when today is the 10th.
                    int days = Utils.parseInt(cursor.getString(1));
                    int size = cursor.getInt(0);
                    for (int i = 0; i < 7; i++) {
                        if (day[i] == days) {
                            numbers[i] = size;
                            // Each matched day's count is added, so mMaxNum ends up as the
                            // seven-day total.
                            mMaxNum += size;
                            break;//获取到后，退出循环
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numbers;
    }

    /**
     * 获取最近七天学习数量
     */
    public int getMaxNum() {
        return mMaxNum;
    }

    /**
     * 意见反馈
     */
    public void feedback(String content) {
        // The toast is shown only while the view still has a context.
        addSubscription(mApiService.feedback(content), new SubscriberCallBack<Object>(mView.getContext()) {
            @Override
            protected void onSuccess(Object response) {
                if (mView.getContext() != null) {
                    ToastUtils.showToast(mView.getContext(), "反馈成功");
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView.getContext() != null) {
                    ToastUtils.showToast(mView.getContext(), "反馈失败");
                }
            }

            @Override
            protected boolean isShowProgress() {
                return true;
            }
        });
    }

    /**
     * 检测新版本
     */
    public void checkVersion() {
        // The device, version and channel query parameters are fixed in the URL. The response is
        // passed to the view unchanged.
        String url = ApiRetrofit.BASE_URL + "system/update?device=android&version=1&channel=2";
        addSubscription(mApiService.checkVersion(url), new SubscriberCallBack<Object>(mView.getContext()) {
            @Override
            protected void onSuccess(Object response) {
                if (mView.getContext() != null) {
                    mView.onRequestSuccess(response);
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView.getContext() != null) {
                }
            }

            @Override
            protected boolean isShowProgress() {
                return true;
            }
        });
    }

    /**
     * 清除服务器学习记录，包括本地
     */
    public void clearRecord() {
        // This call bypasses mApiService and sends a DELETE request with a form body carrying
        // catid and the user's access token.
        OkHttpClient client = new OkHttpClient();
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("catid", String.valueOf(UserManager.getInstance().getUser().getCatid()))
                    .build();
            Request request = new Request.Builder().url(ApiRetrofit.BASE_URL + "word/record").delete(formBody)
                    .addHeader("Authorization", UserManager.getInstance().getUser().getAccess_token())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            Call call = client.newCall(request);
            // enqueue runs the request asynchronously, and OkHttp invokes these callbacks on its
            // own worker thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtils.showToast(mView.getContext(), "清理失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read once here. The request counts as failed if the HTTP
                        // status is not successful or the JSON code differs from CODE_SUCCESS.
                        JSONObject result = new JSONObject(response.body().string());
                        if (!response.isSuccessful() || result.optInt("code") != ResultResponse.CODE_SUCCESS) {
                            ToastUtils.showToast(mView.getContext(), "清理失败：" + result.optString("message"));
                            return;
                        }
                        ToastUtils.showToast(mView.getContext(), "清理成功");
                        // Local Learn rows for the category are deleted only after the server
                        // confirms, then the level is reset to -1 and progress is cleared.
                        mView.getContext().getContentResolver().delete(ProviderContract.Learn.CONTENT_URI,
                                "cat_id=?",
                                new String[]{String.valueOf(UserManager.getInstance().getUser().getCatid())});
                        UserManager.saveLevel(-1);
                        // 清理之后清空本地学习进度
                        Settings.clearLearnProgress();
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(String imagePath) {
        File file = new File(imagePath);
        OkHttpClient client = new OkHttpClient();
        try {
            // The file is always sent as image/png under the form field avatar_file, whatever its
            // actual format.
            RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("avatar_file", file.getName(), body).build();
            Request request = new Request.Builder().url(ApiRetrofit.BASE_URL + "user/update-head").post(requestBody)
                    .addHeader("Authorization", UserManager.getInstance().getUser().getAccess_token()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtils.showToast(mView.getContext(), "上传头像失败");
                    Log.d("http", ApiRetrofit.BASE_URL + "user/update-head failed + " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        // If the response has no data object, optJSONObject returns null and the
                        // call that follows throws. The catch below then shows the failure toast.
                        String imageUrl = object.optJSONObject("data").optString("head");
                        UserManager.getInstance().getUser().setHead(imageUrl);
                        // The new head URL is set on the in-memory user and then persisted, so
                        // both stay in step.
                        UserManager.saveUserData(UserManager.getInstance().getUser());
                    } catch (Exception ex) {
                        ToastUtils.showToast(mView.getContext(), "上传头像失败");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 生成分享图片
     */
    public void copyImage(View view) {
        FileOutputStream out = null;
        try {
            // 创建对应大小的bitmap
            view.setDrawingCacheEnabled(true);
            // The drawing cache provides the view's current rendering. It is scaled to 610x380 and
            // laid onto the share_image background before caching is switched off.
            view.buildDrawingCache();
            Bitmap shareImage = zoomImg(view.getDrawingCache(), 610, 380);
            Bitmap bg = BitmapFactory.decodeResource(mView.getContext().getResources(), R.drawable.share_image);
            shareImage = mergeBitmap(bg, shareImage);
            view.setDrawingCacheEnabled(false);
            File f = new File(Constant.SD_SHARE_IMAGE2);
            // An old file is deleted so it can be replaced. Otherwise the parent directory is
            // created, because the file cannot be opened without it.
            if (f.exists()) {
                f.delete();
            } else {
                File dirFile = new File(Constant.SD_IMAGE);
                dirFile.mkdirs();
            }
            out = new FileOutputStream(f.getAbsolutePath());
            // PNG is lossless, so the quality value 100 has no effect on its output.
            shareImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            ToastUtils.showToast(mView.getContext(), "生成图片错误：" + e.getMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * 合并背景图和视图截图，并绘制学习数量文字
     */
    private Bitmap mergeBitmap(Bitmap background, Bitmap snapshot) {
        // The output has the background's size and config, so the background fixes the final
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, new Matrix(), null);
        // The snapshot is drawn with its top-left corner at (65, 500) on the background, below the
        // text line.
        canvas.drawBitmap(snapshot, 65, 500, null);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setDither(true);
        p.setFilterBitmap(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(mView.getContext().getResources().getColor(R.color.default_text_black_color));
        p.setTextSize(28);
        // With center alignment, x is the middle of the bitmap and 470 is the text baseline. The
        // string resource is formatted with mMaxNum, so the seven-day count must already be
        // computed.
        canvas.drawText(mView.getContext().getString(R.string.me_recent_title, mMaxNum), bitmap.getWidth() / 2, 470, p);
        return bitmap;
    }

    /**
     * 对图片进行缩放操作
     *
     * @param bm        原图片的Bitmap对象
     * @param newWidth  新图片的宽
     * @param newHeight 新图片的高
     * @return 缩放后的新图片的Bitmap对象
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得Bitmap对象的宽
        int width = bm.getWidth();
        // 获得Bitmap对象的高
        int height = bm.getHeight();
        // 宽度缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // 高度缩放比例
        float scaleHeight = ((float) newHeight) / height;
        // 创建操作图片的matrix对象
        Matrix matrix = new Matrix();
        // Scales each axis separately, so the aspect ratio is not kept. For example, a 1220x760
        // source gives factors 0.5 and 0.5 and produces 610x380.
        matrix.postScale(scaleWidth, scaleHeight);//对原始位图进行缩放处理
        // 生成新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // The last argument of createBitmap, true, enables filtering so the scaled image is
        // smoothed.
        return newBitmap;
    }
}
