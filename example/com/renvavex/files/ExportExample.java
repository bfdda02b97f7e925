/*
 * The start: plays the host app's part under Robolectric, which stands in for the phone. A plain
 * activity exports the file named by -Dfile; the stand-in save screen answers with the name typed
 * in -DsaveAs (left out: the user cancels) and keeps its documents in -Ddocuments.
 *
 *     mvn -q test -Dtest=ExportExample -Dfile=<path> -DsaveAs=<name>
 */
package com.renvavex.files;

import android.app.Activity;
import android.content.Intent;

import com.renvavex.files.stubs.SaveScreenStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ExportExample {

    @Test
    public void run() throws IOException {
        File documents = new File(System.getProperty("documents", "target/documents"));
        SaveScreenStandIn saveScreen = new SaveScreenStandIn(documents);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FileExportFragment.export(activity, System.getProperty("file"), name ->
                System.out.println(name.isEmpty() ? "Nothing was exported." : "Exported as: " + name));
        Intent request = saveScreen.answer(activity, System.getProperty("saveAs"));

        System.out.println("The save screen was asked for: " + request.getStringExtra(Intent.EXTRA_TITLE)
                + " (" + request.getType() + ")");
        System.out.println("Documents lie in: " + documents.getAbsolutePath());
    }
}
