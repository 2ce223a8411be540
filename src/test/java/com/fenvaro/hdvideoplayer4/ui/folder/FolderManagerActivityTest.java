/*
 * Tests the screen that edits a set of document-tree URIs kept in default shared preferences under
 * dir_uris. Setup persists a grant for the Movies tree, stores it as the only entry and starts the
 * screen; pick() taps add and answers the picker request, code 105, with a tree. Tests check that
 * adding and removing update the list and enable save, that saving writes the set, keeps grants
 * only for it and finishes with OK, that back with changes asks and No keeps the stored set, and
 * that adding stops at five folders.
 */
package com.fenvaro.hdvideoplayer4.ui.folder;

import static app.videostore.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.TestScreens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The folder manager (#9 job 2), started by its Intent with the Movies tree granted and stored; the
 * system's tree picker is stood in for by the result the test returns for request 105.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerActivityTest {
    /**
     * Tree URIs in the external storage documents form; the row shows the decoded document id,
     * e.g. primary:Movies.
     */
    private static final String MOVIES = "content://com.android.externalstorage.documents/tree/primary%3AMovies";
    private static final String DCIM = "content://com.android.externalstorage.documents/tree/primary%3ADCIM";
    /**
     * Read plus write, the grant flags passed to takePersistableUriPermission.
     */
    private static final int FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private FolderManagerActivity activity;
    private FolderManagerAdapter adapter;

    @Before
    public void setUp() {
        // Granted before start so Movies begins with a persisted grant that saving can release.
        app.getContentResolver().takePersistableUriPermission(Uri.parse(MOVIES), FLAGS);
        // commit() writes synchronously, so the activity built next reads the stored set.
        prefs.edit().putStringSet("dir_uris", Collections.singleton(MOVIES)).commit();
        activity = Robolectric.buildActivity(FolderManagerActivity.class, new Intent(app, FolderManagerActivity.class))
                .setup().get();
        adapter = (FolderManagerAdapter) list().getAdapter();
    }

    @Test
    public void addsAndRemovesFoldersThenSavesTheSetAndTheGrants() {
        View save = activity.findViewById(R.id.b3);
        assertEquals(Collections.singletonList(MOVIES), adapter.getCurrentList());
        // Save stays disabled while the list equals the stored set.
        assertFalse(save.isEnabled());
        pick(DCIM);
        waitFor(() -> adapter.getItemCount() == 2);
        // The row is looked up by the URI's index, since this test does not fix the list order
        // after DCIM is added.
        View row = TestScreens.row(list(), adapter.getCurrentList().indexOf(MOVIES));
        assertEquals("primary:Movies", ((TextView) row.findViewById(R.id.h9_folder_path)).getText().toString());
        row.findViewById(R.id.h9_folder_remove).performClick();
        waitFor(() -> adapter.getCurrentList().equals(Collections.singletonList(DCIM)));
        assertTrue(save.isEnabled());

        save.performClick();
        assertEquals(Collections.singleton(DCIM), prefs.getStringSet("dir_uris", null));
        List<String> granted = new ArrayList<>();
        // Only DCIM remains granted: saving released the Movies grant and took DCIM's.
        for (UriPermission permission : app.getContentResolver().getPersistedUriPermissions()) {
            granted.add(permission.getUri().toString());
        }
        assertEquals(Collections.singletonList(DCIM), granted);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithChangesAsksWhetherToSaveAndNoKeepsTheStoredSet() {
        pick(DCIM);
        // With unsaved changes, back shows a dialog with message r0 instead of finishing at once.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.r0),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestScreens.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singleton(MOVIES), prefs.getStringSet("dir_uris", null));
    }

    @Test
    public void refusesToAddBeyondTheLimit() {
        Set<String> full = new HashSet<>();
        // MOVIES plus 0 to 4 gives five distinct strings, filling the set to the limit.
        for (int i = 0; i < 5; i++) {
            full.add(MOVIES + i);
        }
        prefs.edit().putStringSet("dir_uris", full).commit();
        // A new activity is built because the set is read when the screen starts.
        activity = Robolectric.buildActivity(FolderManagerActivity.class, new Intent(app, FolderManagerActivity.class))
                .setup().get();
        activity.findViewById(R.id.p).performClick();
        assertEquals("You can only add 5 folders", ShadowToast.getTextOfLatestToast());
        // At the limit, add shows a toast and starts no picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.h9_folder_list);
    }

    /** Taps add and answers the tree picker it opens with the given tree. */
    private void pick(String tree) {
        activity.findViewById(R.id.p).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = request.intent;
        assertEquals(105, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picked tree comes back as the result intent's data; idling lets the list update.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        TestScreens.idle();
    }
}
