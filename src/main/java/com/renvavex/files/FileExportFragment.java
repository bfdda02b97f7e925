/*
 * Copies a file, named by its path, to a place the user picks in the system document-creation
 * screen, then reports the display name the document ended up with. export builds the fragment on
 * the UI thread and adds it without a view. onCreate then launches the picker, and
 * onActivityResult copies the bytes and looks up the name. close reports the outcome and removes
 * the fragment, so each fragment lives for exactly one export.
 */
package com.renvavex.files;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Headless fragment that shows the OS save screen, copies the given file to the
 * chosen destination, then hands back the name of the saved file.
 */
public class FileExportFragment extends Fragment {

    private static final String TAG = "Unity";
    /**
     * Argument key that carries the source path from export to both onCreate and onActivityResult.
     */
    private static final String FILE_ID = "VTG_EXPORT_FILE";
    /**
     * Sent with the picker request and compared in onActivityResult, so results for other requests
     * are ignored.
     */
    private static final int REQUEST_CODE = 731904;

    public interface Receiver {
        /** "" if the user cancelled or nothing could be saved. */
        void onExported(String displayName);
    }

    /**
     * Null only when the fragment was built through the no-argument constructor.
     */
    private final Receiver receiver;

    /**
     * Used when the framework recreates the fragment; with no receiver, onCreate removes it at
     * once without showing the picker.
     */
    public FileExportFragment() {
        this.receiver = null;
    }

    public FileExportFragment(Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * The path goes into the arguments bundle rather than a field, so the later callbacks read it
     * from there.
     */
    public static void export(final Activity activity, final String filePath, final Receiver receiver) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Bundle args = new Bundle();
                    args.putString(FILE_ID, filePath);
                    Fragment f = new FileExportFragment(receiver);
                    f.setArguments(args);
                    // Container id 0 attaches the fragment with no view. commitAllowingStateLoss
                    // lets the add go through even after the activity has saved its state.
                    activity.getFragmentManager()
                            .beginTransaction()
                            .add(0, f)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.e(TAG, "Couldn't open the save screen:", e);
                    receiver.onExported("");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (receiver == null) {
            close("");
            return;
        }

        File source = new File(getArguments().getString(FILE_ID));

        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams. The
        // title pre-fills the source file's name.
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypeOf(source.getName()));
        intent.putExtra(Intent.EXTRA_TITLE, source.getName());

        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "This device has no save screen:", e);
            close("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode != REQUEST_CODE) return;

        // A cancelled picker can return no intent or no data; either way outcome stays empty.
        Uri destination = resultData != null ? resultData.getData() : null;
        String outcome = "";

        if (resultCode == Activity.RESULT_OK && destination != null) {
            File source = new File(getArguments().getString(FILE_ID));
            ContentResolver resolver = getActivity().getContentResolver();

            if (write(source, resolver, destination)) {
                outcome = displayNameOf(resolver, destination);
                // Fall back to the source file's name if the provider gives none.
                if (outcome == null || outcome.length() == 0) outcome = source.getName();
            } else {
                // Removes the document the picker already created, which may hold a partial copy;
                // a failed delete is ignored.
                deleteQuietly(resolver, destination);
            }
        }

        close(outcome);
    }

    /** Reports the outcome to the receiver and removes this fragment. */
    private void close(String outcome) {
        // The receiver is told before the removal; with no receiver only the removal happens.
        if (receiver != null) receiver.onExported(outcome);
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Returns true only if every byte was copied. Mode "rwt" truncates the destination, so a
     * longer old document leaves no tail. Both streams close on every path.
     */
    private static boolean write(File source, ContentResolver resolver, Uri destination) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = resolver.openOutputStream(destination, "rwt")) {
            if (out == null) return false;
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Couldn't save " + source.getName() + ":", e);
            return false;
        }
    }

    private static String displayNameOf(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri,
                new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            // Returns null when there is no cursor, no row or no such column; the caller then
            // falls back to the source name.
            if (c == null || !c.moveToFirst()) return null;
            int column = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            return column >= 0 ? c.getString(column) : null;
        } catch (Exception e) {
            Log.e(TAG, "Couldn't read the saved file's name:", e);
            return null;
        }
    }

    private static void deleteQuietly(ContentResolver resolver, Uri uri) {
        try {
            DocumentsContract.deleteDocument(resolver, uri);
        } catch (Exception ignored) {
        }
    }

    /**
     * For example, "save.JSON" is looked up as "json". "notes." and "README" have no usable
     * extension and fall to application/octet-stream, as does any extension MimeTypeMap does not
     * know.
     */
    private static String mimeTypeOf(String fileName) {
        String mimeType = null;
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot != fileName.length() - 1) {
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        if (mimeType == null || mimeType.length() == 0) mimeType = "application/octet-stream";
        return mimeType;
    }
}
