/*
 * Tests FileExportFragment.export under Robolectric, with SaveScreenStandIn answering the
 * create-document request that the fragment starts. Each test calls export, lets the main looper
 * run so the request is started, then answers it or recreates the activity. The tests check what
 * lands in the chosen document, the names passed to the callback, and that the fragment removes
 * itself afterwards.
 */
package com.renvavex.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renvavex.files.stubs.SaveScreenStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExportFragmentTest {

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * The controller is kept as a field so that a test can recreate the activity; setup() takes
     * the activity through create, start and resume.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    /**
     * Holds every name the callback reports, in order; an empty string means that nothing was
     * exported.
     */
    private final List<String> exported = new ArrayList<>();
    private File documents;
    private SaveScreenStandIn saveScreen;

    @Before
    public void setUp() {
        documents = new File(temp.getRoot(), "documents");
        saveScreen = new SaveScreenStandIn(documents);
    }

    private void export(String path) {
        FileExportFragment.export(activity, path, exported::add);
    }

    private void assertFragmentGone(Activity host) {
        // Idling runs pending main-looper work, such as a posted fragment removal, before the
        // check that no fragment is left.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void copiesTheSourceOverTheChosenDocument() throws IOException {
        File source = temp.newFile("notes.txt");
        Files.writeString(source.toPath(), "new");
        // The existing document is longer than the source, so reading back exactly "new" (3
        // characters, not 21) shows that the copy replaces the old content rather than leaving its
        // tail.
        Files.writeString(new File(documents, "saved.txt").toPath(), "an older, longer text");
        export(source.getPath());
        saveScreen.answer(activity, "saved.txt");
        assertEquals("new", Files.readString(new File(documents, "saved.txt").toPath()));
        assertEquals(List.of("saved.txt"), exported);
        assertFragmentGone(activity);
    }

    @Test
    public void asksTheSaveScreenForTheSourcesNameAndType() throws IOException {
        export("/data/save.JSON");
        Intent request = saveScreen.answer(activity, null);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertTrue(request.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("save.JSON", request.getStringExtra(Intent.EXTRA_TITLE));
        // The extension is matched without regard to case: ".JSON" gives application/json.
        assertEquals("application/json", request.getType());
        export("/data/notes.");
        // A name that ends in a dot has an empty extension and falls back to
        // application/octet-stream.
        assertEquals("application/octet-stream", saveScreen.answer(activity, null).getType());
    }

    @Test
    public void reportsNothingWhenTheSaveScreenIsCancelledOrMissing() throws IOException {
        export("/data/a.txt");
        saveScreen.answer(activity, null);
        assertEquals(List.of(""), exported);
        assertFragmentGone(activity);

        // With this check on, starting an activity that nothing resolves fails, which stands for a
        // phone without a save screen; the fragment must still report "" and remove itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        export("/data/a.txt");
        assertFragmentGone(activity);
        assertEquals(List.of("", ""), exported);
    }

    @Test
    public void aRecreatedFragmentRemovesItselfWithoutAskingAgain() {
        export("/data/a.txt");
        // Idling lets the fragment start its request before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Recreating destroys the activity and builds a new one whose fragment is restored; that
        // fragment must not start a second request or call the callback.
        Activity recreated = controller.recreate().get();
        assertFragmentGone(recreated);
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        assertTrue(exported.isEmpty());
    }

    @Test
    public void deletesTheDocumentOfAnUnreadableSourceAndNamesAnUnnamedOneAfterTheSource() throws IOException {
        // The save screen creates missing.txt, but the source cannot be read, so the created
        // document must be deleted again and "" reported.
        export(new File(temp.getRoot(), "missing.txt").getPath());
        saveScreen.answer(activity, "missing.txt");
        assertFalse(new File(documents, "missing.txt").exists());
        assertEquals(List.of(""), exported);

        File source = temp.newFile("plain.txt");
        Files.writeString(source.toPath(), "bytes");
        File destination = temp.newFile("elsewhere.bin");
        export(source.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(destination)));
        assertEquals("bytes", Files.readString(destination.toPath()));
        assertEquals(List.of("", "plain.txt"), exported);
    }
}
