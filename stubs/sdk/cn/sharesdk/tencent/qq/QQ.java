package cn.sharesdk.tencent.qq;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the name of the QQ platform.
 */
public class QQ {
    public static final String NAME = "QQ";
}
