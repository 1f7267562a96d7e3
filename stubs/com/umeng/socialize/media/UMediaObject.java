// Stand-in for the umeng social SDK's com.umeng.socialize.media.UMediaObject (a shareable media item).
package com.umeng.socialize.media;

public interface UMediaObject {

    enum MediaType {
        IMAGE,
        WEBPAGE
    }
}
