// Stand-in for the ad library's interstitial ad: a load makes it loaded; shown, it "plays" at once
// and reports closed.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    a_2 listener;
    boolean loaded;

    public h(Context context) {}

    public void a(String adUnitId) {}

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(e request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public boolean b() {
        return false;
    }

    public void c() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.a();
    }
}
