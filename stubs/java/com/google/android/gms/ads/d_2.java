// Stand-in for the ad library's request builder: b(id) adds a test device, a() builds the request.
package com.google.android.gms.ads;

public class d_2 {
    public d_2 b(String testDevice) {
        return this;
    }

    public e a() {
        return new e();
    }
}
