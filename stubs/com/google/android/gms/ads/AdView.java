/*
 * Stand-in for Google Mobile Ads' AdView (the Play-services ads library is not served): a View that
 * layouts place; it loads and shows no ad and takes no room where its size is wrap_content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        // The attrs go only to View: no ads:adSize or ads:adUnitId is read, which Google Mobile
        // Ads' AdView takes from the layout.
        super(context, attrs);
    }

    /** Shows nothing: there is no ad service here. */
    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
