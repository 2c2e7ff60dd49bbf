/*
 * Shows the main settings screen and ties its preferences to the shared app settings, the purchase
 * manager and a bottom banner ad. On create it loads the preference XML, copies current values
 * from the PreferencesManager singleton into the checkboxes, attaches share and store-page
 * intents, and registers itself for clicks and purchases; a launch extra can open a bait hint
 * dialog. Each toggle writes its value through SharedPreferenceHelper and then calls
 * notifyPreferenceChanged with the matching type. The custom background runs pick, square crop to
 * a file in app storage, then thumbnail refresh, and purchase state decides whether its two
 * preferences are shown.
 */
package com.quanotra.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.ladybug.MainActivity;
import com.quanotra.ladybug.R;
import com.quanotra.models.PondsManager;
import com.quanotra.waterpond.PreferencesManager;
import com.quanotra.waterpond.PreferencesManager.PreferenceChangedType;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Listens for clicks on most preferences, for value changes on the power list only, and for
 * purchase events from IABManager; it must be hosted by KoiPondSettings, since several methods
 * cast getActivity() to it.
 */
public class MainPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener, IABManager.OnItemPurchasedListener {

	/**
	 * Banner shown under the list; recreated in each onCreateView and paused, resumed and
	 * destroyed with the fragment lifecycle.
	 */
	private AdView mAdView;
	/**
	 * Store page address, used both as the text of the share intent and as the data of the rate
	 * intent.
	 */
	private static final String URL = "https://play.google.com/store/apps/details?id=com.quanotra.ladybug";
	/**
	 * Held so the crop result handler and the reset dialog can change its thumbnail and enabled
	 * state after onCreate.
	 */
	private ImagePickerPreference imagePickerPref;
	private CheckBoxPreference customBgPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Registration here is undone in onDestroy; without the removal the singleton would keep
		// calling a dead fragment.
		IABManager.getInstance().addListener(this);
		IABManager.getInstance().syncFromIABServer();
		
