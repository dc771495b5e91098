/*
 * Plain data holder for the link, image, title and description that the share code reads for each
 * target.
 */
package com.velreren.share;

import java.io.Serializable;

public class ShareItem implements Serializable {
    /**
     * 微信分享时优先使用的链接
     */
    public String weixinPayUrl;

    /**
     * 分享链接
     */
    public String webUrl;

    /**
     * 分享插图
     */
    public Object imageUri;

    /**
     * 标题
     */
    public String title;

    /**
     * 描述
     */
    public String desc;

    public ShareItem(String weixinPayUrl, String webUrl, Object imageUri, String title, String desc) {
        this.weixinPayUrl = weixinPayUrl;
        this.webUrl = webUrl;
        this.imageUri = imageUri;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Leaves weixinPayUrl null, so WeChat sharing falls back to webUrl.
     */
    public ShareItem(String webUrl, Object imageUri, String title, String desc) {
        this.webUrl = webUrl;
        this.imageUri = imageUri;
        this.title = title;
        this.desc = desc;
    }
}
