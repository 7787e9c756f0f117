/*
 * Exercises the inbox screens reached from HomeActivity against Host's server: paged conversation
 * lists, reading and sending messages, deleting a conversation by swiping its row, and paged
 * notifications that each open their own screen. Static helpers open the inbox, fetch a laid-out
 * row by adapter position, read a TextView from it, load the next page by scrolling to the end,
 * and add messages straight to the server's "messages" collection. Some helpers are shared with
 * the other test classes. Every test signs in as luca first, and NetworkLayerTest reads that
 * account as user 1, so message(id, 1, ...) writes to his inbox.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnevio.echo.customViews.CustomViewPager;
import com.telnevio.echo.models.ShortUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8 of the social screens: conversations, messages, deleting a conversation, notifications. */
@RunWith(RobolectricTestRunner.class)
public class SocialInboxTest {

    @Before
    public void setUp() {
        Host.signIn("luca", "luca1234");
    }

    /** Home, then the inbox tab (conversations first, notifications second). */
    static Activity inbox() {
        // setup() runs the activity through create, start, resume and visible, so its views can be
        // clicked at once.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlInbox).performClick();
        // The conversations list is only inflated after the tab click, so the test waits until
        // findViewById finds it.
        Host.waitUntil(() -> home.findViewById(R.id.rvMessageList) != null);
        return home;
    }