		PreferencesManager preferencesManager = PreferencesManager.getInstance();
		imagePickerPref = (ImagePickerPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_imagepicker));
		imagePickerPref.setOnPreferenceClickListener(this);
	    // The thumbnail is only decoded when the settings say a cropped image was saved, so a
	    // missing file is not read on first use.
	    if(preferencesManager.customBgLoaded)
	    	imagePickerPref.setThumbnail(getCustomBgThumbnail());
		
		CheckBoxPreference floatagePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_floatage));
		floatagePref.setChecked(preferencesManager.showFloatage);
		floatagePref.setOnPreferenceClickListener(this);
		
		CheckBoxPreference reflectionPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_reflection));
		reflectionPref.setChecked(preferencesManager.envReflectionsBoolean);
		reflectionPref.setOnPreferenceClickListener(this);
		
		CheckBoxPreference rainyModePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain));
		rainyModePref.setChecked(preferencesManager.rainyMode);
		rainyModePref.setOnPreferenceClickListener(this);
		
		
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pref_social_share));
		intent.putExtra(Intent.EXTRA_TEXT, URL);
		// NEW_TASK lets the chooser start from the preference, which launches this intent itself
		// because the share screen has no click listener.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PreferenceScreen prefScreen = (PreferenceScreen)findPreference(getString(R.string.pref_key_social_share));
		prefScreen.setIntent(intent);
		
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse(URL));
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		findPreference(getString(R.string.pref_key_social_rate)).setIntent(rateIntent);
		
		findPreference(getString(R.string.pref_key_system_reset)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_themes_bg)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_upgrades_store)).setOnPreferenceClickListener(this);
		customBgPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_iab));
		customBgPref.setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_koi_feeds)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_koi_custom)).setOnPreferenceClickListener(this);
		// The power list is the only preference using a change listener, so onPreferenceChange
		// sees only its key.
		findPreference(getString(R.string.pref_key_device_power)).setOnPreferenceChangeListener(this);
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			// getInt yields 0 when the key is absent, so the dialog only opens when the caller put
			// the BAITS_HINT value.
			int initialStatus = b.getInt("INITIAL_STATUS");
			 if (initialStatus == KoiPondSettings.BAITS_HINT)
				 showBaitsDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preference_list_fragment, container, false);
		
		// Releases the banner made with an earlier view before making this view's.
		if (mAdView != null)
			mAdView.destroy();
		// A fresh view is built each time the fragment view is inflated; the banner is always
		// placed in the layout's banner_container.
		mAdView = new AdView(getActivity());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_banner_id));
		
		// Initiate a generic request to load it with an ad
		AdRequest.Builder adRequestBuilder = getAdRequestBuilder();
    	
		FrameLayout adContainer = (FrameLayout) v.findViewById(R.id.banner_container);
        //You can add ad params via adRequestBuilder before use it
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adContainer.addView(mAdView, params);

        mAdView.loadAd(adRequestBuilder.build());
		return v;
	}
	
	/**
	 * Picks the extras for the ad request from the consent status: both branches limit content to
	 * rating G, and only the non-personalized branch also adds npa.
	 */
	private AdRequest.Builder getAdRequestBuilder() {
		AdRequest.Builder  adRequestbuilder = null;
		// EU_STATUS must be non-null here, as equals is called on it.
		if (MainActivity.EU_STATUS.equals(getResources().getString(R.string.personalized))) {
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
			adRequestbuilder = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else {
			adRequestbuilder = new AdRequest.Builder().addNetworkExtrasBundle(
					AdMobAdapter.class, getNonPersonalizedAdsBundle());
		}
		
		return adRequestbuilder;
	}
	
	private Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		// The "npa" extra set to "1" is the AdMob flag asking for non-personalized ads.
		extras.putString("npa", "1");
		
		return extras;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
		((KoiPondSettings)getActivity()).updateActionBar(R.string.action_settings, R.drawable.ic_launcher);
		// Runs on every resume so the custom background preferences match any purchase made while
		// this fragment was hidden.
		updateIabPrefs();
	}
	
	@Override
	public void onPause() {
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}
	
	/**
	 * Handles the two steps of the background image flow; results of other requests, or cancelled
	 * ones, are ignored.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, Intent result) {
		Activity activity = getActivity();
	    if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
	    	if(result!=null){
	    		// The picked image is cropped square into koipond_custom_bg.png in the app files
	    		// directory, the same path read by getCustomBgThumbnail and deleted on reset; crop
	    		// is started from the activity, so its result arrives there.
	    		Crop.of(result.getData(), Uri.fromFile(new File(activity.getFilesDir(), "koipond_custom_bg.png"))).asSquare().start(activity);
	    	}
	    } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
	    	SharedPreferenceHelper preferenceHelper = SharedPreferenceHelper.getInstance();
	    	// The loaded flag is stored before the change is announced, the same store-then-notify
	    	// order used for every setting here.
	    	preferenceHelper.putBoolean(PreferenceChangedType.CUSTOMBGLOADED.toString(), true);
	    	PreferencesManager prefMgr = PreferencesManager.getInstance();
	    	prefMgr.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGLOADED);
	    	imagePickerPref.setThumbnail(getCustomBgThumbnail());
	    }
	}
	
	/**
	 * Decodes the saved background at reduced size for the picker thumbnail; returns null if the
	 * file cannot be decoded.
	 */
	private Bitmap getCustomBgThumbnail(){
		Bitmap realImage = null;
		BitmapFactory.Options options=new BitmapFactory.Options();
        // The first decode reads only the image size into options, without allocating pixels, so
        // the sample size can be chosen first.
        options.inJustDecodeBounds = true;
        String filepath = Uri.fromFile(new File(getActivity().getFilesDir(), "koipond_custom_bg.png")).getPath();
        
        BitmapFactory.decodeFile(filepath, options);
        // 128*128 is the target pixel count for the thumbnail.
        options.inSampleSize = computeSampleSize(options, 128*128);
        options.inJustDecodeBounds = false;
        try {
        	realImage = BitmapFactory.decodeFile(filepath,options);
        } catch (Exception err) {
        	err.printStackTrace();
        }
        
		return realImage;
	}
	
	/**
	 * Derives a decode sample size from the ratio of image pixels to the given pixel count: powers
	 * of two up to 8, multiples of 8 above. For 1024x768 and 16384, 786432/16384 = 48, sqrt is
	 * 6.93, ceil 7, rounded up to 8; for 4000x3000, sqrt of 732.4 is 27.06, ceil 28, and
	 * (28+7)/8*8 = 32.
	 */
	private int computeSampleSize(BitmapFactory.Options options,
	                                                int minSideLength) {

	        int initialSize = (int) Math.ceil(Math.sqrt((double)options.outWidth * options.outHeight
	                / minSideLength));

	        int roundedSize;
	        if (initialSize > 8) {
	            // Integer division rounds up to the next multiple of 8, for example 9 becomes 16
	            // and 16 stays 16.
	            roundedSize = (initialSize + 7) / 8 * 8;
	        } else {
	            roundedSize = 1;
	            // Doubles from 1 until it reaches the initial size, so 3 becomes 4 and 1 or less
	            // stays 1.
	            while (roundedSize < initialSize) {
	                roundedSize <<= 1;
	            }
	        }

	        return roundedSize;
	    }

	/**
	 * Each key is tested in turn against the clicked preference's key; only one can match, and
	 * none of the tests returns early.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		final KoiPondSettings prefActivity = (KoiPondSettings) getActivity();
		final PreferencesManager preferencesManager = PreferencesManager.getInstance();
		final SharedPreferenceHelper preferenceHelper = SharedPreferenceHelper.getInstance();
		if (key.equals(getString(R.string.pref_key_upgrades_store))) {
			prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.storeFragment);
		}
		
		if (key.equals(getString(R.string.pref_key_themes_bg_custom_imagepicker))) {
			Crop.pickImage(prefActivity);
		}
		
		if (key.equals(getString(R.string.pref_key_themes_bg_custom_iab))) {
			// For a checkbox the framework toggles the checked state before calling this listener,
			// so isChecked gives the new value.
			preferenceHelper.putBoolean(PreferenceChangedType.CUSTOMBGENABLE.toString(), ((CheckBoxPreference) preference).isChecked());
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGENABLE);
			// The picker is enabled from the manager's field after the notify call, so it follows
			// the stored switch state.
			imagePickerPref.setEnabled(preferencesManager.bgUseCustomBoolean);
		}
		
		if (key.equals(getString(R.string.pref_key_themes_bg))) {
			prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.themesFragment);
		}
		
		if (key.equals(getString(R.string.pref_key_koi_custom))) {
			prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.koiFragment);
		}
		
		if (key.equals(getString(R.string.pref_key_environment_floatage))) {
			preferenceHelper.putBoolean(PreferenceChangedType.SHOWFLOATAGE.toString(), ((CheckBoxPreference) preference).isChecked());
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.SHOWFLOATAGE);
		}
		
		if (key.equals(getString(R.string.pref_key_environment_reflection))) {
			preferenceHelper.putBoolean(PreferenceChangedType.SHOWREFLECTION.toString(), ((CheckBoxPreference) preference).isChecked());
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.SHOWREFLECTION);
		}
		
		if (key.equals(getString(R.string.pref_key_environment_rain))) {
			preferenceHelper.putBoolean(PreferenceChangedType.RAINYMODE.toString(), ((CheckBoxPreference) preference).isChecked());
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.RAINYMODE);
		}
		
		if (key.equals(getString(R.string.pref_key_koi_feeds))) {
			preferenceHelper.putBoolean(PreferenceChangedType.FEEDKOI.toString(), ((CheckBoxPreference) preference).isChecked());
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.FEEDKOI);
		}
		
		if (key.equals(getString(R.string.pref_key_system_reset))) {
			// Reset asks for confirmation first; the negative button carries the confirm label and
			// does the reset, the positive cancel button has no listener and just closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.pref_system_reset));
	    	builder.setIcon(R.drawable.ic_rate);
			builder.setMessage(R.string.reset_dialog_message);
			 
			builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// Restores the theme to "Bg1" and turns off and clears the custom
			        	// background, deleting the cropped file.
			        	preferenceHelper.putString(PreferenceChangedType.CURRENTTHEME.toString(), "Bg1");
			        	preferencesManager.notifyPreferenceChanged(PreferenceChangedType.CURRENTTHEME);
			        	
			        	preferenceHelper.putBoolean(PreferenceChangedType.CUSTOMBGENABLE.toString(), false);
			        	preferencesManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGENABLE);
			        	
			        	preferenceHelper.putBoolean(PreferenceChangedType.CUSTOMBGLOADED.toString(), false);
			        	preferencesManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGLOADED);
			        	getActivity().deleteFile("koipond_custom_bg.png");
			        	
			        	CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_iab));
			        	// The switch may be absent because updateIabPrefs removes it when the
			        	// background is not purchased, hence the null check.
			        	if(pref!=null){      		
			        		pref.setChecked(false);
			        		imagePickerPref.setEnabled(false);
			        		imagePickerPref.setThumbnail(null);
						}
			        	
			        	PondsManager pm = PondsManager.getInstance();
			        	// Resets the current pond through PondsManager.
			        	pm.getCurrentPond().reset();
			        	
			        	// Each environment toggle is stored as false, announced, and then
			        	// unchecked on screen so the list matches the stored values.
			        	preferenceHelper.putBoolean(PreferenceChangedType.SHOWREFLECTION.toString(), false);
			        	preferencesManager.notifyPreferenceChanged(PreferenceChangedType.SHOWREFLECTION);
			        	pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_reflection));
			        	pref.setChecked(false);
			        	
			        	preferenceHelper.putBoolean(PreferenceChangedType.SHOWFLOATAGE.toString(), false);
						preferencesManager.notifyPreferenceChanged(PreferenceChangedType.SHOWFLOATAGE);
						pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_floatage));
						pref.setChecked(false);
						
						preferenceHelper.putBoolean(PreferenceChangedType.RAINYMODE.toString(), false);
						preferencesManager.notifyPreferenceChanged(PreferenceChangedType.RAINYMODE);
			        	pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain));
			        	pref.setChecked(false);
			        	
			        	// Power saving returns to the list value "1", set on the ListPreference as
			        	// well as in storage.
			        	preferenceHelper.putString(PreferenceChangedType.POWERSAVER.toString(), "1");
						preferencesManager.notifyPreferenceChanged(PreferenceChangedType.POWERSAVER);
						ListPreference listPreference = (ListPreference) findPreference(getString(R.string.pref_key_device_power));
						listPreference.setValue("1");
						
						Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.reset_success_hint), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
			        }
			});
			builder.setPositiveButton(R.string.cancel, null);
			 
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		// Returning false leaves the click unconsumed, so the framework still runs its default
		// handling, such as starting an attached intent.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals(getString(R.string.pref_key_device_power))) {
			SharedPreferenceHelper preferenceHelper = SharedPreferenceHelper.getInstance();
			// The new value is written and set on the list by hand, since returning false below
			// stops the framework from saving it.
			preferenceHelper.putString(PreferenceChangedType.POWERSAVER.toString(), (String)newValue);
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setValue((String) newValue);
			PreferencesManager preferencesManager = PreferencesManager.getInstance();
			preferencesManager.notifyPreferenceChanged(PreferenceChangedType.POWERSAVER);
		}
		return false;
	}
	
	/**
	 * Shows or hides the custom background switch and picker depending on whether the purchase is
	 * owned, and syncs their state from the manager.
	 */
	private void updateIabPrefs() {
		final PreferencesManager preferencesManager = PreferencesManager.getInstance();
		
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain));
		int previousWidgetResource = pref.getWidgetLayoutResource();
		
		
		customBgPref.setChecked(preferencesManager.bgUseCustomBoolean);
		PreferenceCategory preferenceThemes = (PreferenceCategory) findPreference(getString(R.string.pref_key_themes));
		// The switch and the picker are removed from their category when the item is not owned and
		// re-added once it is. Holding them in fields is what allows them to be re-added after removal.
		if (IABManager.getInstance().isCustomBgPurchased()) {
			// The picker is enabled only while the custom background switch is on.
			preferenceThemes.addPreference(customBgPref);
			imagePickerPref.setEnabled(preferencesManager.bgUseCustomBoolean);
			preferenceThemes.addPreference(imagePickerPref);
		} else {
			preferenceThemes.removePreference(customBgPref);
			preferenceThemes.removePreference(imagePickerPref);
		}
		
		
	}

	@Override
	public void onItemPurchased(String item) {
		// Called by IABManager after a purchase so the unlocked preferences appear without leaving
		// the screen.
		updateIabPrefs();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdView != null)
			mAdView.destroy();
		IABManager.getInstance().removeListener(this);
	}
	
	/**
	 * Offers two ways to get baits, buying in the store or earning them, each switching fragments
	 * and closing the dialog.
	 */
	private void showBaitsDialog() {
		 final KoiPondSettings prefActivity = (KoiPondSettings) getActivity();
		 final Dialog dialog = new Dialog(prefActivity, android.R.style.Theme_Dialog);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // Inflating against a throwaway FrameLayout parent, without attaching, lets the layout's
		 // own size attributes apply.
		 View contentView = LayoutInflater.from(prefActivity).inflate(R.layout.baits_dialog, new FrameLayout(prefActivity), false );
		 dialog.setContentView(contentView);
		 
		 // The window size is changed after the content is set so the dialog spans the screen
		 // width and wraps its height.
		 WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		 params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		 params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		 dialog.getWindow().setAttributes(params);
		 dialog.show();

		 View buyBaitsItem = contentView.findViewById(R.id.buy_baits_item);
		 buyBaitsItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.storeFragment);
				dialog.dismiss();
			}
		});
		 
		 View earnBaitsItem = contentView.findViewById(R.id.earn_baits_item);
		 earnBaitsItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.baitsFragment);
				dialog.dismiss();
				
			}
		});
	}
	
	
}
