// Stand-in for the umeng social SDK's share-platform enum (SHARE_MEDIA), under the name the app's code uses.
// Only the platforms the app names.
package com.belribex.pins;

public enum ShareMedia {
    QQ,
    SINA,
    WEIXIN,
    QZONE,
    WEIXIN_CIRCLE
}
