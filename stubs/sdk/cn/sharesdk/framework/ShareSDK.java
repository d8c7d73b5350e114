package cn.sharesdk.framework;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): hands out the platform of a
 * name.
 */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
