/*
 * Tests LeaderboardAllActivity, whose LeaderboardFragment in flContainer holds a pager of three
 * period tabs, each a fragment with its own rvList. board() and list() look through those layers
 * again on every call, so they find the new fragment after a board switch or a recreate. The tests
 * cover paging, the own-rank bar, opening a user, the contributors board, and opening straight
 * onto a period from a notification intent.
 */
package com.telnevio.echo;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnevio.echo.adapter.LeaderboardAllAdapter;
import com.telnevio.echo.classes.EchoNotificationManager;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.fragments.LeaderboardFragment;
import com.telnevio.echo.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.telnevio.echo.SocialInboxTest.row;
import static com.telnevio.echo.SocialInboxTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9 of the social screens: the artists and contributors leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class SocialLeaderboardTest {

    @Before
    public void setUp() {
        Host.signIn("luca", "luca1234");
    }

    static LeaderboardFragment board(LeaderboardAllActivity act) {
        // Null before a fragment is attached; a fragment of another type in flContainer fails the
        // cast.
        return (LeaderboardFragment) act.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** The list of a tab (0 daily, 1 weekly, 2 total) of the board shown. */
    static RecyclerView list(LeaderboardAllActivity act, int tab) {
        CustomViewPager pager = (CustomViewPager) board(act).getView().findViewById(R.id.vpViewPager);
        // The fragment that getItem(tab) returns must already have a view, or getView() gives null
        // here.
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rvList);
    }

    @Test
    public void showsArtistsAndContributorsByPeriodWithMorePagesAndOpensAUser() {
        // Eleven extra users give the daily list more than one page.
        SocialSearchTest.addCopies("users", 1, 11, "firstname", "Star");
        LeaderboardAllActivity act = Robolectric.buildActivity(LeaderboardAllActivity.class).setup().get();
        RecyclerView daily = list(act, 0);
        Host.waitUntil(() -> daily.getAdapter().getItemCount() == 10);
        // Luca's own rank shows in the bar below.
        View me = board(act).getView().findViewById(R.id.vMe);
        assertEquals(View.VISIBLE, me.getVisibility());
        assertEquals("Luca", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
        // Scrolling to position 9, the last of the first 10, loads the next page.
        row(daily, 9);
        Host.waitUntil(() -> daily.getAdapter().getItemCount() == 14);
        // tvPostPodium shows the rank as position plus one, so position 13 reads "14".
        assertEquals("14", text(daily, 13, R.id.tvPostPodium));

        ((TabLayout) board(act).getView().findViewById(R.id.tlTabs)).getTabAt(2).select();
        RecyclerView total = list(act, 2);
        Host.waitUntil(() -> total.getAdapter().getItemCount() == 10);
        // Compares the adapter's first User with the bound row, so no fixed name is needed.
        User first = ((LeaderboardAllAdapter) total.getAdapter()).getItem(0);
        assertEquals(first.getFirstname(), text(total, 0, R.id.tvName));
        row(total, 0).performClick();
        Intent user = shadowOf(act).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // The id travels as an int extra named id_user; 0 is only the fallback when the extra is
        // missing.
        assertEquals(first.getId(), user.getIntExtra("id_user", 0));

        // Contributors: sara (65 coins given), then marco (10); no rank bar.
        act.findViewById(R.id.button2).performClick();
        Host.waitUntil(() -> board(act).getView() != null && list(act, 2).getAdapter().getItemCount() == 2);
        assertEquals("Sara", text(list(act, 2), 0, R.id.tvName));
        assertEquals("Donated", text(list(act, 2), 0, R.id.tvGained));
        assertEquals("65", text(list(act, 2), 0, R.id.tvResonance));
        // In this run the rank bar is shown only on the artists board.
        assertEquals(View.GONE, board(act).getView().findViewById(R.id.vMe).getVisibility());
    }

    @Test
    public void aNotificationOpensTheBoardAndPeriodItNames() {
        // The intent is built from a notification type, and the activity reads from it which board
        // and which period to open.
        Intent weekly = EchoNotificationManager.getIntentByType(RuntimeEnvironment.getApplication(), "topdonor_weekly", 4);
        LeaderboardAllActivity act = Robolectric.buildActivity(LeaderboardAllActivity.class, weekly).setup().get();
        Host.waitUntil(() -> list(act, 1).getAdapter().getItemCount() == 2);
        // The board opens on tab 1, the weekly period.
        assertEquals(1, ((CustomViewPager) board(act).getView().findViewById(R.id.vpViewPager)).getCurrentItem());
        assertEquals("Donated", text(list(act, 1), 0, R.id.tvGained));

        // Recreated (a rotation, say), one board stays on screen.
        ActivityController<LeaderboardAllActivity> c = Robolectric.buildActivity(LeaderboardAllActivity.class, weekly).setup();
        // Host.recreate and then Host.settle let the fragment transactions finish before the
        // fragments are counted.
        LeaderboardAllActivity turned = Host.recreate(c).get();
        Host.settle();
        // Exactly one LeaderboardFragment must exist: recreation must not add a second one on top
        // of the restored one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LeaderboardFragment).count());
        Host.waitUntil(() -> list(turned, 1).getAdapter().getItemCount() == 2);
    }
}
