/*
 * Lists the available themes, built from four parallel string arrays, and switches the current
 * theme. A theme is locked (UNPURCHASED) when its array entry says so and theme pack 1 is not
 * owned; the current theme is SELECTED, and all others are PURCHASED. Tapping a locked theme opens
 * the store fragment. Tapping any other theme makes it the only SELECTED one, saves it, turns the
 * custom background off and notifies PreferencesManager. A smart banner ad is made with each view
 * and paused, resumed and destroyed along with the fragment.
 */
package com.quanotra.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.ladybug.MainActivity;
import com.quanotra.ladybug.R;
import com.quanotra.waterpond.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 
 * This class is designed for theme page view holding and data binding.
 *
 */
public class ThemesPreferenceFragment extends PreferenceFragment {
		
    /**
     * Parallel to the to array; the SelectionImage value is bound to the selection image view.
     */
    private static String[] from = {"Preview", "Title", "SelectionImage"};
    private static int[] to = {R.id.backgroundPreviewImage, R.id.backgroundTitle, R.id.backgroundSelectionImage};
    
    /**
     * Same index as themeModels, so a list position picks both the row data and its model.
     */
    private List<Map<String, Object>> themeDataMaps = new ArrayList<Map<String, Object>>();
    private List<ThemeModel> themeModels = new ArrayList<ThemeModel>();
    
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((KoiPondSettings)this.getActivity()).updateActionBar(R.string.pref_themes_bg, R.drawable.themeicon);
        
        // Must run before the adapter is built, because the adapter keeps the themeDataMaps list
        // object.
        initViewsData();
        
        View contentView = inflater.inflate(R.layout.themes_listview, container, false);
        
        final ListView listView = (ListView) contentView.findViewById(R.id.themes_listview);
        
