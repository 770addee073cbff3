// Stand-in for the ad library's rewarded video ad: a load makes it loaded; shown, it "plays" at
// once, reports the reward, then reports closed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.e;
import com.google.android.gms.internal.wb;

public class b {
    RewardedVideoAdListener listener;
    boolean loaded;

    public b(Context context) {}

    public void a(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void a(String adUnitId, e request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        if (!loaded) return;
        loaded = false;
        listener.a(new wb());
        listener.K();
    }
}
