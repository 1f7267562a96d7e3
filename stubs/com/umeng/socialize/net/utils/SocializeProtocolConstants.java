// Stand-in for the umeng social SDK's com.umeng.socialize.net.utils.SocializeProtocolConstants
// (parameter keys of a shared media item).
package com.umeng.socialize.net.utils;

public class SocializeProtocolConstants {

    public static final String PROTOCOL_KEY_FURL = "furl";

    public static final String PROTOCOL_KEY_FTYPE = "ftype";

    public static final String PROTOCOL_KEY_TITLE = "title";
}
