// Stand-in for the ad library's banner sizes; g is the smart banner.
package com.google.android.gms.ads;

public class f {
    public static final f g = new f();
}
