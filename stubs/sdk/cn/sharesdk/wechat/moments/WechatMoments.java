package cn.sharesdk.wechat.moments;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the name of the WechatMoments platform.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
