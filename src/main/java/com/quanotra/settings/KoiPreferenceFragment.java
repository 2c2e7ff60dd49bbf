/*
 * Shows the koi of the current pond as an editable list on a settings screen, with a banner ad
 * under it. onCreateView builds one row map per KoiModel into viewItemList, which is the list the
 * KoiItemAdapter reads. The add, edit-mode, row-tap and delete listeners change the pond through
 * PondsManager and the matching row map, then call invalidateViews to redraw. One KoiEditorDialog
 * serves both adding and editing; each flow installs its own confirm listener and clears it
 * afterwards. The add button turns red when the pond holds KOI_LIMIT koi and white again when a
 * removal brings it below that.
 */
package com.quanotra.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quanotra.ladybug.MainActivity;
import com.quanotra.ladybug.R;
import com.quanotra.models.KoiModel;
import com.quanotra.models.KoiModel.KoiSize;
import com.quanotra.models.PondModel;
import com.quanotra.models.PondsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KoiPreferenceFragment extends PreferenceFragment {

	/**
	 * Opens the editor for a new koi, unless the pond already holds KOI_LIMIT koi, in which case
	 * it shows a toast and the dialog stays closed.
	 */
	class AddButtonClickListener implements View.OnClickListener {

		private final Resources res;
		private final ListView listView;
		private final Button addButton;

		AddButtonClickListener(Resources res, ListView listView, Button addButton) {
			this.res = res;
			this.listView = listView;
			this.addButton = addButton;
		}

		@Override
		public void onClick(View v) {
			PondModel currentPond = PondsManager.getInstance().getCurrentPond();
			if (currentPond.getKoiModels().size() >= KOI_LIMIT) {
				Toast.makeText(getActivity(), getResources().getString(R.string.koi_count_limit_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				// The confirm listener is set before show so the dialog's confirm action runs the
				// add path rather than an edit listener left from earlier.
				koiEditorDialog.setConfirmListener(new NewKoiConfirmListener(res, listView, addButton));
				// KoiItemClickListener passes positions in speciesItems and sizeItems, so 1, 1
				// presets the second entry of each: KOIA2 and MEDIUM, given the map insertion
				// orders.
				koiEditorDialog.setCurrentItems(1, 1);
				koiEditorDialog.show();
			}
		}

		class NewKoiConfirmListener implements DialogInterface.OnClickListener {

			private final Resources res;
			private final ListView listView;
			private final Button addButton;

			NewKoiConfirmListener(Resources res, ListView listView, Button addButton) {
				this.res = res;
				this.listView = listView;
				this.addButton = addButton;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				KoiModel koiModel = new KoiModel();
				koiModel.size = koiEditorDialog.getSize();
				koiModel.species = koiEditorDialog.getSpecies();
				koiModel.fromDB = false;
				koiModel.pondId = 0;
				PondModel currentPond = PondsManager.getInstance().getCurrentPond();
				currentPond.addKoiModel(koiModel);

				// Builds the row map the same way onCreateView does, so new rows and loaded rows
				// bind alike.
				Map<String, Object> itemData = new HashMap<String, Object>();
				itemData.put(from[0], speciesThumbnailMap.get(koiModel.species));
				itemData.put(from[1], res.getString(sizeEnumStringResMap.get(koiModel.size)));
				itemData.put(from[2], R.drawable.remove_icon);
				itemData.put(MODELKEY, koiModel);

				viewItemList.add(itemData);
				// viewItemList is the same list object the adapter was built on, so
				// invalidateViews is enough to redraw with the new row.
				listView.invalidateViews();
				koiEditorDialog.dismiss();
				// Clearing the listener stops a later confirm from adding another koi through this
				// instance.
				koiEditorDialog.setConfirmListener(null);

				// Only the colour changes at the limit; the limit itself is enforced by the check
				// in the outer onClick.
				if (PondsManager.getInstance().getCurrentPond().getKoiModels().size() >= KOI_LIMIT) {
					addButton.setTextColor(Color.RED);
				}
			}
		}
	}

	class EditButtonClickListener implements View.OnClickListener {

		private final Button editButton;
		private final ListView listView;

		EditButtonClickListener(Button editButton, ListView listView) {
			this.editButton = editButton;
			this.listView = listView;
		}

		@Override
		public void onClick(View v) {
			// The flag is also read by KoiItemAdapter.getView, so rows bound later match the
			// current mode.
			editMode = !editMode;
			editButton.setText(editMode ? R.string.koi_done : R.string.koi_edit);
			editButton.setTextColor(Color.BLUE);

			// getChildAt indexes only the row views that currently exist, so for lists with more
			// items than views it returns null past the end; those rows pick up the mode in
			// getView instead.
			for (int i = 0; i < viewItemList.size(); i++) {
				View view = listView.getChildAt(i);
				if (view != null) {
					View deleteView = view.findViewById(R.id.deleteArea);
					deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
					
					// Entering edit mode fades delete areas in (0 to 1); leaving fades them out (1
					// to 0) over 300 ms.
					float fromAlpha = editMode ? 0f : 1f;
					float toAlpha = editMode ? 1f : 0f;
					AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
					animation.setDuration(300);
					deleteView.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Adds the optional Gothic font, edit-mode visibility and a per-row delete handler on top of
	 * SimpleAdapter's binding of from keys to to view ids.
	 */
	class KoiItemAdapter extends SimpleAdapter {

		private final ListView listView;
		private final Button addButton;
		private final Typeface tf;

		KoiItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				Typeface tf, ListView listView, Button addButton) {
			super(context, data, resource, from, to);

			this.tf = tf;
			this.listView = listView;
			this.addButton = addButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			TextView sizeTextView = (TextView) view.findViewById(R.id.koiSize);
			if (KoiPondSettings.useGothic) {
				sizeTextView.setTypeface(tf, Typeface.NORMAL);
			}

			View deleteView = view.findViewById(R.id.deleteArea);
			deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
			// A new listener is attached on every bind, so after a removal and redraw each row's
			// delete area holds its updated position.
			deleteView.setOnClickListener(new DeleteAreaClickListener(position, listView, addButton));

			return view;
		}

		class DeleteAreaClickListener implements View.OnClickListener {

			private final int position;
			private final ListView listView;
			private final Button addButton;

			DeleteAreaClickListener(int position, ListView listView, Button addButton) {
				this.position = position;
				this.listView = listView;
				this.addButton = addButton;
			}

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.koi_editor_dialog_title));
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage(R.string.koi_remove_dialog_message);
				// The confirm action sits on the negative button and cancel on the positive one;
				// the cancel button has no listener, so it only closes the dialog.
				builder.setNegativeButton(R.string.confirm, new RemoveConfirmListener(position, listView, addButton));
				builder.setPositiveButton(R.string.cancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			class RemoveConfirmListener implements DialogInterface.OnClickListener {

				private final int position;
				private final ListView listView;
				private final Button addButton;

				RemoveConfirmListener(int position, ListView listView, Button addButton) {
					this.position = position;
					this.listView = listView;
					this.addButton = addButton;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The model is read before the row is removed, because removal shifts later
					// rows and position would then point at the next koi.
					KoiModel koiModel = (KoiModel) viewItemList.get(position).get(MODELKEY);
					viewItemList.remove(position);
					PondModel currentPond = PondsManager.getInstance().getCurrentPond();
					currentPond.removeKoiModel(koiModel);
					listView.invalidateViews();
					// Puts the add button back to white once there is room for another koi.
					if (PondsManager.getInstance().getCurrentPond().getKoiModels().size() < KOI_LIMIT) {
						addButton.setTextColor(Color.WHITE);
					}
				}

			}
		}

	}

	class KoiItemClickListener implements AdapterView.OnItemClickListener {

		private final Resources res;
		private final ListView listView;

		KoiItemClickListener(Resources res, ListView listView) {
			this.res = res;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Tapping a row opens the editor preset to that koi's species and size.
			KoiModel koiModel = (KoiModel) viewItemList.get(position).get(MODELKEY);
			// indexOf returns -1 for a value missing from speciesItems or sizeItems.
			koiEditorDialog.setCurrentItems(speciesItems.indexOf(koiModel.species), sizeItems.indexOf(koiModel.size));
			koiEditorDialog.show();
			koiEditorDialog.setConfirmListener(new EditConfirmListener(position, koiModel, res, listView));

		}

		class EditConfirmListener implements DialogInterface.OnClickListener {

			private final int position;
			private final KoiModel koiModel;
			private final Resources res;
			private final ListView listView;

			EditConfirmListener(int position, KoiModel koiModel, Resources res, ListView listView) {
				this.position = position;
				this.koiModel = koiModel;
				this.res = res;
				this.listView = listView;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				PondModel currentPond = PondsManager.getInstance().getCurrentPond();
				Map<String, Object> itemData = viewItemList.get(position);

				String newSpecies = koiEditorDialog.getSpecies();
				// Each field is written to the pond only when the dialog's value differs, and only
				// the changed cell of the row map is rebuilt.
				if (!newSpecies.equals(koiModel.species)) {
					currentPond.updateKoiSpecies(koiModel, newSpecies);
					// The thumbnail is looked up from koiModel.species after updateKoiSpecies
					// runs, so it shows whatever species that call leaves on the model.
					itemData.put(from[0], speciesThumbnailMap.get(koiModel.species));
				}

				KoiSize newSize = koiEditorDialog.getSize();
				if (!newSize.equals(koiModel.size)) {
					currentPond.updateKoiSize(koiModel, newSize);
					itemData.put(from[1], res.getString(sizeEnumStringResMap.get(koiModel.size)));
				}

				listView.invalidateViews();
				koiEditorDialog.dismiss();
				koiEditorDialog.setConfirmListener(null);

			}

		}

	}

	private KoiPondSettings prefActivity;

	/**
	 * Upper bound on koi per pond, checked against the current pond's model count before adding
	 * and after adding or removing.
	 */
	private static final int KOI_LIMIT = 9;

	/**
	 * Key for the KoiModel in each row map; it is not in from, so SimpleAdapter does not bind it,
	 * and listeners use it to get the row's model back.
	 */
	private final static String MODELKEY = "KOIMODEL";

	/**
	 * Linked map, so iteration follows insertion order; onCreate relies on that to build
	 * speciesItems, whose indexes preset the editor.
	 */
	public static final Map<String, Integer> speciesThumbnailMap = new SpeciesThumbnailMap();

	@SuppressWarnings("serial")
	static class SpeciesThumbnailMap extends LinkedHashMap<String, Integer> {

		private static final long serialVersionUID = 1L;

		SpeciesThumbnailMap() {
			put("KOIA1", R.drawable.koi1);
			put("KOIA2", R.drawable.koi2);
			put("KOIA3", R.drawable.koi3);
			put("KOIA4", R.drawable.koi4);
			put("KOIA5", R.drawable.koi5);
			put("KOIA6", R.drawable.koi6);
			put("KOIA7", R.drawable.koi7);
			put("KOIB1", R.drawable.koi8);
			put("KOIB2", R.drawable.koi9);
		}

	}

	public static final Set<String> freeSpeciesSet = new FreeSpeciesSet();

	@SuppressWarnings("serial")
	static class FreeSpeciesSet extends LinkedHashSet<String> {

		private static final long serialVersionUID = 1L;

		FreeSpeciesSet() {
			add("KOIA1");
			add("KOIA2");
			add("KOIA3");
			add("KOIA4");
			add("KOIA5");
			add("KOIA6");
			add("KOIA7");
			add("KOIB1");
			add("KOIB2");
		}

	}

	/**
	 * Insertion order SMALL, MEDIUM, BIG fixes the order of sizeItems and so the index 1 used for
	 * new koi.
	 */
	public static final Map<KoiSize, Integer> sizeEnumStringResMap = new SizeEnumStringResMap();

	@SuppressWarnings("serial")
	static class SizeEnumStringResMap extends LinkedHashMap<KoiSize, Integer> {

		private static final long serialVersionUID = 1L;

		SizeEnumStringResMap() {
			put(KoiSize.SMALL, R.string.koi_size_small);
			put(KoiSize.MEDIUM, R.string.koi_size_medium);
			put(KoiSize.BIG, R.string.koi_size_big);
		}

	}

	private KoiEditorDialog koiEditorDialog;

	private ArrayList<String> speciesItems;
	private List<KoiSize> sizeItems;

	/**
	 * from keys pair by position with to view ids: the thumbnail drawable, the size label string
	 * and the remove icon.
	 */
	private final static String[] from = new String[] { "Preview", "Size", "Delete" };
	private final static int[] to = new int[] { R.id.koiPreviewImage, R.id.koiSize, R.id.koiDeletion };
	private boolean editMode;

	/**
	 * Backing data for the adapter; it is rebuilt on each onCreateView and changed in place by the
	 * listeners.
	 */
	List<Map<String, Object>> viewItemList = new ArrayList<Map<String, Object>>();

	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting activity to be a KoiPondSettings, whose updateActionBar
		// and assets are used when building the view.
		prefActivity = (KoiPondSettings) getActivity();
		koiEditorDialog = new KoiEditorDialog(prefActivity);

		editMode = false;
		speciesItems = new ArrayList<String>();
		// Copies the species keys so that a species string can be turned into a position with
		// indexOf.
		for (String name : speciesThumbnailMap.keySet()) {
			speciesItems.add(name);
		}
		
		sizeItems = new ArrayList<KoiSize>();
		for (KoiSize size : sizeEnumStringResMap.keySet()) {
			sizeItems.add(size);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Loaded on every onCreateView, but used only when KoiPondSettings.useGothic is set.
		Typeface tf = Typeface.createFromAsset(prefActivity.getAssets(), "fonts/century-gothic.ttf");
		prefActivity.updateActionBar(R.string.pref_koi_custom, R.drawable.custumkoi);
		final Resources res = prefActivity.getResources();
		
		View v = inflater.inflate(R.layout.koi_listview, container, false);
		ListView listView = (ListView) v.findViewById(R.id.koi_listview);

		// map each koi model of the current pond to a list item
		viewItemList.clear();
		List<KoiModel> koiModels = PondsManager.getInstance().getCurrentPond().getKoiModels();
		for (KoiModel koiModel : koiModels) {
			Map<String, Object> itemData = new HashMap<String, Object>();
			itemData.put(from[0], speciesThumbnailMap.get(koiModel.species));
			itemData.put(from[1], res.getString(sizeEnumStringResMap.get(koiModel.size)));
			itemData.put(from[2], R.drawable.remove_icon);
			itemData.put(MODELKEY, koiModel);
			viewItemList.add(itemData);
		}

		Button editButton = (Button) v.findViewById(R.id.deleteButton);
		editButton.setOnClickListener(new EditButtonClickListener(editButton, listView));

		Button addButton = (Button) v.findViewById(R.id.addButton);
		addButton.setOnClickListener(new AddButtonClickListener(res, listView, addButton));
		// Shows the limit state at once when the screen opens with a full pond.
		if (koiModels.size() >= KOI_LIMIT) {
			addButton.setTextColor(Color.RED);
		}

		if (KoiPondSettings.useGothic) {
			editButton.setTypeface(tf);
			addButton.setTypeface(tf);
		}

		// listView and addButton are passed in so delete handlers can redraw the list and reset
		// the button colour.
		KoiItemAdapter adapter = new KoiItemAdapter(getActivity(), viewItemList, R.layout.koi_item, from, to, tf, listView, addButton);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new KoiItemClickListener(res, listView));

		// Create an ad banner, releasing the one made with an earlier view.
		if (mAdView != null) {
			mAdView.destroy();
		}
		mAdView = new AdView(getActivity());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_banner_id));
		AdRequest.Builder builder = getAdRequestBuilder();

		FrameLayout layout = (FrameLayout) v.findViewById(R.id.banner_container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(mAdView, params);

		// Initiate a generic request to load in-app ads
		mAdView.loadAd(builder.build());
		return v;
	}

	private AdRequest.Builder getAdRequestBuilder() {
		AdRequest.Builder builder = null;
		// Both branches cap ad content at rating G; only when MainActivity.EU_STATUS differs from
		// the personalized string is npa=1 added as well.
		if (MainActivity.EU_STATUS.equals(getResources().getString(R.string.personalized))) {
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
			builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else {
			builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle());
		}
		return builder;
	}

	/**
	 * npa=1 is the AdMob extra that asks for non-personalized ads.
	 */
	private Bundle getNonPersonalizedAdsBundle() {
		// Don't show personalized ads.
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		extras.putString("npa", "1");
		return extras;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// Refreshes the dialog's koi items on each resume; the null check covers a resume before
		// onCreate has built the dialog.
		if (null != koiEditorDialog) {
			koiEditorDialog.updateKoiItems();
		}
	}

	@Override
	public void onPause() {
		// The ad is paused before the superclass call and destroyed before onDestroy's superclass
		// call, the reverse of onResume, where super runs first.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

}
