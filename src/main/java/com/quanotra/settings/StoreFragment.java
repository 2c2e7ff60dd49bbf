/*
 * Shows a grid of five purchasable add-ons and runs their in-app billing purchases. Each item is
 * built from its SKU: a preview drawable, plus a string array that supplies the title, summary and
 * price. Each item is marked owned or not using IABManager. Clicking an unowned item launches the
 * purchase flow. If billing setup has not finished yet, the SKU is held and bought once setup
 * succeeds. When IABManager reports a purchase through onItemPurchased, the item lists are rebuilt
 * and the grid redrawn. The host activity must pass its results to handleActivityResult for a flow
 * to complete.
 */
package com.quanotra.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.billing.IabHelper;
import com.quanotra.billing.IabResult;
import com.quanotra.billing.Purchase;
import com.quanotra.ladybug.KoiPondApplication;
import com.quanotra.ladybug.R;
import com.quanotra.models.BaitsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends PreferenceFragment implements IABManager.OnItemPurchasedListener {
	
	private GridView itemsGridView;
	
	private IabHelper iabHelper;
	
	/**
	 * Passed to launchPurchaseFlow; the helper matches this value against the request code it
	 * later receives in handleActivityResult.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;
	
	/**
	 * Holds a single SKU; a second click before setup finishes overwrites the first, so only the
	 * last one is bought.
	 */
	private String cachedSku;
	
	/**
	 * Set only by a successful setup callback; if setup fails it stays false and clicks are only
	 * cached.
	 */
	private boolean iabHelperSetUp;
	
	/**
	 * Parallel to the to array: the value stored under from[i] is shown in view to[i]; for example
	 * the "Price" string becomes the itemPrice button's text.
	 */
	private final String[] from = {"Preview", "Title", "Price", "Summary"};
	
	private final int[] to = {R.id.itemPreviewImage, R.id.title, R.id.itemPrice, R.id.itemSummary};
	
	/**
	 * Same index as itemModelList, so a grid position picks both the displayed map and its model.
	 */
	private List<Map<String, Object>> itemMapList = new ArrayList<Map<String, Object>>();
	private List<PurchaseItemModel> itemModelList = new ArrayList<PurchaseItemModel>();
	
	/**
	 * Every SKU added in buildItemMapList needs an entry here and in skuResMap, since addItemModel
	 * looks up both.
	 */
	private Map<String, Integer> skuPreviewMap = new SkuPreviewMap();
	
	private Map<String, Integer> skuResMap = new SkuResourceMap();

	class SkuPreviewMap extends HashMap<String, Integer> {
		private static final long serialVersionUID = 1L;

		SkuPreviewMap() {
			put("koipond_custom_bg", R.drawable.preview_custom_bg);
			put("koipond_baits", R.drawable.preview_baits);
			put("koipond_koi_pack_1", R.drawable.preview_koi_pack1);
			put("koipond_gyro_sensor", R.drawable.preview_gyro_sensor);
			put("koipond_fish_school", R.drawable.preview_fish_school);
		}
	} 
	
	class SkuResourceMap extends HashMap<String, Integer> {
		private static final long serialVersionUID = 1L;

		SkuResourceMap() {
			put("koipond_custom_bg", R.array.custom_bg_pack);
			put("koipond_baits", R.array.baits_pack);
			put("koipond_koi_pack_1", R.array.koi_pack1);
			put("koipond_gyro_sensor", R.array.gyro_sensor_pack);
			put("koipond_fish_school", R.array.fish_school_pack);
		}
	}
	
	/**
	 * Skipped while the grid view does not exist, because onCreateView rebuilds the lists anyway.
	 * Both lists are rebuilt in place, so the adapter's existing list reference sees the new data.
	 */
	@Override
	public void onItemPurchased(String sku) {
		if (itemsGridView != null) {
			buildItemMapList();
			itemsGridView.invalidateViews();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.cachedSku = null;
        // Registered here and removed in onDestroy, so purchase updates reach this fragment for
        // its whole lifetime.
        IABManager.getInstance().addListener(this);
        iabHelperSetUp = false;
        iabHelper = new IabHelper(KoiPondApplication.getContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup finishes asynchronously; a click that arrives before then is replayed from
        // cachedSku inside this callback.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (result.isSuccess()) {
                	iabHelperSetUp = true;
                	if (cachedSku != null) {
                		purchaseItem(cachedSku);
                	}
                }
            }
        });
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (iabHelperSetUp) {
        }
        IABManager.getInstance().removeListener(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The host activity must be a KoiPondSettings, or this cast throws.
		final KoiPondSettings prefActivity = (KoiPondSettings) getActivity();
		prefActivity.updateActionBar(R.string.pref_upgrades_store, R.drawable.store);
		final Typeface typeface = Typeface.createFromAsset(prefActivity.getAssets(), "fonts/century-gothic.ttf");
		final Typeface elephantTypeface = Typeface.createFromAsset(prefActivity.getAssets(), "fonts/elephant.ttf");
		
		// Must run before the adapter is built, because the adapter keeps this same list object.
		buildItemMapList();
		
		View storeView = inflater.inflate(R.layout.store, container, false);
		itemsGridView = (GridView) storeView.findViewById(R.id.items_gridview);
		final SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), itemMapList,
				R.layout.koistore_item, from, to) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The super call binds the from and to pairs, including the price string onto the
				// button's text.
				View view = super.getView(position, convertView, parent);
				Button purchaseButton = (Button) view.findViewById(R.id.itemPrice);
				purchaseButton.setTypeface(elephantTypeface);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView summary = (TextView) view.findViewById(R.id.itemSummary);
				if (KoiPondSettings.useGothic) {
	                title.setTypeface(typeface);
	                summary.setTypeface(typeface);
				}
				
				View.OnClickListener listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the model at click time, so the SKU comes from the current list
						// for this position.
						String sku = itemModelList.get(position).key;
						// Defer the purchase until billing setup has finished.
						if (iabHelperSetUp) {
							purchaseItem(sku);
						} else {
							cachedSku = sku;
						}
					}
				};
				
				// Rows are recycled, so PURCHASED clears the listener. Otherwise a reused button
				// would keep a listener from an unowned row.
				switch (itemModelList.get(position).status) {
					case PURCHASED:
						purchaseButton.setText(R.string.purchased);
						purchaseButton.setOnClickListener(null);
						break;
						
					case UNPURCHASED:
						purchaseButton.setOnClickListener(listener);
						break;
					
					default:
						break;
				}
				return view;
			}
		};
		itemsGridView.setAdapter(adapter);
		
		return storeView;
    }
		
	/**
	 * Five SKUs in a fixed order; that order defines the grid positions.
	 */
	private void buildItemMapList() {
		itemMapList.clear();
		itemModelList.clear();
		addItemModel("koipond_custom_bg");
		addItemModel("koipond_baits");
		addItemModel("koipond_koi_pack_1");
		addItemModel("koipond_gyro_sensor");
		addItemModel("koipond_fish_school");
		
		for (PurchaseItemModel model : itemModelList) {
			Map<String, Object> viewItem = new HashMap<String, Object>();
			viewItem.put(from[0], model.previewImageId);
			viewItem.put(from[1], model.title);
			// For example, a price of 0.99 is shown as "$ 0.99".
			viewItem.put(from[2], "$ " + model.price);
			viewItem.put(from[3], model.summary);
			itemMapList.add(viewItem);
		}
	}
	
	private void addItemModel(String sku) {
		PurchaseItemModel itemModel = new PurchaseItemModel();
		itemModel.key = sku;
		itemModel.previewImageId = skuPreviewMap.get(sku);
		// The array is read as title, summary and price at indexes 0 to 2, so it needs at least
		// three entries.
		String[] itemInfos = getResources().getStringArray(skuResMap.get(sku));
		itemModel.title = itemInfos[0];
		itemModel.summary = itemInfos[1];
		// If the third entry is not a number, the exception is swallowed and price keeps whatever
		// value the model was created with.
		try {
			itemModel.price = Float.parseFloat(itemInfos[2]);
		} catch (Exception e) {
			
		}
		if (IABManager.getInstance().isItemPurchased(itemModel.key)) {
			itemModel.status = PurchaseStatus.PURCHASED;
		} else {
			itemModel.status = PurchaseStatus.UNPURCHASED;
			
		}
		itemModelList.add(itemModel);
	}
	
	/**
	 * On failure, the helper's message is shown as a toast. On success, the SKU is marked owned,
	 * and if the baits are now owned, baits become unlimited. Exceptions thrown while launching
	 * are logged under the IAB tag.
	 */
	public void purchaseItem(String sku) {
		try {
			iabHelper.launchPurchaseFlow(this.getActivity(), sku, PURCHASE_REQUEST_CODE, 
					new IabHelper.OnIabPurchaseFinishedListener()
					{
					    public void onIabPurchaseFinished(IabResult result, Purchase info)
					    {
					        if (result.isFailure()) {
					        	Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
					        }
					        else {
					            IABManager.getInstance().setItemPurchaseStatus(info.getSku(), true);
					            if (IABManager.getInstance().isBaitsPurchased()) {
					            	BaitsManager.getInstance().setInfiniteBaits();
					            }
					        }
					    }
					});
		} catch (Exception e) {
			Log.e("IAB", e.getMessage());
		}
	}

	/**
	 * Must be called from the host activity's result handling; otherwise the helper never sees the
	 * purchase result.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("IAB", e.getMessage());
		}
	}
}
