/*
 * Full-screen frame that serves as the root container the lock layout is inflated into before it
 * is added as a window.
 */
package com.zalvabex.zipperlock.minions.object;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalvabex.zipperlock.minions.service.LockService;

public class ViewLock extends FrameLayout {
    private LockService lock;

    public ViewLock(Context context) {
        super(context);
        // The cast means this view can only be built with a LockService as its context; any other
        // Context throws ClassCastException.
        lock = (LockService) context;
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutLP);
    }
}
