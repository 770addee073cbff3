// Stand-in for the ad library's listener (callbacks in a_2); no registry serves it under this name.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
}
