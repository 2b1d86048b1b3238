/*
 * Checks that a fresh launch shows the start screen with a visible add button. Its click must
 * offer "Xtream Codes" at position 0 and "M3U afspeellijst" at position 1, the positions that
 * addXtream and TestSupport.addM3u click.
 */
package nl.taltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class MainActivityTest {

    @Test
    public void startsOnTheScreenThatOffersToAddAPlaylist() {
        MainActivity activity = TestSupport.start();

        assertEquals(View.VISIBLE, activity.startScreen.getVisibility());
        Button add = activity.findViewById(R.id.start_add_playlist);
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(add.isShown());
        add.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Xtream Codes", dialog.getListView().getAdapter().getItem(0));
        assertEquals("M3U afspeellijst", dialog.getListView().getAdapter().getItem(1));
    }
}
