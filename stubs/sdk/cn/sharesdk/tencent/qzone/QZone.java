package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here): the name of the QZone platform.
 */
public class QZone {
    public static final String NAME = "QZone";
}
