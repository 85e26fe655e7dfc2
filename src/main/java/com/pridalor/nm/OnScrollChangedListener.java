/*
 * Single-method callback receiving four ints: l and t, then oldl and oldt.
 */
package com.pridalor.nm;

public interface OnScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
