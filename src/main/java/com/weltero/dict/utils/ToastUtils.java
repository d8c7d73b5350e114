/*
 * Shows toasts with a custom layout from any thread by posting the work to the main looper. The
 * shorter overloads default to a short duration and centered gravity, or resolve a string resource
 * first. Each show builds a new Toast into the shared static sToast, and setText then fills that
 * same instance, so getToast must run first. An empty message or a null context is ignored, and
 * exceptions are swallowed.
 */
package com.weltero.dict.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltero.dict.R;

public class ToastUtils {
    private static Toast sToast;

    private ToastUtils() {
        // Throws even on reflective construction, since the class is used only through static
        // methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showToast(Context context, int msgResId, int duration, int gravity) {
        showToast(context, context.getString(msgResId), duration, gravity);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showToast(Context context, int msgResId) {
        showToast(context, msgResId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showToast(final Context context, final String msg, final int duration, final int gravity) {
        if(!TextUtils.isEmpty(msg) && context != null) {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast toast = getToast(context, gravity, duration);
                            setText(msg);
                            toast.show();
                        }catch (Exception e){

                        }
                    }
                };

                // Posting to the main looper lets callers on background threads show a toast.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }catch (Exception e){

            }
        }
    }

    private static Toast getToast(Context context, int gravity, int duration) {
        try {
            View root = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);

            sToast = new Toast(context);
            // The default y offset is a fifth of the screen height; for example, 1920 px gives
            // 384.
            sToast.setGravity(Gravity.CENTER, 0, context.getResources().getDisplayMetrics().heightPixels / 5);
            sToast.setDuration(duration);
            sToast.setView(root);
        }catch (Exception e){

        }

        // sToast was just set to CENTER, so this only changes placement for another gravity, with
        // offset 0. If inflation failed, the previous sToast, or null, is used instead.
        if (sToast != null && gravity != sToast.getGravity()) {
            sToast.setGravity(gravity, 0, gravity == Gravity.CENTER ? context.getResources().getDisplayMetrics().heightPixels / 5 : 0);
        }

        return sToast;
    }

    private static Toast setText(String msg) {
        if(sToast != null) {
            try {
                // The layout must contain a TextView with id ToastText; otherwise the exception is
                // swallowed and the message is not set.
                TextView toastText = (TextView) sToast.getView().findViewById(R.id.ToastText);
                toastText.setText(msg);
            }catch (Exception e){

            }
        }

        return sToast;
    }

}
