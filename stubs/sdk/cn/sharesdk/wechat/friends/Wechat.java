package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the name of the Wechat platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
