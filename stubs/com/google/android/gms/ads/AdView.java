/*
 * Stand-in for the ad library's banner: a plain View with no ad network behind it. A load fails
 * as on an offline device, so the banner shows nothing and takes no height; a click on it is
 * reported as leaving the application, as a click on a banner is.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    @Override
    public boolean performClick() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
