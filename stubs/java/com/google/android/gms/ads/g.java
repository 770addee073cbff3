// Stand-in for the ad library's banner view: a grey strip of a banner's height whose load reports
// it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class g extends View {
    a_2 listener;

    public g(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void a(String adUnitId) {}

    public void a(f size) {}

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(e request) {
        if (listener != null) listener.d();
    }

    public void a() {}
}
