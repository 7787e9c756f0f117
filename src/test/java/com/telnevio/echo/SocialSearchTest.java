/*
 * Robolectric tests drive the search screens as a user reaches them: home, the inbox tab, then a
 * toolbar button, followed by typed words or a filled advanced form, with checks on the lists, the
 * started intents and the server's counters. The static helpers share no state. addCopies puts
 * extra rows in the server's store before a screen opens so that a second page must load. search
 * settles the looper before it types. advancedSearch fills both pickers and the range bar, then
 * returns the result activity whose fragments resultList reads.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.appyvet.rangebar.RangeBar;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.fragments.SearchResultArtistFragment;
import com.telnevio.echo.fragments.SearchResultBandFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 of the social screens: search, its history, follow from results, advanced search. */
@RunWith(RobolectricTestRunner.class)
public class SocialSearchTest {

    @Before
    public void setUp() {
        // Every test starts signed in as this account; a test that needs another identity calls
        // Host.signIn again after this has run.
        Host.signIn("sara", "sara1234");
    }

    /** Adds copies of a seeded row with one field changed (the server's own store). */
    static List<Integer> addCopies(String table, int seedId, int count, String field, String value) {
        // Ids returned by the server's add, one per copy, in insertion order.
        List<Integer> ids = new ArrayList<>();
        // The seed file is parsed again on each call, so copies always start from the unedited
        // seed row.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(SocialSearchTest.class.getResourceAsStream("/echo-seed.json")))
                .getAsJsonObject();
        // The outer loop makes the copies and the inner loop scans for the seed row. A count of 21
        // with one matching id adds 21 rows. An absent seedId, or a count of zero, adds nothing
        // and returns an empty list.
        for (int n = 0; n < count; n++)
            for (com.google.gson.JsonElement e : seed.getAsJsonArray(table)) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("id").getAsInt() != seedId) continue;
                // deepCopy keeps the edits below off the parsed tree, which the next pass of the
                // outer loop scans again.
                row = row.deepCopy();
                // Dropping id leaves the server's add to assign a fresh one, and dropping ago
                // leaves the time set next as the copy's only age.
                row.remove("id");
                row.remove("ago");
                row.addProperty("time", 0L); // older than every seeded row
                // Each copy gets a distinct value that still contains the word, e.g. field name
                // with value Lullaby gives Lullaby 0 through Lullaby 20.
                row.addProperty(field, value + " " + n);
                // Usernames unique per table and index, e.g. copyusers3, keep copies apart from
                // each other and from seeded accounts.
                row.addProperty("username", "copy" + table + n);
                ids.add(Host.server().add(table, row));
            }
        return ids;
    }

    /** The text of the alert on top, or "" when none shows. */
    static String alertText() {
        // The latest dialog may be null or already dismissed; both give the empty string, so
        // callers can poll with equals.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        // android.R.id.message is the message view of the platform alert layout; a dialog without
        // it also yields the empty string.
        TextView tv = (TextView) d.getWindow().getDecorView().findViewById(android.R.id.message);
        return tv == null ? "" : tv.getText().toString();
    }

    /** Home, the inbox tab, then the toolbar's search button, as a user reaches the search. */
    static <T extends Activity> ActivityController<T> openFromInbox(int button, Class<T> cls) {
        // setup() runs create, start and resume, so home is laid out before the inbox tab is
        // clicked.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlInbox).performClick();
        // The button can be missing right after the tab click, so the loop polls until
        // findViewById finds it.
        Host.waitUntil(() -> home.findViewById(button) != null);
        home.findViewById(button).performClick();
        // Robolectric only records the launch; the recorded intent is checked and then used to
        // build the screen, so it gets the same extras a real launch would.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup();
    }

    static void search(Activity act, String word) {
        Host.settle(); // as a user, wait for the list to finish loading before a new word
        EditText ed = (EditText) act.findViewById(R.id.ed_search);
        ed.setText(word);
        // The search runs through the keyboard's search action, so the editor-action listener is
        // what is exercised.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static int count(Activity act, int list) {
        ListView lv = (ListView) act.findViewById(list);
        // -1 marks a list whose adapter is not set yet, unlike an empty one (0), so a wait for an
        // exact count can't pass early.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void searchesVideosAndArtistsWithMorePagesAndOpensAResult() {
        // One seeded match plus 21 copies gives 22 rows, more than the first page of 20.
        addCopies("videos", 9, 21, "name", "Lullaby");
        addCopies("users", 1, 21, "firstname", "Luca");
        Activity act = openFromInbox(R.id.btnSearch, SearchActivity.class).get();

        search(act, "lullaby");
        // 22 videos: the first 20, then the next page when the list scrolls (ListView lays out).
        Host.waitUntil(() -> count(act, R.id.listViewVideo) == 22);
        ListView videos = (ListView) act.findViewById(R.id.listViewVideo);
        assertEquals("lullaby", ((EditText) act.findViewById(R.id.ed_search)).getText().toString());

        search(act, "luca");
        Host.waitUntil(() -> count(act, R.id.listViewArtist) == 22);
        act.findViewById(R.id.btnArtist).performClick();
        ListView artists = (ListView) act.findViewById(R.id.listViewArtist);
        // The first row shows the seeded name, not a numbered copy's, so the seed leads ahead of
        // the copies stamped time 0.
        assertEquals("Luca", ((TextView) artists.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        artists.getChildAt(0).findViewById(R.id.rlBoxUser).performClick();
        Intent user = shadowOf(act).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // The row opens the profile of the seed user, id 1, carried in the id_user extra.
        assertEquals(1, user.getIntExtra("id_user", 0));

        // Switching back to the video tab lets getChildAt(0) reach a laid-out row before the
        // click.
        act.findViewById(R.id.btnSong).performClick();
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // A word that finds nothing says so.
        search(act, "zzzz");
        // An empty result comes as an alert with the no-data string; the loop waits until that
        // alert is showing.
        Host.waitUntil(() -> alertText().equals(act.getString(R.string.error_no_data)));
    }
    @Test
    public void pastWordsAreListedReusedAndCleared() {
        // The controller is kept so the screen can be recreated below.
        ActivityController<SearchActivity> screen = openFromInbox(R.id.btnSearch, SearchActivity.class);
        Activity act = screen.get();
        search(act, "rain");
        // One video matches each word, so a count of 1 marks the search as done.
        Host.waitUntil(() -> count(act, R.id.listViewVideo) == 1);
        // Recreated (a rotation, say), the screen keeps its word.
        Activity turned = Host.recreate(screen).get();
        assertEquals("rain", ((EditText) turned.findViewById(R.id.ed_search)).getText().toString());
        search(turned, "frost");
        Host.waitUntil(() -> count(turned, R.id.listViewVideo) == 1);
        search(turned, ""); // an empty box searches nothing and saves no word

        // Coming back to the search lists the words, then the delete row.
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView words = (ListView) again.findViewById(R.id.listView);
        assertEquals(3, words.getAdapter().getCount());
        assertEquals("rain", words.getAdapter().getItem(0));
        assertEquals("frost", words.getAdapter().getItem(1));
        assertEquals(again.getString(R.string.search_delete), words.getAdapter().getItem(2));

        // A word from the list after another: its results replace the first's.
        words.performItemClick(null, 1, 1);
        Host.waitUntil(() -> count(again, R.id.listViewVideo) == 1);
        // After the first word is picked, its video must head the list, so its results replaced
        // the second word's instead of being appended.
        words.performItemClick(null, 0, 0);
        Host.settle();
        assertEquals("Midnight Rain", ((TextView) ((ListView) again.findViewById(R.id.listViewVideo)).getChildAt(0)
                .findViewById(R.id.tvName)).getText().toString());

        // Position 2 is the delete row. A screen opened afterwards also hides the list, so the
        // words were removed from storage and not only from this adapter.
        words.performItemClick(null, 2, 2);
        assertEquals(View.GONE, words.getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlSearchNoWord).getVisibility());
        assertEquals(View.GONE, ((ListView) Robolectric.buildActivity(SearchActivity.class).setup().get()
                .findViewById(R.id.listView)).getVisibility());
    }

    /** The user's row in a result list, by its shown name. */
    static View row(ListView list, String name) {
        // Only laid-out children are scanned, so a row off screen counts as missing; the first
        // match wins when names repeat.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    static int followed(int user) {
        // Reads the counter from the server's store, so tests check what the follow request did
        // there rather than on screen.
        return Host.server().user(user).get("num_followed").getAsInt();
    }

    @Test
    public void followsAndUnfollowsFromSearchAndAdvancedSearchResults() {
        // The waits below read user 5's followed counter, which starts at 1. Following from the
        // row takes it to 2, and the same button takes it back to 1.
        Host.signIn("marco", "marco1234");
        Activity act = openFromInbox(R.id.btnSearch, SearchActivity.class).get();
        search(act, "maya");
        Host.waitUntil(() -> count(act, R.id.listViewArtist) == 1);
        ListView artists = (ListView) act.findViewById(R.id.listViewArtist);
        row(artists, "Maya").findViewById(R.id.btnFollow).performClick();
        Host.waitUntil(() -> followed(5) == 2);
        row(artists, "Maya").findViewById(R.id.btnFollow).performClick();
        Host.waitUntil(() -> followed(5) == 1);

        // advancedSearch returns the result screen that holds both the artist and band fragments.
        FragmentActivity results = advancedSearch(openFromInbox(R.id.imgAdvanceSearch, AdvanceSearchActivity.class));
        results.findViewById(R.id.btnBand).performClick();
        ListView bands = resultList(results, SearchResultBandFragment.class);
        // Band rows exist only after the band page shows and its reply arrives.
        Host.waitUntil(() -> bands.getChildCount() > 0);
        row(bands, "The Wavelets").findViewById(R.id.btnFollow).performClick();
        Host.waitUntil(() -> followed(5) == 2);
        // This artist row's button unfollows an account already followed, taking the counter from
        // 2 back to 1.
        row(resultList(results, SearchResultArtistFragment.class), "Luca").findViewById(R.id.btnFollow).performClick();
        Host.waitUntil(() -> followed(5) == 1);
    }

    /** Clicks the shown text (a picker's button) among the activity's views. */
    static void clickText(View v, String text) {
        View found = find(v, text);
        if (found == null) throw new AssertionError("no " + text);
        found.performClick();
    }

    static View find(View v, String text) {
        // Depth-first, pre-order: a matching TextView, including Button subclasses, is returned
        // before its children or later siblings are searched; null when none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Pop and Rock, Guitar, 0-5000: luca and the wavelets (and their copies), not maya. */
    static FragmentActivity advancedSearch(ActivityController<? extends Activity> formController) {
        Activity form = formController.get();
        form.findViewById(R.id.rlBoxMusic).performClick();
        Activity genres = Host.next(form, AdGenreActivity.class);
        genres.findViewById(R.id.btnSend).performClick();
        // Sending with no genre picked leaves the picker open, so a choice is needed before it
        // finishes.
        assertFalse(genres.isFinishing());
        clickText(genres.getWindow().getDecorView(), "Pop");
        clickText(genres.getWindow().getDecorView(), "Rock");
        genres.findViewById(R.id.btnSend).performClick();
        assertTrue(genres.isFinishing());
        form.findViewById(R.id.rlBoxTalent).performClick();
        Activity instruments = Host.next(form, AdInstrumentActivity.class);
        clickText(instruments.getWindow().getDecorView(), "Guitar");
        instruments.findViewById(R.id.btnSend).performClick();
        // The pickers finish, but the form doesn't resume by itself; pause then resume runs its
        // resume path, after which the labels are checked.
        formController.pause().resume(); // back on the form
        // Several genres are joined with a comma and a space, in the order picked.
        assertEquals("Pop, Rock", ((TextView) form.findViewById(R.id.tvGenre)).getText().toString());
        assertEquals("Guitar", ((TextView) form.findViewById(R.id.tvInstrument)).getText().toString());

        ((RangeBar) form.findViewById(R.id.rangeBar)).setRangePinsByIndices(0, 5000);
        assertEquals("0 - 5.000", ((TextView) form.findViewById(R.id.search_ad_lbl_5)).getText().toString());
        form.findViewById(R.id.btnSearch).performClick();
        return (FragmentActivity) Host.next(form, AdSearchResultActivity.class);
    }

    static ListView resultList(FragmentActivity act, Class<?> cls) {
        // The fragment's view must already exist, because getView is used without a null check.
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (ListView) f.getView().findViewById(R.id.listView);
        throw new AssertionError("no " + cls);
    }

    @Test
    public void advancedSearchListsArtistsAndBandsWithMorePages() {
        // Each seed user plus 21 copies gives 22 matches per list, more than one page.
        addCopies("users", 1, 21, "firstname", "Luca");
        addCopies("users", 2, 21, "firstname", "Wavelets");
        ActivityController<AdvanceSearchActivity> formController = openFromInbox(R.id.imgAdvanceSearch, AdvanceSearchActivity.class);
        Activity form = formController.get();
        FragmentActivity results = advancedSearch(formController);
        ListView artists = resultList(results, SearchResultArtistFragment.class);
        ListView bands = resultList(results, SearchResultBandFragment.class);
        // Both lists are awaited together so neither check runs before its own reply.
        Host.waitUntil(() -> artists.getAdapter().getCount() == 22 && bands.getAdapter().getCount() == 22);
        results.findViewById(R.id.btnBand).performClick();
        // The band button moves the pager to page index 1.
        assertEquals(1, ((CustomViewPager) results.findViewById(R.id.viewPager)).getCurrentItem());
        row(bands, "The Wavelets").findViewById(R.id.rlBoxUser).performClick();
        // id_user 2 is the seeded band account whose copies were added.
        assertEquals(2, shadowOf(results).getNextStartedActivity().getIntExtra("id_user", 0));

        // Only those open to collaborations: luca's copies stay, the bands go.
        results.finish();
        ((ToggleButton) form.findViewById(R.id.tbCollaborations)).setChecked(true);
        // The toggle is set on the same form, so the genre, instrument and range choices from
        // before still apply.
        form.findViewById(R.id.btnSearch).performClick();
        FragmentActivity open = (FragmentActivity) Host.next(form, AdSearchResultActivity.class);
        Host.waitUntil(() -> resultList(open, SearchResultArtistFragment.class).getAdapter().getCount() == 22);
        // The artist count stays 22 while bands drop to 0, so the filter removes every band row,
        // seed and copies alike.
        assertEquals(0, resultList(open, SearchResultBandFragment.class).getAdapter().getCount());
    }
}
