// Stand-in for Umeng Share's SHARE_MEDIA: the share targets the app names (the share SDK itself is not served).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
