package com.branoro.doorlock.msmart.openapi;

/**
 * <p>分享的类型</p>
 */
public enum  DoorLockShareType {
    /**
     * 分享微信好友
     */
    Wechat,
    /**
     * 分享微信朋友圈
     */
    WechatTimeline,
    /**
     * 分享给QQ好友
     */
    QQ,
    /**
     * 分享给QQ空间
     */
    Qzone,
    /**
     * 分享给新浪微博
     */
    Weibo,
    /**
     * 分享短信
     */
    SMS
}
