package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the result listener of a
 * share, as the app calls it.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
