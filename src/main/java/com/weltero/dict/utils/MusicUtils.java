/*
 * Plays voice audio from a URL and caches downloaded files in the voice directory given by
 * Constant.SD_VOICE. startOnLineMusic rejects an empty URL. executeMusicUrl then plays a cached
 * file named after the URL's last path segment. When there is no usable cache and the network is
 * connected, it shows a progress dialog, downloads through Retrofit and writes the body to disk on
 * an AsyncTask. It then closes the dialog and either plays the file or shows a failure toast. A
 * single MediaPlayer, created with the lazily built singleton, is reset and reused by every
 * startMusic call.
 */
package com.weltero.dict.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.weltero.dict.R;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicUtils {

    /**
     * Static, yet assigned only in the private constructor, so it is created once, when
     * getInstance first loads the holder.
     */
    private static MediaPlayer sPlayer;

    public static final MusicUtils getInstance(){
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization exactly once, even across threads.
     */
    private static class LazyHolder {
        private static final MusicUtils INSTANCE = new MusicUtils();
    }

    private MusicUtils() {
        sPlayer = new MediaPlayer();
    }

    public void startMusic(String musicUrl) {
        if(sPlayer != null) {
            // Resetting returns the player to the idle state, which setDataSource requires before
            // it can take a new source.
            sPlayer.reset();
        }

        try {
            //设置路径
            sPlayer.setDataSource(musicUrl);
            // prepare blocks the calling thread until the source is ready; when called from
            // onPostExecute, that is the main thread.
            sPlayer.prepare(); //准备同步
            sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            sPlayer.start();
        } catch (Exception e) {
            // Any failure in setting, preparing or starting is only printed, so nothing plays and
            // the caller is not told.
            e.printStackTrace();
        }
    }

    public void startOnLineMusic(String musicUrl,Context context) {
        if(TextUtils.isEmpty(musicUrl)){
            ToastUtils.showToast(context,"语音地址为空.");
        }else{
            executeMusicUrl(musicUrl,context);
        }
    }

    private void executeMusicUrl(final String url, final Context context){
        // For example, a URL ending in ".../audio/word.mp3" maps to SD_VOICE/word.mp3, so the same
        // URL always reuses one cache file.
        File musicFile = new File(Constant.SD_VOICE + File.separator + getMusicFileName(url));
        // A file of 200 bytes or less is not treated as a cache hit and is downloaded again.
        if (musicFile.exists() && musicFile.length() > 200) {
            startMusic(musicFile.getPath());
            return;
        }

        // With no cache and no connection, this returns silently, with no toast and no dialog.
        if (!NetUtils.isConnected(context)) {
            return;
        }

        showProgress(context);
        ApiRetrofit.getInstance().getApiService().downloadMusic(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The disk write runs off the main thread, while onPostExecute runs back on
                    // the main thread to dismiss the dialog and start playback.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            return writeVoiceToDisk(response.body(), getMusicFileName(url));
                        }

                        @Override
                        protected void onPostExecute(Boolean written) {
                            super.onPostExecute(written);
                            closeProgress();
                            if (written != null && written) {
                                startMusic(Constant.SD_VOICE + File.separator + getMusicFileName(url));
                            } else {
                                ToastUtils.showToast(context,"加载声音失败.");
                            }
                        }
                    }.execute();
                } else {
                    closeProgress();
                    ToastUtils.showToast(context,"加载声音失败.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog and shows no message.
                closeProgress();
            }
        });
    }

    private String getMusicFileName(String url){
        String[] splits = url.split("/");
        // Trailing empty strings are dropped by split, so a URL of "/" yields an empty array and
        // the name becomes "".
        return splits.length > 0 ? splits[splits.length-1] : "";
    }

    private boolean writeVoiceToDisk(ResponseBody body, String voiceName) {
        try {
            File file = new File(Constant.SD_VOICE);
            if(!file.exists()){
                // mkdir creates only the last directory level, so the parent path must already
                // exist.
                file.mkdir();
            }

            File voiceFile = new File(Constant.SD_VOICE, voiceName);
            if (!voiceFile.exists()) {
                voiceFile.createNewFile();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                // contentLength is -1 when the length is unknown; it is used only in the progress
                // log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(voiceFile);

                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                    fileSizeDownloaded += read;
                    Trace.d("SL.", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                // If a close in finally throws, that IOException replaces this true and reaches
                // the outer catch, which returns false.
                return true;
            } catch (IOException e) {
                // A partly written file is deleted, so it is not played as the cache later.
                voiceFile.delete();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Catches failures in creating the directory or file and in closing the streams.
            return false;
        }
    }


    protected static Dialog sDialog;
    public static void showProgress(Context context) {
        // Only an Activity context gets a dialog; any other context shows nothing. A dialog still
        // held in sDialog also blocks a new one.
        if(sDialog == null && context instanceof Activity) {
            try {
                sDialog = new Dialog(context, R.style.ThemeRequestDialog);
                sDialog.setContentView(new ProgressBar(context));
                // Back-key cancel hides the dialog but leaves sDialog set, so later showProgress
                // calls show nothing until closeProgress runs.
                sDialog.setCancelable(true);
                sDialog.setCanceledOnTouchOutside(false);
                sDialog.show();
            } catch (Exception e) {

            }
        }
    }

    public static void closeProgress() {
        try {
            if(sDialog != null) {
                sDialog.dismiss();
                // Clearing the field lets the next showProgress build a new dialog.
                sDialog = null;
            }
        } catch (Exception e) {

        }
    }

}
