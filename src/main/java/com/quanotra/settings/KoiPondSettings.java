package com.quanotra.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The settings activity: hosts the main settings screen and the screens that it opens.
 */
public class KoiPondSettings extends FragmentActivity {

    /** Value of the INITIAL_STATUS extra that opens the settings on the baits dialog. */
    public static final int BAITS_HINT = 1;

    public static final String INTERSTITIAL_UNIT_ID = "koipond_interstitial";
    public static final String BANNER_UNIT_ID = "koipond_banner";

    public static boolean useGothic = true;

    public final MainPreferenceFragment mainFragment = new MainPreferenceFragment();
    public final StoreFragment storeFragment = new StoreFragment();
    public final ThemesPreferenceFragment themesFragment = new ThemesPreferenceFragment();
    public final BaitsFragment baitsFragment = new BaitsFragment();
    public final KoiPreferenceFragment koiFragment = new KoiPreferenceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
    }

    /** Shows the screen "to" in place of "from"; Back returns to "from". */
    public void switchFragment(Fragment from, Fragment to) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, to).addToBackStack(null)
                .commit();
    }

    public void updateActionBar(int titleRes, int iconRes) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(titleRes);
        actionBar.setIcon(iconRes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainFragment.handleActivityResult(requestCode, resultCode, data);
        storeFragment.handleActivityResult(requestCode, resultCode, data);
    }
}
