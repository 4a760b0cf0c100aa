/*
 * Chains click handling: each click goes first to an optional wrapped listener, then to the
 * subclass's doOnClick. onClick is final, so subclasses cannot skip or reorder the wrapped call.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.view.View;

public abstract class NestedOnClickListener implements View.OnClickListener {
    private final View.OnClickListener rootListener;

    public NestedOnClickListener(View.OnClickListener rootListener) {
        this.rootListener = rootListener;
    }

    @Override
    public final void onClick(View v) {
        if (rootListener != null)
            rootListener.onClick(v);

        doOnClick(v);
    }

    protected abstract void doOnClick(View v);
}
