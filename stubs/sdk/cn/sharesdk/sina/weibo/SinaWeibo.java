package cn.sharesdk.sina.weibo;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the name of the SinaWeibo platform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
