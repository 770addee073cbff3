// Stand-in for the ad library, which no registry serves under these names: the type of listener
// that an ad view takes. Its callbacks: a() the ad closed, c() it failed to load, d() it loaded.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {}

    public void c() {}

    public void d() {}
}
