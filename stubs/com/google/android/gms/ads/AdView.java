// Stand-in for Google Play services ads: an empty banner view for layouts. No ad ever loads, so
// the listener is never called and the view keeps the visibility the layout gives it. As a
// FrameLayout without children it measures to no size under wrap_content, like a banner with no
// ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
