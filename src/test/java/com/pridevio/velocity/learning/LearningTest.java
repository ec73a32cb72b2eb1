package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fxn.pix.Pix;
import com.pridevio.velocity.GenericFileProvider;
import com.pridevio.velocity.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The learning screens' tests: the device's files and pickers, as a user hands them to the app. */
public abstract class LearningTest extends ServerTest {

    /**
     * Each test has new folders (ServerTest clears FileProvider's static cache of roots): the provider is
     * set up anew on this test's folders.
     */
    @Before
    public void freshFileProvider() throws Exception {
        String authority = app.getPackageName() + ".GenericFileProvider";
        Robolectric.buildContentProvider(GenericFileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** A small photo on the device, as the picker hands it back (a file path). */
    static String photo(Context context, String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A document on the device, as the document picker hands it back (a content Uri). */
    static Uri document(Context context, String name, String text) throws Exception {
        File file = new File(context.getExternalCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return FileProvider.getUriForFile(context, context.getPackageName() + ".GenericFileProvider", file);
    }

    /** The user picks these photos in the picker the screen started. */
    static void pickPhotos(Activity activity, String... paths) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(Pix.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(List.of(paths))));
    }

    /** The user picks this document in the document picker the screen started. */
    static void pickDocument(Activity activity, Uri uri) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
