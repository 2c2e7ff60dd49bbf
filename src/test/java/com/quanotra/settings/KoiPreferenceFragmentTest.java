/*
 * Exercises the koi list screen: adding, editing and deleting koi through the editor dialog and
 * the delete confirmation, and the limit of nine koi. Each test opens the settings, clicks the koi
 * entry and keeps the activity in a field for string lookups. Results are checked twice, in the
 * list's adapter and in the pond read back after the PondsManager singleton is cleared by
 * reflection, so stored data is tested apart from the screen.
 */
package com.quanotra.settings;

import static com.quanotra.settings.SettingsTestSupport.clickPreference;
import static com.quanotra.settings.SettingsTestSupport.idle;
import static com.quanotra.settings.SettingsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.ladybug.R;
import com.quanotra.models.KoiModel;
import com.quanotra.models.PondsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoiPreferenceFragmentTest {

    /**
     * Set by koiScreen; any test must call it before using this field.
     */
    private KoiPondSettings settings;

    private View koiScreen() {
        settings = openSettings();
        clickPreference(settings, R.string.pref_key_koi_custom);
        return settings.koiFragment.getView();
    }

    private static ListView list(View screen) {
        return (ListView) screen.findViewById(R.id.koi_listview);
    }

    /**
     * Looks the field up by name, so renaming it in PondsManager makes this throw
     * NoSuchFieldException.
     */
    private static List<KoiModel> storedKoi() throws Exception {
        // A new start of the app: a new PondsManager reads the pond again from the database.
        Field instance = PondsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return PondsManager.getInstance().getCurrentPond().getKoiModels();
    }

    /**
     * Selects by grid position, building the item view through the adapter and passing the
     * position as both position and id.
     */
    private static void pick(AlertDialog editor, int speciesIndex, int sizeIndex) {
        GridView species = (GridView) editor.findViewById(R.id.koiEditorSpecies);
        species.performItemClick(species.getAdapter().getView(speciesIndex, null, species), speciesIndex, speciesIndex);
        GridView sizes = (GridView) editor.findViewById(R.id.koiEditorSizes);
        sizes.performItemClick(sizes.getAdapter().getView(sizeIndex, null, sizes), sizeIndex, sizeIndex);
    }

    @Test
    public void addEditAndDeleteKoiAreStoredAndSurviveARestart() throws Exception {
        View screen = koiScreen();
        ListView list = list(screen);
        // The pond starts with three koi, the first of them big.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(settings.getString(R.string.koi_size_big),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.koiSize)).getText());

        screen.findViewById(R.id.addButton).performClick();
        KoiEditorDialog editor = (KoiEditorDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(editor.isShowing());
        // A new koi starts in the editor as KOIA2, medium.
        assertEquals("KOIA2", editor.getSpecies());
        assertEquals(KoiModel.KoiSize.MEDIUM, editor.getSize());
        // Position 8 and size 0 give KOIB2, small, as the stored checks at the end show.
        pick(editor, 8, 0);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, list.getAdapter().getCount());

        // Clicking a row refills the same editor object, which is why it is read through the old
        // reference and not the latest dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("KOIA1", editor.getSpecies());
        assertEquals(KoiModel.KoiSize.BIG, editor.getSize());
        // Position 4 gives KOIA5, so the first koi becomes a small KOIA5.
        pick(editor, 4, 0);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.koi_size_small),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.koiSize)).getText());

        screen.findViewById(R.id.deleteButton).performClick();
        // getChildAt reads a laid-out row on screen, not one built by the adapter, so delete mode
        // must show on live rows.
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteArea).getVisibility());
        row.findViewById(R.id.deleteArea).performClick();
        // In this confirmation the negative button is the one that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());

        // The second koi is gone: the edited first koi, the old third and the added one remain, in
        // that order.
        List<KoiModel> stored = storedKoi();
        assertEquals(3, stored.size());
        assertEquals("KOIA5", stored.get(0).species);
        assertEquals(KoiModel.KoiSize.SMALL, stored.get(0).size);
        assertEquals("KOIA3", stored.get(1).species);
        assertEquals("KOIB2", stored.get(2).species);
        assertEquals(KoiModel.KoiSize.SMALL, stored.get(2).size);
    }

    @Test
    public void ninthKoiTurnsAddRedAndATenthIsRefused() throws Exception {
        View screen = koiScreen();
        Button add = (Button) screen.findViewById(R.id.addButton);
        // Six adds take the pond from three koi to nine; the add button must not be red before
        // each of them.
        for (int i = 3; i < 9; i++) {
            assertFalse(add.getCurrentTextColor() == Color.RED);
            add.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // At nine koi the add button text turns red.
        assertEquals(Color.RED, add.getCurrentTextColor());
        // Clearing the latest dialog lets the null check below prove that no editor opened.
        ShadowAlertDialog.reset();

        add.performClick();

        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.koi_count_limit_hint), ShadowToast.getTextOfLatestToast());
        // The refused add must change neither the stored pond nor the list.
        assertEquals(9, storedKoi().size());
        assertEquals(9, list(screen).getAdapter().getCount());
    }
}