    /** The row at an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolls first, because view holders exist only for positions that are laid out; the wait
        // covers the layout pass that follows.
        list.scrollToPosition(position);
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void scrollToEnd(RecyclerView list) {
        // Reaching the last item is what loads the next page; on an empty adapter the position
        // would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    static void message(int from, int to, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("sender", from);
        m.addProperty("receiver", to);
        m.addProperty("content", content);
        m.addProperty("read", false);
        // Goes straight into the server's data, bypassing the app, so the inbox sees it on its
        // next load.
        Host.server().add("messages", m);
    }

    @Test
    public void listsConversationsInPages() {
        // Each copied user sends one message to user 1.
        for (int id : SocialSearchTest.addCopies("users", 5, 21, "firstname", "Fan"))
            message(id, 1, "Hello from " + id);
        Activity home = inbox();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvMessageList);
        // The first load shows 20 conversations; the rest need the scroll below.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Fan 20", text(list, 0, R.id.tvUsername));
        scrollToEnd(list);
        // 21 new fans, then maya and sara on the second page.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        // Positions 0 to 20 hold the 21 new fans, so position 21 is sara's conversation, showing
        // her last message.
        assertEquals("Sara", text(list, 21, R.id.tvUsername));
        assertEquals("Will you play in Milano soon?", text(list, 21, R.id.tvContent));
        assertEquals("Maya", text(list, 22, R.id.tvUsername));
    }

    static RecyclerView messages(Activity act) {
        RecyclerView list = (RecyclerView) act.findViewById(R.id.rvMessageList);
        // Waits only for the first load; callers then assert exact counts.
        Host.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void readsAndSendsMessagesFromAConversationAndFromAProfile() {
        Activity home = inbox();
        RecyclerView groups = (RecyclerView) home.findViewById(R.id.rvMessageList);
        // Two conversations are already on the server, with sara's first.
        Host.waitUntil(() -> groups.getAdapter().getItemCount() == 2);
        // The click goes to vContainer inside the row, not to the row view itself.
        row(groups, 0).findViewById(R.id.vContainer).performClick();
        // Host.next takes the activity started from home, which must be a MessageListActivity.
        Activity chat = Host.next(home, MessageListActivity.class);
        RecyclerView list = messages(chat);
        // Both directions, newest at the bottom (position 0 of the reversed list).
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Will you play in Milano soon?", text(list, 0, R.id.tvContent));
        assertEquals("Thank you Sara!", text(list, 1, R.id.tvContent));
        // The subtitle is filled in after the other user's data arrives, so the test waits for it.
        Host.waitUntil(() -> ((TextView) chat.findViewById(R.id.tvSubtitleHeader)).getText().toString().endsWith("from Milano"));

        EditText box = (EditText) chat.findViewById(R.id.etMessage);
        box.setText("   ");
        // Three spaces count as empty, so send stays disabled.
        assertFalse(chat.findViewById(R.id.btnSend).isEnabled());
        // The surrounding spaces are stripped before the message is shown, as the assertion below
        // checks.
        box.setText(" Yes, in June! ");
        chat.findViewById(R.id.btnSend).performClick();
        // The count goes from 3 to 4 once the message is back from the server, and the new message
        // sits at position 0, the bottom.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Yes, in June!", text(list, 0, R.id.tvContent));
        assertEquals("", box.getText().toString());

        // From maya's profile.
        Intent profile = new Intent(home, UserActivity.class).putExtra("id_user", 3);
        Activity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        // Clicks again on every poll, because performClick returns true only once a listener is
        // set; the loop ends when a start is queued, and peek leaves it there for Host.next.
        Host.waitUntil(() -> user.findViewById(R.id.btnSendMessage).performClick() && shadowOf(user).peekNextStartedActivity() != null);
        RecyclerView withMaya = messages(Host.next(user, MessageListActivity.class));
        assertEquals("Want to collaborate on a track?", text(withMaya, 0, R.id.tvContent));
    }

    static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the row, from 10 px inside its right edge to 10 px from its
        // left; a row not yet laid out has width 0.
        float y = row.getHeight() / 2f, from = row.getWidth() - 10f, to = 10f;
        // All four events share downTime t, and the 50 ms steps put the moves in time order.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void swipingARowDeletesTheConversation() {
        Activity home = inbox();
        RecyclerView groups = (RecyclerView) home.findViewById(R.id.rvMessageList);
        Host.waitUntil(() -> groups.getAdapter().getItemCount() == 2);
        // text() below calls row() again for the same position and gets the same laid-out row.
        View row = row(groups, 0);
        assertEquals("Sara", text(groups, 0, R.id.tvUsername));
        View delete = row.findViewById(R.id.vDeleteWrapper);
        // Hidden before the gesture; seeing it visible afterwards shows the swipe was recognised.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        swipeLeft(row);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Host.waitUntil(() -> groups.getAdapter().getItemCount() == 1);

        // Gone on the server too: a new inbox lists maya alone.
        RecyclerView again = (RecyclerView) inbox().findViewById(R.id.rvMessageList);
        Host.waitUntil(() -> again.getAdapter().getItemCount() == 1);
        assertEquals("Maya", text(again, 0, R.id.tvUsername));
    }

    static int background(View row) {
        // Assumes a plain color background; any other drawable throws ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsNotificationsInPagesAndOpensEachKind() {
        // 21 follow notifications are added on top of those already on the server.
        SocialSearchTest.addCopies("notifications", 1, 21, "content", "Someone started following you");
        Activity home = inbox();
        ((CustomViewPager) home.findViewById(R.id.vpViewPager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvNotificationListList);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(list);
        // 20 on the first page, then 28: the 21 copies plus the seven older entries the kinds
        // table checks.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 28);
        assertTrue(text(list, 0, R.id.tvContent).startsWith("Sara sent you a message"));

        // Newest first: message, clap, comment, gift, leaderboard, competition, follow.
        Object[][] kinds = {
                {MessageListActivity.class, "Linked", 4}, {ClapListActivity.class, "id_video", 1},
                {CommentActivity.class, "id_video", 1}, {UserActivity.class, "id_user", 4},
                {LeaderboardAllActivity.class, LeaderboardAllActivity.INTENT_EXTRA_TAG, LeaderboardAllActivity.LeaderBoardType.WEEKLY},
                {ChallengeActivity.class, "com.telnevio.echo.challenge", 1}, {UserActivity.class, "id_user", 4}};
        // The unread color from resources, compared with the first row's ColorDrawable.
        int unread = home.getResources().getColor(R.color.message_group_not_read_bg);
        assertEquals(unread, background(row(list, 0)));
        // Each kinds entry holds the expected activity, the extra key and its value; the loop
        // opens the first seven rows, newest first.
        for (int i = 0; i < kinds.length; i++) {
            row(list, i).performClick();
            // Pops the started intent, so each iteration sees only the one its own click caused.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) kinds[i][0]).getName(), opened.getComponent().getClassName());
            Object extra = opened.getExtras().get((String) kinds[i][1]);
            // Parcelable models are reduced to their ids so they can be compared with the Integer
            // values in kinds.
            if (extra instanceof ShortUser) extra = ((ShortUser) extra).getId();
            if (extra instanceof com.telnevio.echo.models.Challenge) extra = ((com.telnevio.echo.models.Challenge) extra).getId();
            assertEquals(kinds[i][2], extra);
        }

        // The unread ones opened are read on the next load.
        RecyclerView again = (RecyclerView) inbox().findViewById(R.id.rvNotificationListList);
        Host.waitUntil(() -> again.getAdapter().getItemCount() > 0);
        // A fresh inbox reloads the list, and the first row, opened above, no longer has the
        // unread color.
        assertTrue(background(row(again, 0)) != unread);
    }
}