        // Releases the banner made with an earlier view before making this view's.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // A new banner is created for each view, using the ad unit id from resources.
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_banner_id));
        
        AdRequest.Builder adRequestBuilder = getAdRequestBuilder();
        
        FrameLayout bannerContainer = (FrameLayout)contentView.findViewById(R.id.banner_container);
        RelativeLayout.LayoutParams params = 
       		 new RelativeLayout.LayoutParams(
       				 RelativeLayout.LayoutParams.MATCH_PARENT,
       				 RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Align the banner to the bottom of its parent.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainer.addView(mAdView, params);
        
        mAdView.loadAd(adRequestBuilder.build());
        
		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), themeDataMaps,
                R.layout.themes_item, from, to) {
			
			// Build theme view with background image, title and the check status of this view(based on the different theme status). 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				ImageView selection = (ImageView) view.findViewById(R.id.backgroundSelectionImage);
				TextView title = (TextView) view.findViewById(R.id.backgroundTitle);
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox); 
				
				switch (themeModels.get(position).status) {
					case PURCHASED:
						title.setTextColor(Color.WHITE);
						title.setPadding(0, 10, 0, 0);
						checkbox.setVisibility(View.VISIBLE);
						// Only a SELECTED row shows a checked box; PURCHASED rows show an
						// unchecked one.
						checkbox.setChecked(false);
						break;
						
					case UNPURCHASED:
						title.setTextColor(Color.rgb(170, 170, 170));
						checkbox.setVisibility(View.GONE);
						selection.setVisibility(View.VISIBLE);
						selection.setImageResource(R.drawable.buy);
						break;
						
					case SELECTED:
						title.setTextColor(Color.WHITE);
						title.setPadding(0, 10, 0, 0);
						checkbox.setVisibility(View.VISIBLE);
						checkbox.setChecked(true);
						break;
				}
				
				return view;
			}
		};
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// Batch update the theme model and background list when a new item has been selected. 
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ThemeModel clickedModel = themeModels.get(position);
				// A locked theme cannot be chosen; the tap switches to the store fragment instead.
				if (clickedModel.status.equals(ThemeStatus.UNPURCHASED)) {
					final KoiPondSettings prefActivity = (KoiPondSettings) getActivity();
					prefActivity.switchFragment(prefActivity.themesFragment, prefActivity.storeFragment);
				} else {
					// Only the clicked row moves from PURCHASED to SELECTED, and any other
					// SELECTED row goes back to PURCHASED; locked rows are left alone. For
					// example, [SELECTED, PURCHASED, UNPURCHASED] with a click on row 1 becomes
					// [PURCHASED, SELECTED, UNPURCHASED].
					for (int i = 0; i < themeModels.size(); i++) {
						switch (themeModels.get(i).status) {
							case PURCHASED:
								if (i == position) {
									themeModels.get(i).status = ThemeStatus.SELECTED;
								}
								break;
							
							case SELECTED:
								if (i != position) {
									themeModels.get(i).status = ThemeStatus.PURCHASED;
								}
								break;
								
							default:
								break;
						}
					}
					listView.invalidateViews();
					// Each value is written before its notification, so listeners read the new
					// value. The keys are the enum constants' toString values.
					SharedPreferenceHelper.getInstance().putString(PreferencesManager.PreferenceChangedType.CURRENTTHEME.toString(), clickedModel.name);
					PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.CURRENTTHEME);
					// Choosing a theme always turns the custom background off.
					SharedPreferenceHelper.getInstance().putBoolean(PreferencesManager.PreferenceChangedType.CUSTOMBGENABLE.toString(), false);
					PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.CUSTOMBGENABLE);
				}
			}
		});   
        
        return contentView;
    }
	
    // Get ad request builder based on the EU consent status. 
    private AdRequest.Builder getAdRequestBuilder() {
		AdRequest.Builder adRequest;
		// In the personalized case, only the content rating extra is sent.
		if (MainActivity.EU_STATUS.equals(getResources().getString(R.string.personalized))) {
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else {
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle());
		}
		return adRequest;
	}
	
	/**
	 * Gets the network extras for non-personalized ads.
	 *
	 * @return the network extras for non-personalized ads.
	 */
	private Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		extras.putString("npa", "1");
		return extras;
	}
    
    // Builds theme model objects and list data from the theme resource arrays.
    private void initViewsData() {
    	themeModels.clear();
    	themeDataMaps.clear();
    	
    	// All four arrays are indexed by i in step with themeNames, so they must be at least as
    	// long as it.
    	String[] themeNames = getResources().getStringArray(R.array.themesName);
        String[] themeTitles = getResources().getStringArray(R.array.themesEntry);
        String[] themeThumbnail = getResources().getStringArray(R.array.themesThumbnail);
        String[] themeStatus = getResources().getStringArray(R.array.themesStatus);
        
        String currentTheme = PreferencesManager.getInstance().theme;
        for (int i = 0; i < themeNames.length; i++) {
        	ThemeModel model = new ThemeModel();
        	model.name = themeNames[i];
        	model.title = themeTitles[i];
        	// getIdentifier returns 0 when no drawable has that name.
        	model.previewImageId = getResources().getIdentifier(themeThumbnail[i], "drawable",
                     getActivity().getPackageName());
        	// Defaults to PURCHASED. It becomes UNPURCHASED only when the status entry matches
        	// UNPURCHASED.toString() (ignoring case) and the pack is not owned. SELECTED then
        	// overrides either state.
        	model.status = ThemeStatus.PURCHASED;
        	if (themeStatus[i].equalsIgnoreCase(ThemeStatus.UNPURCHASED.toString()) 
        	&& !IABManager.getInstance().isThemePack1Purchased()) {
        		model.status = ThemeStatus.UNPURCHASED;
        	}
        	if (model.name.equalsIgnoreCase(currentTheme)) {
        		model.status = ThemeStatus.SELECTED;
        	}
        	
        	themeModels.add(model);
        	
        	Map<String, Object> themeDataMap = new HashMap<String, Object>();
        	themeDataMap.put(from[0], model.previewImageId);
        	themeDataMap.put(from[1], model.title);
        	// Binding 0 to the image view sets no image.
        	themeDataMap.put(from[2], 0);
        	
        	themeDataMaps.add(themeDataMap);
        }
    }
    
	@Override
	public void onPause() {
		// The ad is paused before the superclass call and resumed after it, so it only runs while
		// the fragment is resumed.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// Destroying the banner here releases it when the fragment ends; a new view also destroys
		// the previous banner first.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
