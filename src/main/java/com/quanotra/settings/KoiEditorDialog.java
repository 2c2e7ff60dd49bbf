/*
 * Builds two single-choice grids, one of species thumbnails and one of size titles, from
 * KoiPreferenceFragment's maps. The species list and the adapter's rows are filled together in map
 * order, so a grid position is also an index into species; sizes follow the size map's key order.
 * setCurrentItems checks positions, getSpecies and getSize read the checked positions back, and
 * the confirm button runs whichever listener is set when it is clicked.
 */
package com.quanotra.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.quanotra.ladybug.R;
import com.quanotra.models.KoiModel.KoiSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dialog that picks a koi's species and size, in the orders of KoiPreferenceFragment's species
 * and size maps. Its confirm button calls the listener set last.
 */
public class KoiEditorDialog extends AlertDialog {

    /**
     * SimpleAdapter puts each row's "Preview" value, the thumbnail from the species map, into the
     * koiEditorSpeciesImage view.
     */
    private static final String[] FROM = {"Preview"};
    private static final int[] TO = {R.id.koiEditorSpeciesImage};

    private final List<String> species = new ArrayList<String>();
    private final List<Map<String, Object>> speciesItems = new ArrayList<Map<String, Object>>();
    /**
     * Taken once from the size map's key order when the dialog is built; updateKoiItems refreshes
     * species only.
     */
    private final List<KoiSize> sizes = new ArrayList<KoiSize>(KoiPreferenceFragment.sizeEnumStringResMap.keySet());
    private final SimpleAdapter speciesAdapter;
    private final GridView speciesGrid;
    private final GridView sizeGrid;

    private DialogInterface.OnClickListener confirmListener;

    public KoiEditorDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.koi_editor, null);
        speciesGrid = (GridView) view.findViewById(R.id.koiEditorSpecies);
        sizeGrid = (GridView) view.findViewById(R.id.koiEditorSizes);

        // The adapter keeps a reference to speciesItems, so clearing and refilling that list and
        // then notifying updates the grid.
        speciesAdapter = new SimpleAdapter(context, speciesItems, R.layout.koi_editor_species_item, FROM, TO);
        speciesGrid.setAdapter(speciesAdapter);
        // Needs to come after the adapter is set, because it calls notifyDataSetChanged on it.
        updateKoiItems();

        List<String> sizeTitles = new ArrayList<String>();
        for (KoiSize size : sizes) {
            // Titles are added in the order of sizes, so a size position maps to the same index in
            // both lists.
            sizeTitles.add(context.getString(KoiPreferenceFragment.sizeEnumStringResMap.get(size)));
        }
        // The activated row layout shows which size is checked.
        sizeGrid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, sizeTitles));
        speciesGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        sizeGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        setTitle(R.string.koi_editor_dialog_title);
        setView(view);
        // The wrapper reads confirmListener only at click time, so the listener can be set after
        // construction; while it is null, confirm only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, which);
                }
            }
        });
        // With no listener, cancel just closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /** Refreshes the species that the dialog offers from KoiPreferenceFragment's map. */
    public void updateKoiItems() {
        species.clear();
        speciesItems.clear();
        // species and speciesItems are filled in the same loop so their indices stay matched.
        for (Map.Entry<String, Integer> entry : KoiPreferenceFragment.speciesThumbnailMap.entrySet()) {
            species.add(entry.getKey());
            speciesItems.add(Collections.<String, Object>singletonMap(FROM[0], entry.getValue()));
        }
        speciesAdapter.notifyDataSetChanged();
    }

    /** Chooses the species and the size at these indices of the dialog's lists. */
    public void setCurrentItems(int speciesIndex, int sizeIndex) {
        // In single-choice mode, checking one position unchecks the one checked before.
        speciesGrid.setItemChecked(speciesIndex, true);
        sizeGrid.setItemChecked(sizeIndex, true);
    }

    public String getSpecies() {
        // With nothing checked, the position is -1 and get throws, so a choice must exist before
        // this is read.
        return species.get(speciesGrid.getCheckedItemPosition());
    }

    public KoiSize getSize() {
        // The same rule holds for sizes: a size must be checked before this is called.
        return sizes.get(sizeGrid.getCheckedItemPosition());
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
