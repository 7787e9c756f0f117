/*
 * Drives one video upload end to end under Robolectric. Files written to the cache directory,
 * durations registered with ShadowMediaPlayer and a content provider that answers every query with
 * one path supply the media the app reads. pick walks the button, the camera/gallery sheet and the
 * chooser result; dialogText reads the latest dialog; tapText clicks views by their label. The
 * test signs in through Host and rejects a clip that is too short. It then fills and sends the
 * form and checks the record the server stored, then checks that the own-videos list shows the new
 * video first.
 */
package com.telnevio.echo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 of issue 6: an artist uploads a new video. */
@RunWith(RobolectricTestRunner.class)
public class HomeUploadTest {

    /** Stands in for the gallery's MediaStore: every picked image Uri has its file in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so the test can reach it only
         * through a class field; it must be set before the form queries the picked image.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection, selection and sort order: every query returns one row whose
         * only column, _data, holds path, so any Uri under this authority resolves to the same
         * file.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
        /**
         * Reports image/jpeg for every Uri, whatever the file holds.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Overwrites the file; try-with-resources closes the stream before the Uri is returned, so any
     * reader sees all the bytes.
     */
    private static Uri write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(bytes);
        }
        return Uri.fromFile(file);
    }

    /** The duration that the device's media player reads from this file. */
    private static Uri lasting(Uri uri, int ms) {
        // Keys the duration on the DataSource built from the Uri, so a MediaPlayer given that same
        // Uri reports ms as its duration; the Uri comes back unchanged so calls can wrap
        // write(...).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return uri;
    }

    /** Taps the button that opens the camera/gallery sheet, picks "gallery" and hands back the file. */
    private static void pick(Activity a, int button, Uri picked) {
        a.findViewById(button).performClick();
        // The sheet is the latest dialog; its first button is the gallery choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.box_camera_btn_1).performClick();
        // The gallery choice must start an activity for result, and the assertion checks that it
        // is a chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result goes back under the request code the chooser was started with, so the
        // activity's onActivityResult sees RESULT_OK with picked as its data.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A ProgressDialog counts as empty text, so a waitUntil on a message keeps looping while
        // progress is shown; any other dialog is read through its android.R.id.message view.
        return d instanceof ProgressDialog ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first over the whole tree: every TextView whose text equals text exactly is clicked,
     * not only the first, and views that are neither TextViews nor groups are passed over.
     */
    static void tapText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                tapText(((ViewGroup) root).getChildAt(i), text);
    }

    @Test
    public void uploadNewVideo() throws Exception {
        // NewVideoActivity's keyboard listener sets the footer's layout params on every layout,
        // which asks for the next one: a device runs that once a frame, while Robolectric's
        // looper would run frames without end. Frames here come only as the test clock advances.
        ShadowChoreographer.setPaused(true);
        // With frames paused, each 16 ms of looper clock runs one frame, so one 100 ms step of
        // Host.waitUntil runs about six frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Signing in resets the server's store first, so the record read back later is the one
        // this run created.
        Host.signIn("luca", "luca1234");
        // Granted up front so that no runtime permission prompt blocks the camera/gallery sheet or
        // the file reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] video = new byte[50000];
        // The byte pattern makes truncation or reordering visible in the later comparison: for
        // example i = 9 gives 279, stored as 23.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        // 10000 ms is below the shortest allowed length, so this clip must be refused.
        Uri tooShort = lasting(write(new File(dir, "short.mp4"), video), 10000);
        Uri good = lasting(write(new File(dir, "clip.mp4"), video), 15400); // whole seconds: 15, the shortest allowed
        // The same 15400 ms is registered for resized_video.mp4 under the external storage
        // directory and the app_version folder, so a duration read from that file matches the
        // picked clip.
        File resized = new File(Environment.getExternalStorageDirectory() + File.separator
                + RuntimeEnvironment.getApplication().getString(R.string.app_version), "resized_video.mp4");
        lasting(Uri.fromFile(resized), 15400);
        // The path is set and the file written before the provider is registered under the
        // gallery.test authority, which the picked cover Uri uses.
        Gallery.path = new File(dir, "cover.jpg").getPath();
        byte[] cover = "cover image bytes".getBytes();
        write(new File(Gallery.path), cover);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");

        // setup() runs create through visible, so the activity's buttons can be clicked at once.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        pick(home, R.id.btnNewVideo, tooShort);
        // The too-short clip only shows this message, so the next started activity is the one that
        // follows the good clip.
        assertEquals(home.getString(R.string.new_video_too_short), dialogText());

        pick(home, R.id.btnNewVideo, good);
        // HomeActivity is paused while the form is in front, as on a device, and resumed only
        // after the form finishes.
        c.pause();
        // Host.next waits for HomeActivity to start the form, then builds the form from that
        // intent.
        NewVideoActivity form = Host.next(home, NewVideoActivity.class);
        ((TextView) form.findViewById(R.id.titleVideo)).setText("Harbour Song");
        ((TextView) form.findViewById(R.id.descriptionVideo)).setText("Recorded at the harbour.");
        pick(form, R.id.tap, Uri.parse("content://gallery.test/images/1"));
        // The genre and talent rows are found by their exact visible labels inside each fragment's
        // views.
        tapText(form.findViewById(R.id.genreFragment), "Jazz");
        tapText(form.findViewById(R.id.talentFragment), "Piano");
        form.findViewById(R.id.btnSend).performClick();
        // Send finishes the form at once; the upload's outcome is reported later, on HomeActivity.
        assertEquals(true, form.isFinishing());

        c.resume();
        // The success dialog is the only sign that the upload finished, so the test waits on its
        // text.
        Host.waitUntil(() -> dialogText().equals(home.getString(R.string.video_upload_successfully)));
        JsonObject posted = Host.server().video(11);
        assertEquals("Harbour Song", posted.get("name").getAsString());
        assertEquals("Recorded at the harbour.", posted.get("description").getAsString());
        // 15400 ms becomes 15 whole seconds in the posted duration.
        assertEquals(15, posted.get("duration").getAsInt());
        assertEquals("Jazz", posted.getAsJsonArray("genres").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Piano", posted.getAsJsonArray("instruments").get(0).getAsJsonObject().get("name").getAsString());
        // Both files are fetched back from the URLs the server stored and compared byte for byte
        // with what was written.
        assertArrayEquals(video, read(posted.get("s3_video_url").getAsString()));
        assertArrayEquals(cover, read(posted.get("s3_image_url").getAsString()));

        // The profile tab's "See all" opens the own videos, the new one first. Here the first
        // page arrives before the list's first layout.
        home.findViewById(R.id.rlProfile).performClick();
        // The null check covers the time before the profile tab's views are inflated.
        Host.waitUntil(() -> home.findViewById(R.id.profile_fullname) != null
                && ((TextView) home.findViewById(R.id.profile_fullname)).getText().toString().equals("Luca"));
        // Clearing earlier starts makes getNextStartedActivity return the one that See all
        // launches.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.videosAll).performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreAllActivity.class.getName(), mine.getComponent().getClassName());
        // Only create() runs before settle(), so the first page's reply is delivered before start,
        // resume and the first layout.
        ActivityController<ExploreAllActivity> all = Robolectric.buildActivity(ExploreAllActivity.class, mine).create();
        Host.settle();
        RecyclerView rv = all.start().postCreate(null).resume().visible().get().findViewById(R.id.rvVideo);
        rv.scrollToPosition(0);
        // The row at position 0 exists only once the RecyclerView has laid it out after the
        // scroll.
        Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The rows stay laid out after the frames that follow the first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Harbour Song", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * Opens a stream on the URL and reads it to the end, closing it through try-with-resources.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
