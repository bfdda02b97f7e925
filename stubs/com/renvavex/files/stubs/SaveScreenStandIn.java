/*
 * Stand-in for the system save screen: it answers an activity's pending ACTION_CREATE_DOCUMENT
 * request as a user would, creating the named document in DocumentsProviderStandIn.
 */
package com.renvavex.files.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

public class SaveScreenStandIn {

    private final DocumentsProviderStandIn documents;

    /** Registers the documents provider, which keeps its documents in the given folder. */
    public SaveScreenStandIn(File folder) {
        documents = Robolectric.setupContentProvider(DocumentsProviderStandIn.class, DocumentsProviderStandIn.AUTHORITY);
        documents.folder = folder;
        folder.mkdirs();
    }

    /**
     * Takes the activity's pending request and returns it. Given a name, creates that document, or
     * reuses it when it exists, and answers RESULT_OK with its URI; given null, the user cancels.
     */
    public Intent answer(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (name == null) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            Uri uri = Uri.parse("content://" + DocumentsProviderStandIn.AUTHORITY + "/document/" + Uri.encode(name));
            documents.document(uri).createNewFile();
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }
}
