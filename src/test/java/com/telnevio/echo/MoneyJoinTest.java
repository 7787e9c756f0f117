/*
 * Drives one end-to-end run of joining a challenge with a video under Robolectric, with Host
 * answering as the server. The helpers prepare media files whose length the shadow media player
 * reports, feed a picked file back through the camera/gallery sheet, read the newest alert past
 * any progress dialog, and drain started intents until one names a given activity. The test goes
 * from home to the challenge screen, through the picker and the NewVideoActivity form, and back to
 * the challenge. It then runs the upload service by hand and checks the server's stored entry and
 * the reloaded lists. Order matters: each pick pops the next intent started for a result, and
 * started() throws away every intent it passes over.
 */
package com.telnevio.echo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnevio.echo.services.SendChallengeVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of the money area: an artist joins a challenge with a video. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJoinTest {

    /** Writes the file and tells the media player how long it plays. */
    private static Uri clip(File file, byte[] bytes, int ms) throws Exception {
        // The file is written first so the Uri points at real bytes; the length the shadow player
        // reports comes only from the media info registered below.
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(bytes);
        }
        Uri uri = Uri.fromFile(file);
        // Keys the length by the same DataSource the app builds from this Uri, so a player opened
        // on it reports ms; the second MediaInfo argument is the preparation delay, here zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return uri;
    }

    /** Taps the button that opens the camera/gallery sheet, picks the library and hands back the file. */
    private static void pick(Activity a, View button, Uri picked) {
        button.performClick();
        // The button's dialog must be the latest one shown and must contain box_camera_btn_1;
        // another dialog appearing in between would break this lookup.
        ShadowDialog.getLatestDialog().findViewById(R.id.box_camera_btn_1).performClick();
        // Pops the intent the sheet started for a result; receiveResult then delivers RESULT_OK,
        // with the picked Uri as data, to the activity under that intent's request code.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The message of the latest alert shown, past any "please wait" dialog. */
    static String alertText() {
        // Walks from the newest shown dialog backwards, skipping progress dialogs and any dialog
        // without the standard message view, so a "please wait" shown after the alert doesn't hide
        // it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).findViewById(android.R.id.message) != null)
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
        // When no dialog qualifies, the empty string makes the caller's assertEquals fail with a
        // readable mismatch.
        return "";
    }

    /** Waits for the next started activity of this class, past the pickers' chooser intents. */
    private static Intent started(Class<?> cls) {
        // A one-slot array lets the lambda keep the polled intent, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // Each poll pops one intent off the application's started queue; component-less ones such
        // as the pickers' implicit chooser intents are dropped, and the first explicit one must
        // name cls.
        Host.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void artistJoinsAChallengeWithAVideo() throws Exception {
        Host.signIn("luca", "luca1234");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks for the camera and storage pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] video = new byte[40000];
        // The bytes follow the index rather than being all one value, so a truncated or shifted
        // copy on the server fails the byte comparison at the end.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 7);
        // Both clips hold the same bytes; only the registered lengths, 9000 ms and 15400 ms,
        // separate the refused clip from the accepted one.
        Uri tooShort = clip(new File(app.getCacheDir(), "short.mp4"), video, 9000);
        Uri good = clip(new File(app.getCacheDir(), "song.mp4"), video, 15400);
        File resized = new File(Environment.getExternalStorageDirectory() + File.separator
                + app.getString(R.string.app_version), "resized_video.mp4");
        // The resized file's path is built from external storage and the app_version string;
        // registering 15400 ms for it lets a player opened on that file report a length as well.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(resized)), new ShadowMediaPlayer.MediaInfo(15400, 0));
        HomeUploadTest.Gallery.path = new File(app.getCacheDir(), "cover.jpg").getPath();
        byte[] cover = "challenge cover".getBytes();
        try (FileOutputStream o = new FileOutputStream(HomeUploadTest.Gallery.path)) {
            o.write(cover);
        }
        // Registers the provider under the authority that the Uri picked on the form uses.
        Robolectric.setupContentProvider(HomeUploadTest.Gallery.class, "gallery.test");

        // The challenges tab, then the active challenge Luca has not joined yet.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric only records the started intent, so the next line builds ChallengeActivity
        // from it by hand.
        MoneyChallengesTest.row(MoneyChallengesTest.challengesList(home), 0).performClick();
        ActivityController<ChallengeActivity> c = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChallengeActivity challenge = c.get();
        // The pager fills in the challenge name later, so the test waits instead of reading it at
        // once.
        Host.waitUntil(() -> "Acoustic Week".equals(MoneyChallengesTest.text(challenge.findViewById(R.id.vpViewPager), R.id.tvName)));
        View join = challenge.findViewById(R.id.btnJoin);
        assertEquals(View.VISIBLE, join.getVisibility());

        // A 9 s video is refused; a 15.4 s one (15 whole seconds, the shortest allowed) goes on to the form.
        pick(challenge, join, tooShort);
        assertEquals(challenge.getString(R.string.new_video_too_short), alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(challenge, join, good);
        // The challenge screen is paused while the form is in front; the resume further down is
        // what brings up the notice.
        c.pause();
        // Created but not made visible: its keyboard listener (EchoTransition) lays the window out
        // again on every frame, and here that kept Robolectric's idle() from returning.
        NewVideoActivity form = Robolectric.buildActivity(NewVideoActivity.class, started(NewVideoActivity.class))
                .create().start().postCreate(null).resume().get();
        ((TextView) form.findViewById(R.id.titleVideo)).setText("Wooden Strings");
        // The cover goes through the same sheet, this time answered with the content provider Uri.
        pick(form, form.findViewById(R.id.tap), Uri.parse("content://gallery.test/images/1"));
        HomeUploadTest.tapText(form.findViewById(R.id.genreFragment), "Jazz");
        HomeUploadTest.tapText(form.findViewById(R.id.talentFragment), "Piano");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals(true, form.isFinishing());

        // Back on the challenge: the notice, the transcoder, then the upload service it starts.
        c.resume();
        assertEquals(challenge.getString(R.string.new_video_notice), alertText());
        final Intent[] started = new Intent[1];
        // Polls until the challenge screen has asked for a service; Robolectric records the
        // request without running it.
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(SendChallengeVideoService.class.getName(), started[0].getComponent().getClassName());
        // Runs the recorded intent through the service by hand, because the shadow application
        // does not start services on its own.
        Robolectric.buildIntentService(SendChallengeVideoService.class, started[0]).create().startCommand(0, 1);
        // The service reports success by starting DialogActivity, which is built here so its
        // message can be read.
        DialogActivity done = Robolectric.buildActivity(DialogActivity.class, started(DialogActivity.class)).setup().get();
        assertEquals(challenge.getString(R.string.video_upload_successfully), ((TextView) done.findViewById(R.id.tvMessage)).getText().toString());
        // Once the entry exists, the join button is hidden.
        assertEquals(View.GONE, join.getVisibility());

        // On the server: the entry with its files; on screen: the entry and the own card.
        JsonObject posted = Host.server().video(11);
        assertEquals("Wooden Strings", posted.get("name").getAsString());
        assertEquals("Acoustic Week", posted.get("label_text").getAsString());
        // Downloads each stored URL from the fake server and compares it with the bytes written at
        // the start, which shows the whole video and the chosen cover were uploaded.
        assertArrayEquals(video, read(posted.get("s3_video_url").getAsString()));
        assertArrayEquals(cover, read(posted.get("s3_image_url").getAsString()));
        // A pause/resume cycle makes the screen load again, so the entries tab reflects the new
        // entry.
        c.pause().resume();
        ((TabLayout) challenge.findViewById(R.id.tlTabs)).getTabAt(1).select();
        RecyclerView entries = (RecyclerView) challenge.findViewById(R.id.rvList);
        Host.waitUntil(() -> entries.getAdapter().getItemCount() == 1);
        assertEquals("Wooden Strings", MoneyChallengesTest.text(MoneyChallengesTest.row(entries, 0), R.id.tvVideoName));
        // The same title inside currUserContainer is the user's own entry card.
        assertEquals("Wooden Strings", MoneyChallengesTest.text(challenge.findViewById(R.id.currUserContainer), R.id.tvVideoName));
    }

    /**
     * Reads the whole body at a URL; readAllBytes needs Java 9 or later.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
