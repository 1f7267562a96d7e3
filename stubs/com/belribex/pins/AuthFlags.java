// Stand-in for a switch of the QQ connect SDK (bundled with umeng social), under the app's renamed name.
package com.belribex.pins;

public class AuthFlags {

    public static boolean enabled;
}
