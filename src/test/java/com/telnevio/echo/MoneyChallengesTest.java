/*
 * Covers the challenges tab in HomeActivity and a challenge's info and entries tabs, on a very
 * tall screen so that many rows lay out without scrolling. Each test starts from a fresh store and
 * a signed-in session. challengesList opens the tab and waits for rows; row scrolls to a position
 * and waits until that holder exists; text and badge read one view of a row. The first test checks
 * the order (active challenges, a section header, then past ones), loading of a second page and
 * opening a past challenge. The second test checks the info tab and the entries tab, including the
 * pinned own entry.
 */
package com.telnevio.echo;

import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnevio.echo.models.Challenge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Jobs 1 and 2 of the money area: the challenges list and a challenge's two tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MoneyChallengesTest {

    @Before
    public void setUp() {
        // Runs before each test, so challenges added by one test do not appear in the next.
        Host.signIn("luca", "luca1234");
    }

    /** HomeActivity's challenges tab, once its first page is shown. */
    static RecyclerView challengesList(HomeActivity home) {
        home.findViewById(R.id.rlCompetition).performClick();
        // The wait needs both the fragment under its tag and at least one laid-out row, because
        // the list is empty until the first page arrives.
        Host.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("challenges_fragment") != null
                && ((RecyclerView) home.findViewById(R.id.rvList)).getChildCount() > 0);
        return (RecyclerView) home.findViewById(R.id.rvList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // The holder for a position exists only after the scroll has laid it out, so the code
        // waits for it before returning the item view.
        list.scrollToPosition(position);
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int badge(View row) {
        // Reads the badge background's fill colour as the default colour of its ColorStateList.
        return ((GradientDrawable) row.findViewById(R.id.tvDaysLeft).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void challengesActiveThenPastWithWinnersPagedAndOpened() {
        // 20 more past challenges than the seed's 4: the list takes two pages of 20.
        for (int i = 1; i <= 20; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("name", "Old Challenge " + i);
            c.addProperty("ends", System.currentTimeMillis() - (100L + i) * 24 * 3600 * 1000);
            Host.server().add("competitions", c);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = challengesList(home);

        assertEquals("3 days left", text(row(list, 0), R.id.tvDaysLeft));
        assertEquals("Acoustic Week", text(row(list, 0), R.id.tvName));
        assertEquals("Summer Sound Challenge", text(row(list, 1), R.id.tvName));
        // Each active challenge's badge keeps its own colour.
        assertEquals(0xff43a047, badge(row(list, 0)));
        assertEquals(0xffe53935, badge(row(list, 1)));
        // Position 2 is the header row, which counts as an adapter item.
        assertEquals("Previous challenges", text(row(list, 2), R.id.tvSection));
        assertEquals("Spring Cover Contest", text(row(list, 3), R.id.tvName));
        assertEquals("The Wavelets", text(row(list, 3), R.id.tvFirstPosition));
        assertEquals("Ended", text(row(list, 3), R.id.tvDaysEnded));
        assertEquals("Maya", text(row(list, 4), R.id.tvFirstPosition));
        // The first page gives 2 active rows, the header and 18 past rows: 21 items.
        assertEquals(21, list.getAdapter().getItemCount());

        // Scrolling to the end of the first page appends the second, under the same header.
        row(list, 20);
        // The second page brings the other 4 challenges: 24 challenges plus the header make 25.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 25);
        // Position 24 holds the challenge that ended furthest in the past.
        assertEquals("Old Challenge 20", text(row(list, 24), R.id.tvName));

        // A past row opens its challenge.
        row(list, 3).performClick();
        ChallengeActivity challenge = Host.next(home, ChallengeActivity.class);
        Host.waitUntil(() -> "Spring Cover Contest".equals(text(challenge.findViewById(R.id.vpViewPager), R.id.tvName)));
        // The challenge travels as a Serializable extra, and its id identifies which row was
        // opened.
        assertEquals(3, ((Challenge) challenge.getIntent().getSerializableExtra(ChallengeActivity.CHALLENGE_EXTRA_KEY)).getId());
    }

    @Test
    public void challengeInfoAndEntriesWithOwnEntry() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Row 1 is the second active challenge, the one in which the signed-in user already has an
        // entry.
        row(challengesList(home), 1).performClick();
        ChallengeActivity challenge = Host.next(home, ChallengeActivity.class);
        View info = challenge.findViewById(R.id.vpViewPager);
        assertEquals("Summer Sound Challenge", text(info, R.id.tvName));
        assertEquals("12 days left", text(info, R.id.tvDaysLeft));
        assertEquals("Post your best summer song.", text(info, R.id.tvDescription));
        assertEquals("One original video per artist, 16 to 240 seconds.", text(info, R.id.tvRules));
        assertEquals("A studio day and 500 points.", text(info, R.id.tvPrize));
        // Luca already has an entry here, so there is no Join button.
        assertEquals(View.GONE, challenge.findViewById(R.id.btnJoin).getVisibility());

        ((TabLayout) challenge.findViewById(R.id.tlTabs)).getTabAt(1).select();
        RecyclerView entries = (RecyclerView) challenge.findViewById(R.id.rvList);
        Host.waitUntil(() -> entries.getAdapter().getItemCount() == 2);
        assertEquals("1", text(row(entries, 0), R.id.tvPosition));
        assertEquals("City Lights", text(row(entries, 0), R.id.tvVideoName));
        assertEquals("3", text(row(entries, 0), R.id.tvClapCount));
        assertEquals("2", text(row(entries, 1), R.id.tvPosition));
        assertEquals("Blue Hour", text(row(entries, 1), R.id.tvVideoName));
        assertEquals("Maya", text(row(entries, 1), R.id.tvArtist));
        // The user's own entry is also shown in its own container, outside the list, with the same
        // position and name as in the list.
        View mine = challenge.findViewById(R.id.currUserContainer);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("1", text(mine, R.id.tvPosition));
        assertEquals("City Lights", text(mine, R.id.tvVideoName));
        assertEquals("Luca", text(mine, R.id.tvArtist));
    }
}
