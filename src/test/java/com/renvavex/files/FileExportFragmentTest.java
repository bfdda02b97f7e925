package com.renvavex.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExportFragmentTest {

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final List<String> exported = new ArrayList<>();

    private Intent export(String path) {
        FileExportFragment.export(activity, path, exported::add);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void assertFragmentGone(Activity host) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void asksTheSaveScreenForTheSourcesNameAndType() {
        Intent request = export("/data/save.JSON");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertTrue(request.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("save.JSON", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("application/json", request.getType());
        assertEquals("application/octet-stream", export("/data/notes.").getType());
    }

    @Test
    public void reportsNothingWhenTheSaveScreenIsCancelledOrMissing() {
        shadowOf(activity).receiveResult(export("/data/a.txt"), Activity.RESULT_CANCELED, null);
        assertEquals(List.of(""), exported);
        assertFragmentGone(activity);

        shadowOf(activity.getApplication()).checkActivities(true);
        FileExportFragment.export(activity, "/data/a.txt", exported::add);
        assertFragmentGone(activity);
        assertEquals(List.of("", ""), exported);
    }

    @Test
    public void aRecreatedFragmentRemovesItselfWithoutAskingAgain() {
        export("/data/a.txt");
        Activity recreated = controller.recreate().get();
        assertFragmentGone(recreated);
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        assertTrue(exported.isEmpty());
    }
}
