/*
 * Robolectric tests of the video, comment, clapper, option-panel, profile and resonance screens.
 * Each test opens a screen with an id extra, acts on its buttons, and compares both the views and
 * the server store that Host exposes. Waiting is tied to the request queue: signIn adds a listener
 * that records the tag of every finished request in delivered, and waitForReply polls until that
 * tag is present and removes one copy of it. Seed requests sent straight through RestService go
 * through Host.call before the screen under test opens.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestDeleteVideo;
import com.telnevio.echo.classes.GetRequestSendComment;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.services.RestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-11 of issue 6: clap, comments, clappers, video options, delete, profile, fans, resonance. */
@RunWith(RobolectricTestRunner.class)
public class VideoSocialTest {

    /** Tags of the requests whose replies RestService's queue has delivered. */
    private final List<Object> delivered = new ArrayList<>();

    /**
     * Registers the listener on the queue Host returns after signing in. A plain Host.signIn, as
     * in anothersProfile's first part, records no tags.
     */
    private void signIn(String username, String password) throws Exception {
        Host.signIn(username, password);
        Host.queue().addRequestFinishedListener(r -> delivered.add(r.getTag()));
    }

    /** Runs the looper until the reply of the request sent under this tag has reached its screen. */
    private void waitForReply(String tag) {
        // remove(Object) returns true and drops one occurrence, so the condition both tests and
        // consumes. A second wait on the same tag needs a second reply, as in the clap then unclap
        // steps.
        Host.waitUntil(() -> delivered.remove(tag));
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, String extra, int id) {
        // The extra's name depends on the screen (id_video, id_user); the id is put as an int.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, id);
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** A video screen with its video and statistics loaded. */
    private VideoActivity video(int id) {
        VideoActivity v = open(VideoActivity.class, "id_video", id).get();
        // The statistics reply is awaited before the counts and icons are read.
        waitForReply("getStatisticVideo");
        return v;
    }

    /** The text of view `id` in each row of the list, as its adapter draws them. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Each row is built through getView with no recycled view, so rows off screen are
        // included; a null adapter gives an empty list.
        for (int n = 0; list.getAdapter() != null && n < list.getAdapter().getCount(); n++)
            out.add(((TextView) list.getAdapter().getView(n, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /** The texts of every view `id` under root. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Pre-order walk, so texts come in layout order; a view with this id is cast to TextView,
        // so the id must belong to one.
        if (root.getId() == id)
            out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) root).getChildCount(); n++)
                out.addAll(texts(((ViewGroup) root).getChildAt(n), id));
        return out;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int drawable(ImageButton b) {
        // Icons are compared by the resource id that Robolectric's drawable shadow records.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int serverClaps(int video) {
        // Read as text and parsed, so a string or a numeric property both work.
        return Integer.parseInt(Host.server().video(video).get("num_clap").getAsString());
    }

    /** Job 6: a clap and an unclap change the count and icon once each way, and the server's count follows. */
    @Test
    public void clapAndUnclap() throws Exception {
        signIn("marco", "marco1234");
        // Video 2 starts with 2 claps, not clapped by this account.
        VideoActivity v = video(2);
        ImageButton clap = v.findViewById(R.id.imgClap);
        assertEquals("2", text(v, R.id.tvClaps));
        assertEquals(R.drawable.video_icon_claps_off, drawable(clap));

        clap.performClick();
        // Each click sends one getClappedVideo request; waiting for its reply lets count, icon and
        // server agree: 2 to 3 and on, then back to 2 and off.
        waitForReply("getClappedVideo");
        assertEquals("3", text(v, R.id.tvClaps));
        assertEquals(R.drawable.video_icon_claps_on, drawable(clap));
        assertEquals(3, serverClaps(2));

        clap.performClick();
        waitForReply("getClappedVideo");
        assertEquals("2", text(v, R.id.tvClaps));
        assertEquals(R.drawable.video_icon_claps_off, drawable(clap));
        assertEquals(2, serverClaps(2));
    }

    /** Job 7: the comments come in pages of 20, an empty box sends nothing, a new comment is sent and shown first. */
    @Test
    public void commentsArePagedAndANewOneIsShown() throws Exception {
        signIn("sara", "sara1234");
        // Twenty comments by user 4 are posted on video 1 before the screen opens; with the three
        // seeded ones the list must reach 23.
        for (int n = 1; n <= 20; n++) {
            GetRequestSendComment c = new GetRequestSendComment();
            c.idVideo = 1;
            c.idUser = 4;
            c.message = "Take " + n;
            Host.call(cb -> RestService.getResponseService().putVideoComments(RuntimeEnvironment.getApplication(), cb, c));
        }
        VideoActivity v = video(1);
        click(v, R.id.imgComment);
        CommentActivity c = Host.next(v, CommentActivity.class);
        ListView list = c.findViewById(R.id.listViewComment);
        // 23 rows means every page of 20 has arrived.
        Host.waitUntil(() -> rows(list, R.id.tvComment).size() == 23);
        List<String> shown = rows(list, R.id.tvComment);
        // Newest first: the last take posted heads the list, and the seeded comments close it.
        assertEquals(Arrays.asList("Take 20", "Take 19"), shown.subList(0, 2));
        assertEquals(Arrays.asList("Love the guitar part.", "Beautiful!"), shown.subList(21, 23));

        click(c, R.id.btnSend);
        // An empty box sends nothing, so the server count is still 23 right after the click.
        assertEquals("23", Host.server().video(1).get("num_comment").getAsString());

        ((TextView) c.findViewById(R.id.ed_comment)).setText("Lovely chords");
        click(c, R.id.btnSend);
        Host.waitUntil(() -> rows(list, R.id.tvComment).size() == 24);
        // The new comment is inserted at the top under the sender's display name, and the box is
        // cleared.
        assertEquals("Lovely chords", rows(list, R.id.tvComment).get(0));
        assertEquals("Sara", rows(list, R.id.tvFullName).get(0));
        assertEquals("", text(c, R.id.ed_comment));
        assertEquals("24", Host.server().video(1).get("num_comment").getAsString());
    }

    /** Job 8: the clappers are listed, one's own row has no button, and Follow follows from the list. */
    @Test
    public void clappersWithFollow() throws Exception {
        signIn("marco", "marco1234");
        ClapListActivity c = open(ClapListActivity.class, "id_video", 1).get();
        ListView list = c.findViewById(R.id.listView);
        // A set adapter means the clapper reply has arrived.
        Host.waitUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("The Wavelets", "Marco", "Maya", "Sara"), rows(list, R.id.tvName));
        // Row 1 is the signed-in account's own row, whose follow button is gone.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnFollow).getVisibility());

        // The row is built outside the ListView, yet its button runs the adapter's listener; its
        // label flips at once, before the reply.
        Button follow = list.getAdapter().getView(2, null, list).findViewById(R.id.btnFollow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Unfollow", follow.getText().toString());
        waitForReply("putFollowUser");
        // User 3's fans go from 3 to 4, and the app-wide followed array gains id 3.
        assertEquals(4, Host.server().user(3).get("num_fans").getAsInt());
        assertTrue(Arrays.stream(EchoApp.followed).anyMatch(f -> f.getId() == 3));
        // A freshly built row reads Unfollow, so the state lives in the adapter's data and not
        // only in the clicked button.
        assertEquals("Unfollow", rows(list, R.id.btnFollow).get(2));

        follow.performClick();
        waitForReply("putFollowUser");
        assertEquals(3, Host.server().user(3).get("num_fans").getAsInt());
        assertEquals("Follow", rows(list, R.id.btnFollow).get(2));
    }

    private PanelOptionVideoActivity options(VideoActivity v) {
        click(v, R.id.imgMore);
        return Host.next(v, PanelOptionVideoActivity.class);
    }

    /** Job 9: share on Echo (once only), favourite, report and the external share of another's video. */
    @Test
    public void optionsOnAnothersVideo() throws Exception {
        signIn("sara", "sara1234");
        VideoActivity v = video(3);
        PanelOptionVideoActivity p = options(v);
        // This video starts as a favourite of the signed-in account, so the button offers removal.
        assertEquals("Remove from favourites", text(p, R.id.btnFavourite));
        click(p, R.id.btnShareEcho);
        // Sharing shows a result panel with its message, and then the panel finishes itself; the
        // server's share count ends at 2.
        Host.waitUntil(() -> p.findViewById(R.id.rlResultAction).getVisibility() == View.VISIBLE);
        assertEquals("The video has been shared on Echo.", text(p, R.id.tvResultAction));
        Host.waitUntil(p::isFinishing);
        assertEquals("2", Host.server().video(3).get("num_share").getAsString());

        PanelOptionVideoActivity p2 = options(v);
        // A new panel for the same video keeps Share on Echo disabled after one share.
        assertFalse(p2.findViewById(R.id.btnShareEcho).isEnabled());
        click(p2, R.id.btnFavourite);
        Host.waitUntil(p2::isFinishing);

        PanelOptionVideoActivity p3 = options(v);
        click(p3, R.id.btnReport);
        // The first report click only reveals the confirmation area; btnReport2 sends the report.
        assertEquals(View.VISIBLE, p3.findViewById(R.id.rlReport).getVisibility());
        click(p3, R.id.btnReport2);
        Host.waitUntil(() -> "Thank you. The video has been reported.".equals(text(p3, R.id.tvResultAction)));
        Host.waitUntil(p3::isFinishing);

        PanelOptionVideoActivity p4 = options(v);
        click(p4, R.id.btnShare);
        // External sharing starts an ACTION_SEND intent whose text names the video and its artist
        // and ends with the video page path; the panel finishes at once.
        Intent send = shadowOf(p4).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at this video \"Static Waves\" by \"The Wavelets\" on Echo!"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pages/video/3"));
        assertTrue(p4.isFinishing());

        // A fresh video screen reads the server's state back.
        PanelOptionVideoActivity p5 = options(video(3));
        assertEquals("Shared on Echo", text(p5, R.id.btnShareEcho));
        assertEquals("Add to favourites", text(p5, R.id.btnFavourite));
        assertEquals("Reported", text(p5, R.id.btnReport));
        assertFalse(p5.findViewById(R.id.btnReport).isEnabled());
    }

    /** Job 10: Close on the confirmation keeps the video; Ok deletes it, and the video screen closes. */
    @Test
    public void deleteOwnVideo() throws Exception {
        signIn("luca", "luca1234");
        // The controller is kept so the video screen can be paused and resumed after the panel
        // finishes.
        ActivityController<VideoActivity> ctl = open(VideoActivity.class, "id_video", 2);
        VideoActivity v = ctl.get();
        waitForReply("getStatisticVideo");
        click(v, R.id.imgMore);
        PanelOptionMyVideoActivity p = Host.next(v, PanelOptionMyVideoActivity.class);
        click(p, R.id.btnDelete);
        // Delete first asks for confirmation and quotes the title; Close finishes the panel, and
        // the video is still on the server.
        assertEquals("Delete your video \"Sunday Morning\"?", text(p, R.id.tvMessage));
        click(p, R.id.btnClose);
        assertTrue(p.isFinishing());
        assertNotNull(Host.server().video(2));

        click(v, R.id.imgMore);
        PanelOptionMyVideoActivity p2 = Host.next(v, PanelOptionMyVideoActivity.class);
        click(p2, R.id.btnDelete);
        click(p2, R.id.btnOk);
        Host.waitUntil(p2::isFinishing);
        assertNull(Host.server().video(2));
        // The video screen is seen finishing only after pause and resume, so the check follows
        // them.
        ctl.pause().resume();
        assertTrue(v.isFinishing());
    }

    /** Job 11: another's profile with counts, bio and videos; unfollow and follow; fans, following, resonance. */
    @Test
    public void anothersProfile() throws Exception {
        Host.signIn("maya", "maya1234");
        // With no follow list held, the profile asks the settings for it; until that answers (here
        // it never does), Follow does nothing.
        EchoApp.followed = null;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("id_user", 1);
        // Only create() runs, so the settings request can be cancelled before start and resume;
        // the follow click then leaves user 1 at 5 fans.
        ActivityController<UserActivity> early = Robolectric.buildActivity(UserActivity.class, i).create();
        // cancelAll drops every queued request with this tag, so its reply never reaches the
        // screen.
        Host.queue().cancelAll("getSettings");
        early.start().resume();
        click(early.get(), R.id.btnFollow);
        Host.settle();
        assertEquals(5, Host.server().user(1).get("num_fans").getAsInt());

        // Signing in again through the helper registers the reply listener before the real profile
        // opens.
        signIn("maya", "maya1234");
        UserActivity u = open(UserActivity.class, "id_user", 1).get();
        // The scroll view turns visible once the profile has loaded.
        Host.waitUntil(() -> u.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // Resonance is read from the server, then checked on the profile and, formatted, on the
        // resonance screen.
        int resonance = Host.server().user(1).get("resonance").getAsInt();
        assertEquals("Luca", text(u, R.id.profile_fullname));
        assertEquals("Milano", text(u, R.id.profile_city));
        assertEquals(resonance + "", text(u, R.id.profile_num_resonance));
        assertEquals("5", text(u, R.id.profile_num_fan));
        assertEquals("2", text(u, R.id.profile_num_follower));
        assertEquals("Singer and guitarist from Milano.", text(u, R.id.profile_Bio));
        assertEquals(Arrays.asList("Sunday Morning", "City Lights", "Midnight Rain", "Echoes", "Frost"),
                texts(u.findViewById(R.id.videosFragmentContainer), R.id.videoTitle));

        // User 1 is already followed. Each click waits for its own putFollowUser reply, and fans
        // go from 5 to 4 to 5.
        assertEquals("Unfollow", text(u, R.id.btnFollow));
        click(u, R.id.btnFollow);
        waitForReply("putFollowUser");
        assertEquals("Follow", text(u, R.id.btnFollow));
        assertEquals(4, Host.server().user(1).get("num_fans").getAsInt());
        click(u, R.id.btnFollow);
        waitForReply("putFollowUser");
        assertEquals("Unfollow", text(u, R.id.btnFollow));
        assertEquals(5, Host.server().user(1).get("num_fans").getAsInt());

        click(u, R.id.rlFan);
        FollowingActivity fans = Host.next(u, FollowingActivity.class);
        ListView list = fans.findViewById(R.id.listView);
        Host.waitUntil(() -> list.getAdapter() != null);
        // Fans list in the order the reply gives them, the viewing account first.
        assertEquals(Arrays.asList("Maya", "Giulia", "Sara", "Marco", "The Wavelets"), rows(list, R.id.tvName));

        click(u, R.id.rlFollowing);
        FollowingActivity following = Host.next(u, FollowingActivity.class);
        ListView list2 = following.findViewById(R.id.listView);
        Host.waitUntil(() -> list2.getAdapter() != null);
        assertEquals(Arrays.asList("Maya", "The Wavelets"), rows(list2, R.id.tvName));

        click(u, R.id.rlResonance);
        ResonanceActivity r = Host.next(u, ResonanceActivity.class);
        // DecimalFormat groups by threes with the default locale's separator, e.g. 12345 gives
        // 12,345 in an English locale.
        assertEquals(new DecimalFormat("###,###,###,###").format(resonance), text(r, R.id.tvResonance2));
        // On another's profile the breakdown stays hidden.
        assertEquals(View.GONE, r.findViewById(R.id.llDetails).getVisibility());
    }

    /** Job 11 on one's own id: no follow button, and resonance shows its breakdown. */
    @Test
    public void ownProfileHasNoFollowAndAFullResonance() throws Exception {
        signIn("maya", "maya1234");
        // Id 3 is the signed-in account here, so the follow actions are hidden.
        UserActivity u = open(UserActivity.class, "id_user", 3).get();
        Host.waitUntil(() -> u.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, u.findViewById(R.id.llActionsContainer).getVisibility());

        click(u, R.id.rlResonance);
        ResonanceActivity r = Host.next(u, ResonanceActivity.class);
        // Only on one's own profile is the breakdown shown, with claps, comments, posts and
        // challenges.
        assertEquals(View.VISIBLE, r.findViewById(R.id.llDetails).getVisibility());
        assertEquals("7", text(r, R.id.tvClaps));
        assertEquals("1", text(r, R.id.tvComment));
        assertEquals("3", text(r, R.id.tvPost));
        assertEquals("3", text(r, R.id.tvChallenge));
    }

    private static String latestAlert() {
        // Unlike alertText, this needs a dialog with a message view to exist; otherwise the test
        // fails with an exception.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Jobs 10 and 11 when the server no longer has the video or the user: the generic error shows. */
    @Test
    public void aVideoOrUserGoneShowsTheError() throws Exception {
        signIn("luca", "luca1234");
        VideoActivity v = video(2);
        click(v, R.id.imgMore);
        PanelOptionMyVideoActivity p = Host.next(v, PanelOptionMyVideoActivity.class);
        click(p, R.id.btnDelete);
        // The video is deleted straight through the service, and that reply is awaited before Ok,
        // so the screen's own delete meets a missing video.
        GetRequestDeleteVideo gone = new GetRequestDeleteVideo();
        gone.idVideo = 2;
        Host.call(cb -> RestService.getResponseService().deleteMyVideo(RuntimeEnvironment.getApplication(), cb, gone));
        waitForReply("deleteMyVideo");
        click(p, R.id.btnOk);
        waitForReply("deleteMyVideo");
        // The second deleteMyVideo reply brings the generic error alert, and the app-wide
        // isDeleteVideo flag stays false.
        assertEquals("Something went wrong. Please try again.", latestAlert());
        assertFalse(EchoApp.isDeleteVideo);

        // User id 99 is absent from the store, and the profile reply shows the same alert.
        open(UserActivity.class, "id_user", 99);
        waitForReply("getProfile");
        assertEquals("Something went wrong. Please try again.", latestAlert());
    }
}
