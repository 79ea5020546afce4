// Stand-in for Facebook Audience Network's InstreamVideoAdView: a type only (the app keeps a field of it and never loads one).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class InstreamVideoAdView extends FrameLayout {
    public InstreamVideoAdView(Context context) {
        super(context);
    }
}
