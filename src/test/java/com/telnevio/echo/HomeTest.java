/*
 * Robolectric tests of the signed-in home shell and the screens it opens. They cover the five tabs
 * and their fragments, the paged feed, the explore sections and the full lists in
 * ExploreAllActivity, VideoActivity, and the own-profile tab. Each test signs in a seeded user,
 * builds activities with setup(), and waits with Host.waitUntil for server replies before reading
 * views and adapters. tap and extras turn a click into a short "Activity:extra" string, so one
 * assertEquals checks both the screen started and its argument. addVideos adds videos of user 1 on
 * Host.server() to push lists past one page.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnevio.echo.adapter.ExploreAllAdapter;
import com.telnevio.echo.adapter.FeedListAdapter;
import com.telnevio.echo.fragments.ChallengesFragment;
import com.telnevio.echo.fragments.ExploreFragment;
import com.telnevio.echo.fragments.FeedsFragment;
import com.telnevio.echo.fragments.InboxFragment;
import com.telnevio.echo.fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5 and 12 of issue 6: home shell, feed, explore, full lists, watching a video, own profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static Class<?> tab(HomeActivity home, int id) {
        // Click, then idle the main looper so the fragment transaction commits before
        // activity_main is read. If no fragment fills it, getClass throws.
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.activity_main);
        return f.getClass();
    }

    /** Adds videos "Extra 1".."Extra n" of user 1, newer than the seeded ones, the first newest. */
    private static void addVideos(int n) {
        // All times count back from one shared now. For k=1 the time is now-1000 ms and for k=3 it
        // is now-3000 ms, so Extra 1 is the newest and the feed test can expect it first.
        long now = System.currentTimeMillis();
        for (int k = 1; k <= n; k++) {
            JsonObject v = new JsonObject();
            v.addProperty("user_id", 1);
            v.addProperty("name", "Extra " + k);
            v.addProperty("description", "");
            v.addProperty("s3_video_url", "");
            v.addProperty("s3_image_url", "");
            v.addProperty("duration", 30);
            v.add("genres", new JsonArray());
            v.add("instruments", new JsonArray());
            v.addProperty("time", now - k * 1000L);
            Host.server().add("videos", v);
        }
    }

    private static List<String> feedTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        FeedListAdapter a = (FeedListAdapter) list.getAdapter();
        // The loop starts at 1, so adapter position 0 is never read as a video. With 21 items this
        // returns 20 titles.
        for (int i = 1; i < a.getItemCount(); i++)
            titles.add(a.getItem(i).getObj_video().getName());
        return titles;
    }

    /** Job 1: the five tabs swap their fragments; the unread badge; the device token saved. */
    @Test
    public void tabsBadgeAndDeviceToken() {
        Host.signIn("luca", "luca1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferences prefs = home.getSharedPreferences(home.getString(R.string.app_version), 0);
        // Both conditions are awaited together: the device_token_is_cached flag in the app_version
        // preferences and the visible unread badge. After that, user 1's push_token must equal
        // FirebaseInstanceId's token.
        Host.waitUntil(() -> prefs.getBoolean("com.telnevio.echo.device_token_is_cached", false)
                && home.findViewById(R.id.ivUnread).getVisibility() == View.VISIBLE);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Host.server().user(1).get("push_token").getAsString());

        // The feed is the starting fragment. Each tab click must swap in its own fragment, and the
        // tour ends back on the feed so the new-video button is checked with the feed shown.
        assertEquals(FeedsFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.activity_main).getClass());
        assertEquals(ExploreFragment.class, tab(home, R.id.rlExplore));
        assertEquals(ChallengesFragment.class, tab(home, R.id.rlCompetition));
        assertEquals(InboxFragment.class, tab(home, R.id.rlInbox));
        assertEquals(ProfileFragment.class, tab(home, R.id.rlProfile));
        assertEquals(FeedsFragment.class, tab(home, R.id.rlFeed));
        assertTrue(home.findViewById(R.id.btnNewVideo).getVisibility() == View.VISIBLE);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling make the RecyclerView bind a holder at that position.
        // findViewHolderForAdapterPosition returns null for rows not laid out, and reading
        // itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and returns "Activity:id" of what the click started, or "" if nothing. */
    private static String tap(Activity from, View v, String extra) {
        v.performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        // The extra is read as an int with -1 when absent, so screens opened without it show
        // ":-1". The class name is cut to its simple name by dropping everything up to the last
        // dot. Each call takes the next started intent, so it reports only its own click, and ""
        // when that click started nothing.
        return i == null ? "" : i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + i.getIntExtra(extra, -1);
    }

    /** Job 2: the feed of followed users' videos, a second page on scroll, row taps; no duplicates on return. */
    @Test
    public void feedPagesAndRowTaps() {
        Host.signIn("sara", "sara1234");
        // The fifteen extras plus this user's seeded feed make 25 videos: a first page of 20 and 5
        // more on scrolling.
        addVideos(15);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        RecyclerView list = home.findViewById(R.id.feedList);
        // The wait is for more than 20 items, meaning the first 20 videos plus position 0.
        Host.waitUntil(() -> list.getAdapter().getItemCount() > 20);
        List<String> first = feedTitles(list);
        assertEquals(20, first.size());
        assertEquals("Extra 1", first.get(0));
        // The fifteen extras fill the first titles, so seeded videos take the last five places of
        // page one, ending with "Midnight Rain".
        assertEquals("Midnight Rain", first.get(19));

        // Scrolling to position 20, the last loaded row, fetches the second page. The set size of
        // 25 proves no video repeats across pages.
        list.scrollToPosition(20);
        Host.waitUntil(() -> list.getAdapter().getItemCount() > 21);
        assertEquals(Arrays.asList("Open Road", "Paper Boats", "Echoes", "Frost", "Snowfall"), feedTitles(list).subList(20, 25));
        assertEquals(25, new HashSet<>(feedTitles(list)).size());

        FeedListAdapter a = (FeedListAdapter) list.getAdapter();
        View extra1 = row(list, 1);
        // The id of Extra 1 is taken from the adapter because the server assigned it when
        // addVideos ran.
        int id = a.getItem(1).getObj_video().getId();
        assertEquals("Extra 1", ((TextView) extra1.findViewById(R.id.video_title)).getText().toString());
        assertEquals("VideoActivity:" + id, tap(home, extra1, "id_video"));
        assertEquals("VideoActivity:" + id, tap(home, extra1.findViewById(R.id.rlGoVideo), "id_video"));
        assertEquals("UserActivity:1", tap(home, extra1.findViewById(R.id.rl_video_title), "id_user"));
        assertEquals("CommentActivity:" + id, tap(home, extra1.findViewById(R.id.rlComment), "id_video"));
        // Claps on a video without claps open nothing. Row 16 shows 2 claps, and its claps area
        // opens ClapListActivity for video 2.
        assertEquals("", tap(home, extra1.findViewById(R.id.rlClaps), "id_video"));
        View sunday = row(list, 16);
        assertEquals("2", ((TextView) sunday.findViewById(R.id.num_claps)).getText().toString());
        assertEquals("ClapListActivity:2", tap(home, sunday.findViewById(R.id.rlClaps), "id_video"));

        c.pause().resume();
        // Pausing and resuming reloads only the first page, 21 items in the same order, and the
        // wait dialog must be gone. The second page loaded earlier is neither kept nor duplicated.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 21 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(first, feedTitles(list));

        // Left and back again before the feed came: no wait dialog stays up.
        c.pause().resume().pause().resume();
        Host.settle();
        assertFalse(AuthSettingsTest.waiting(home));
    }

    /** The titles (or names) shown by the cards of a VideoCardListFragment or UserListFragment. */
    private static List<String> cards(Activity a, int container, int text) {
        // Each card is a direct child of llVideo inside the given container. The text id differs
        // by card kind: videoTitle for video cards and artistName for user cards.
        ViewGroup ll = a.findViewById(container).findViewById(R.id.llVideo);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++)
            out.add(((TextView) ll.getChildAt(i).findViewById(text)).getText().toString());
        return out;
    }

    private static List<String> genres(Activity a) {
        ViewGroup ll = a.findViewById(R.id.llGenre);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++)
            out.add(((TextView) ll.getChildAt(i).findViewById(R.id.genreName)).getText().toString());
        return out;
    }

    private static String extras(Activity from, View v) {
        v.performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        // Both extras are read as strings, and an absent one prints "null", as in
        // "LeaderboardAllActivity:null:null". Unlike tap, a click that starts nothing makes this
        // throw.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + i.getStringExtra("type") + ":" + i.getStringExtra("genre_id");
    }

    /** Job 3: explore's six sections from one reply, cards that open videos and users, the "all" links and genres. */
    @Test
    public void explore() {
        Host.signIn("luca", "luca1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlExplore).performClick();
        // The explore views exist only once the tab fragment is in, so llGenre is checked for null
        // before its children are counted.
        Host.waitUntil(() -> home.findViewById(R.id.llGenre) != null && genres(home).size() > 0);

        assertEquals(Arrays.asList("The Wavelets", "Luca", "Maya"), cards(home, R.id.userFragmentContainer, R.id.artistName));
        assertEquals(Arrays.asList("Static Waves", "Midnight Rain", "Snowfall"), cards(home, R.id.featuredFragmentContainer, R.id.videoTitle));
        assertEquals("Open Road", cards(home, R.id.trendingFragmentContainer, R.id.videoTitle).get(0));
        assertEquals("Static Waves", cards(home, R.id.viewedFragmentContainer, R.id.videoTitle).get(0));
        assertEquals("Sunday Morning", cards(home, R.id.newFragmentContainer, R.id.videoTitle).get(0));
        // The "new" section shows ten cards, while the full list behind it is read in
        // exploreAllLists.
        assertEquals(10, cards(home, R.id.newFragmentContainer, R.id.videoTitle).size());
        // Six genres are shown first, followed by a seventh Show More entry at child 6.
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz", "Hip Hop", "Classical", "Electronic", "Show More"), genres(home));

        ViewGroup featured = home.findViewById(R.id.featuredFragmentContainer).findViewById(R.id.llVideo);
        assertEquals("VideoActivity:3", tap(home, featured.getChildAt(0), "id_video"));
        ViewGroup leaders = home.findViewById(R.id.userFragmentContainer).findViewById(R.id.llVideo);
        assertEquals("UserActivity:2", tap(home, leaders.getChildAt(0), "id_user"));
        assertEquals("LeaderboardAllActivity:null:null", extras(home, home.findViewById(R.id.leaderboardAll)));
        assertEquals("ExploreAllActivity:featured:null", extras(home, home.findViewById(R.id.featuredAll)));
        assertEquals("ExploreAllActivity:viewed:null", extras(home, home.findViewById(R.id.viewedAll)));
        assertEquals("ExploreAllActivity:trending:null", extras(home, home.findViewById(R.id.trendingAll)));
        assertEquals("ExploreAllActivity:new:null", extras(home, home.findViewById(R.id.newAll)));

        ViewGroup llGenre = home.findViewById(R.id.llGenre);
        // Show More alone is grey; the genres keep their own colour.
        assertEquals(0xff999999, background(llGenre.getChildAt(6)));
        assertNotEquals(0xff999999, background(llGenre.getChildAt(0)));
        // Show More expands the row to all eight genres. Child 6 then becomes Folk, which opens
        // the genre list with genre_id "7".
        llGenre.getChildAt(6).performClick();
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz", "Hip Hop", "Classical", "Electronic", "Folk", "R&B"), genres(home));
        assertEquals("ExploreAllActivity:genre:7", extras(home, llGenre.getChildAt(6)));
    }

    private static int background(View genre) {
        // The background must be a GradientDrawable, or the cast throws. Its single fill colour is
        // returned as an ARGB int.
        return ((GradientDrawable) genre.findViewById(R.id.rlBackground).getBackground()).getColor().getDefaultColor();
    }

    private static List<String> exploreAll(Intent intent) {
        ExploreAllActivity a = Robolectric.buildActivity(ExploreAllActivity.class, intent).setup().get();
        // The wait ends when progresDialogAsyncTask is closed. The idle that follows lets the
        // RecyclerView lay out before its first row is compared with the adapter's first name.
        Host.waitUntil(() -> !a.progresDialogAsyncTask.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rvVideo);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((ExploreAllAdapter) rv.getAdapter()).getItem(i).getName());
        assertEquals(out.get(0), ((TextView) rv.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        return out;
    }

    private static Intent all(String type) {
        // Only "type" is set here. Genre lists add genre_id as a String, and user lists add
        // user_id as an int.
        return new Intent(RuntimeEnvironment.getApplication(), ExploreAllActivity.class).putExtra("type", type);
    }

    /** Job 4: the full lists of each type. */
    @Test
    public void exploreAllLists() {
        Host.signIn("sara", "sara1234");
        assertEquals(Arrays.asList("Static Waves", "Midnight Rain", "Snowfall"), exploreAll(all("featured")));
        assertEquals(Arrays.asList("Static Waves", "Midnight Rain", "Open Road", "Sunday Morning", "Snowfall",
                "Echoes", "Blue Hour", "City Lights", "Paper Boats", "Frost"), exploreAll(all("viewed")));
        assertEquals(Arrays.asList("Sunday Morning", "Blue Hour", "City Lights", "Static Waves", "Midnight Rain",
                "Open Road", "Paper Boats", "Echoes", "Frost", "Snowfall"), exploreAll(all("new")));
        assertEquals(Arrays.asList("Open Road", "Static Waves", "Midnight Rain", "City Lights", "Snowfall",
                "Sunday Morning", "Blue Hour", "Paper Boats", "Echoes", "Frost"), exploreAll(all("trending")));
        assertEquals(Arrays.asList("City Lights", "Midnight Rain", "Echoes", "Frost"), exploreAll(all("genre").putExtra("genre_id", "1")));
        assertEquals(Arrays.asList("Sunday Morning", "City Lights", "Midnight Rain", "Echoes", "Frost"),
                exploreAll(all("user_videos").putExtra("user_id", 1)));
        // user_favourites reads the list of user 4's favourites, here two videos.
        assertEquals(Arrays.asList("Static Waves", "Midnight Rain"), exploreAll(all("user_favourites").putExtra("user_id", 4)));

        // 25 videos: a page of 20, the other 5 appended on scrolling.
        addVideos(20);
        // The twenty extras give user 1 twenty-five videos. The first load must stop at 20, and
        // scrolling to row 19 fetches the rest. Row 24 is then the oldest seeded video, "Frost".
        ExploreAllActivity a = Robolectric.buildActivity(ExploreAllActivity.class, all("user_videos").putExtra("user_id", 1)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvVideo);
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollToPosition(19);
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals("Frost", ((TextView) row(rv, 24).findViewById(R.id.tvName)).getText().toString());
    }

    /** Job 5: a video with its statistics and artist; an unknown video gives the generic error. */
    @Test
    public void watchVideo() {
        Host.signIn("sara", "sara1234");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("id_video", 3);
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
        VideoView player = v.findViewById(R.id.vvPlayer);
        // The wait ends once a prepared listener is set. The video path must be the stored
        // s3_video_url, and onPrepared is then called by hand with null because no media plays
        // under Robolectric.
        Host.waitUntil(() -> shadowOf(player).getOnPreparedListener() != null);
        assertEquals(Host.server().video(3).get("s3_video_url").getAsString(), shadowOf(player).getVideoPath());
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals("Static Waves", ((TextView) v.findViewById(R.id.tvSong)).getText().toString());
        assertEquals("The Wavelets", ((TextView) v.findViewById(R.id.tvArtist)).getText().toString());
        assertEquals("4", ((TextView) v.findViewById(R.id.tvClaps)).getText().toString());
        assertEquals("2", ((TextView) v.findViewById(R.id.tvComment)).getText().toString());
        assertEquals("Featured", ((TextView) v.findViewById(R.id.tvTag)).getText().toString());
        // getCreatedFromResId tells which drawable resource the clap button holds, here the "on"
        // icon.
        assertEquals(R.drawable.video_icon_claps_on, shadowOf(((ImageButton) v.findViewById(R.id.imgClap)).getDrawable()).getCreatedFromResId());
        assertEquals("UserActivity:2", tap(v, v.findViewById(R.id.rlArtist), "id_user"));

        // A drag on the seek bar ends when the finger lifts.
        View bar = v.findViewById(R.id.rangeBar);
        // Down at x 10, a move to x 30 at 10 ms, and up at 20 ms: the bar must be pressed after
        // the move and released after the up.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 5, 0));
        assertTrue(bar.isPressed());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 5, 0));
        assertFalse(bar.isPressed());

        i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("id_video", 99);
        VideoActivity gone = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
        // Video 99 is not on the server. Once the latest dialog is no longer the progress dialog,
        // it must show error_generic.
        Host.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(v.getString(R.string.error_generic),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // With no video loaded, the video's buttons open nothing.
        for (int id : new int[]{R.id.imgClap, R.id.imgGift, R.id.rlArtist, R.id.imgComment, R.id.imgMore})
            gone.findViewById(id).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
        // No fragment was added either, so the buttons opened neither a screen nor a sheet.
        assertEquals(0, gone.getSupportFragmentManager().getFragments().size());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 12: one's own profile tab with counts, coins, videos and links; a fan sees no artist parts. */
    @Test
    public void ownProfile() {
        Host.signIn("luca", "luca1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlProfile).performClick();
        // The fullname view exists before the profile reply fills it, so the wait is on its text
        // and not only on its presence.
        Host.waitUntil(() -> home.findViewById(R.id.profile_fullname) != null && text(home, R.id.profile_fullname).equals("Luca"));
        JsonObject me = Host.server().user(1);
        assertEquals("120", text(home, R.id.tvCoins));
        assertEquals("340", text(home, R.id.tvDiamonds));
        // Resonance is compared with the server's own value rather than a fixed number.
        assertEquals(me.get("resonance").getAsString(), text(home, R.id.profileResonanceNum));
        assertEquals("2", text(home, R.id.profileFollowingNum));
        assertEquals("5", text(home, R.id.profileFollowersNum));
        assertEquals("Milano", text(home, R.id.profile_city));
        assertEquals("Singer and guitarist from Milano.", text(home, R.id.tvBio));
        // The type line lists the user's instruments, then a dash, then the genres.
        assertEquals("Vocals, Guitar - Pop, Jazz", text(home, R.id.profileType));
        assertEquals(Arrays.asList("Sunday Morning", "City Lights", "Midnight Rain", "Echoes", "Frost"),
                cards(home, R.id.videosFragmentContainer, R.id.videoTitle));

        assertEquals("ExploreAllActivity:user_videos:null", extras(home, home.findViewById(R.id.videosAll)));
        assertEquals("ExploreAllActivity:user_favourites:null", extras(home, home.findViewById(R.id.llFavourites)));
        // Followers and following both open FollowingActivity for user 1. The money and settings
        // links carry no id_user, so tap reports -1.
        assertEquals("FollowingActivity:1", tap(home, home.findViewById(R.id.llFollowers), "id_user"));
        assertEquals("FollowingActivity:1", tap(home, home.findViewById(R.id.llFollowing), "id_user"));
        assertEquals("ResonanceActivity:1", tap(home, home.findViewById(R.id.llResonance), "id_user"));
        assertEquals("RechargeActivity:-1", tap(home, home.findViewById(R.id.llRecharge), "id_user"));
        assertEquals("IncomeActivity:-1", tap(home, home.findViewById(R.id.llIncome), "id_user"));
        assertEquals("TransactionHistoryActivity:-1", tap(home, home.findViewById(R.id.llHistory), "id_user"));
        assertEquals("SettingActivity:-1", tap(home, home.findViewById(R.id.llSettings), "id_user"));

        Host.signIn("sara", "sara1234");
        // A fan's profile shows coins but hides resonance, the diamonds box and the video box.
        HomeActivity fan = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fan.findViewById(R.id.rlProfile).performClick();
        Host.waitUntil(() -> fan.findViewById(R.id.profile_fullname) != null && text(fan, R.id.profile_fullname).equals("Sara"));
        assertEquals("500", text(fan, R.id.tvCoins));
        assertEquals(View.GONE, fan.findViewById(R.id.llResonance).getVisibility());
        assertEquals(View.GONE, fan.findViewById(R.id.llDiamondsContainer).getVisibility());
        assertEquals(View.GONE, fan.findViewById(R.id.rlBoxVideo).getVisibility());
    }
}
