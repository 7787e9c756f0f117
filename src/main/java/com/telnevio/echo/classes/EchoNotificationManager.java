/*
 * Turns notification type strings into navigation intents and display flags. Each string is
 * matched exactly against one of two enums, and unmatched or null input falls back to NONE.
 * getIntentByType uses the go-to code to pick a target activity and put the id into its extras.
 * isCircularImage and isVisible use the entity code to decide how the notification is shown. All
 * methods are static and keep no state, so they can be called in any order.
 */
package com.telnevio.echo.classes;

import android.content.Context;
import android.content.Intent;

import com.telnevio.echo.ChallengeActivity;
import com.telnevio.echo.ClapListActivity;
import com.telnevio.echo.CommentActivity;
import com.telnevio.echo.LeaderboardAllActivity;
import com.telnevio.echo.MessageListActivity;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.models.ShortUser;

public class EchoNotificationManager {

    /**
     * Go-to codes carried by a notification. Each pairs the exact string matched against the
     * incoming type with an int that getIntentByType compares to tell the cases apart; NONE is the
     * fallback for unknown strings and produces no intent.
     */
    protected enum NotificationGoToType {
        NONE(""     , -1),
        PROFILE_DETAIL("profile_detail"          , 0),
        COMPETITION_DETAIL("competition_detail"  , 1),
        VIDEO_CLAP_LIST("video_clap_list"        , 2),
        VIDEO_COMMENT_LIST("video_comment_list"  , 3),
        LEADERBOARD_DAILY("leaderboard_daily"    , 4),
        LEADERBOARD_WEEKLY("leaderboard_weekly"  , 5),
        LEADERBOARD_TOTAL("leaderboard_total"    , 6),
        MESSAGE_DETAIL("message_detail"          , 7),
        DONATOR_DAILY("topdonor_daily"           , 8),
        DONATOR_WEEKLY("topdonor_weekly"         , 9),
        DONATOR_TOTAL("topdonor_total"           , 10);

        private String stringValue;
        private int intValue;

        NotificationGoToType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Entity codes carried by a notification. Only USER and MESSAGE change the result of the two
     * display checks below; COMPETITION and VIDEO behave like NONE there.
     */
    private enum NotificationEntityType {
        NONE("", -1),
        USER("user", 0),
        COMPETITION("competition", 1),
        VIDEO("video", 2),
        MESSAGE("message", 2);

        private String stringValue;
        private int intValue;

        NotificationEntityType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Matches exactly and case-sensitively. Because equals is called on the constants' strings, a
     * null type is simply no match and yields NONE. Example: "video" gives VIDEO, while "Video"
     * gives NONE.
     */
    private static NotificationEntityType getNotificationEntityTypeByString(String type) {
        if(NotificationEntityType.USER.getStringValue().equals(type)) {
            return NotificationEntityType.USER;
        } else if(NotificationEntityType.COMPETITION.getStringValue().equals(type)) {
            return NotificationEntityType.COMPETITION;
        } else if(NotificationEntityType.VIDEO.getStringValue().equals(type)) {
            return NotificationEntityType.VIDEO;
        } else if(NotificationEntityType.MESSAGE.getStringValue().equals(type)) {
            return NotificationEntityType.MESSAGE;
        } else {
            return NotificationEntityType.NONE;
        }
    }

    /**
     * Same exact-match chain for go-to codes. A new constant has to be added here as well, or its
     * string will map to NONE; null, unknown and empty strings all return NONE.
     */
    private static NotificationGoToType getNotificationGoToByString(String type) {
        if(NotificationGoToType.PROFILE_DETAIL.getStringValue().equals(type)) {
            return NotificationGoToType.PROFILE_DETAIL;
        } else if (NotificationGoToType.COMPETITION_DETAIL.getStringValue().equals(type)) {
            return NotificationGoToType.COMPETITION_DETAIL;
        } else if (NotificationGoToType.VIDEO_CLAP_LIST.getStringValue().equals(type)) {
            return NotificationGoToType.VIDEO_CLAP_LIST;
        } else if (NotificationGoToType.VIDEO_COMMENT_LIST.getStringValue().equals(type)) {
            return NotificationGoToType.VIDEO_COMMENT_LIST;
        } else if (NotificationGoToType.LEADERBOARD_DAILY.getStringValue().equals(type)) {
            return NotificationGoToType.LEADERBOARD_DAILY;
        } else if (NotificationGoToType.LEADERBOARD_WEEKLY.getStringValue().equals(type)) {
            return NotificationGoToType.LEADERBOARD_WEEKLY;
        } else if (NotificationGoToType.LEADERBOARD_TOTAL.getStringValue().equals(type)) {
            return NotificationGoToType.LEADERBOARD_TOTAL;
        } else if (NotificationGoToType.MESSAGE_DETAIL.getStringValue().equals(type)) {
            return NotificationGoToType.MESSAGE_DETAIL;
        } else if (NotificationGoToType.DONATOR_DAILY.getStringValue().equals(type)) {
            return NotificationGoToType.DONATOR_DAILY;
        } else if (NotificationGoToType.DONATOR_WEEKLY.getStringValue().equals(type)) {
            return NotificationGoToType.DONATOR_WEEKLY;
        } else if (NotificationGoToType.DONATOR_TOTAL.getStringValue().equals(type)) {
            return NotificationGoToType.DONATOR_TOTAL;
        } else {
            return NotificationGoToType.NONE;
        }
    }

    /**
     * The id stands for a user in the profile and message cases, a video in the clap and comment
     * cases and a competition in the challenge case; the leaderboard and donor cases ignore it.
     * Returns null for NONE, so callers must check the result before starting an activity.
     */
    public static Intent getIntentByType(Context context, String type, int id) {
        NotificationGoToType goToType = getNotificationGoToByString(type);
        // Stays null when no branch matches, which is the only way this method returns null.
        Intent intent = null;
        if (goToType.getValue() == NotificationGoToType.PROFILE_DETAIL.getValue()) {
            intent = new Intent(context, UserActivity.class);
            intent.putExtra("id_user", id);
        } else if (goToType.getValue() == NotificationGoToType.VIDEO_CLAP_LIST.getValue()) {
            intent = new Intent(context, ClapListActivity.class);
            intent.putExtra("id_video", id);
        } else if (goToType.getValue() == NotificationGoToType.VIDEO_COMMENT_LIST.getValue()) {
            intent = new Intent(context, CommentActivity.class);
            intent.putExtra("id_video", id);
        } else if (goToType.getValue() == NotificationGoToType.LEADERBOARD_DAILY.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            // Extra keys are plain strings, so the receiving activity has to read them under
            // exactly these names.
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.DAILY);
        } else if (goToType.getValue() == NotificationGoToType.LEADERBOARD_WEEKLY.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.WEEKLY);
        } else if (goToType.getValue() == NotificationGoToType.LEADERBOARD_TOTAL.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.TOTAL);
        } else if (goToType.getValue() == NotificationGoToType.MESSAGE_DETAIL.getValue()) {
            intent = new Intent(context, MessageListActivity.class);
            // Message and challenge targets are passed as model objects built from the id alone,
            // not as a bare int.
            intent.putExtra("Linked", new ShortUser(id));
        } else if (goToType.getValue() == NotificationGoToType.COMPETITION_DETAIL.getValue()) {
            intent = new Intent(context, ChallengeActivity.class);
            intent.putExtra("com.telnevio.echo.challenge", new Challenge(id));
        } else if (goToType.getValue() == NotificationGoToType.DONATOR_DAILY.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.DAILY);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.isDonator", true);
        } else if (goToType.getValue() == NotificationGoToType.DONATOR_WEEKLY.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.WEEKLY);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.isDonator", true);
        } else if (goToType.getValue() == NotificationGoToType.DONATOR_TOTAL.getValue()) {
            intent = new Intent(context, LeaderboardAllActivity.class);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.type", LeaderboardAllActivity.LeaderBoardType.TOTAL);
            intent.putExtra("com.telnevio.echo.LeaderboardAllActivity.isDonator", true);
        }

        return intent;
    }

    /**
     * True only for user entities; unknown or null strings resolve to NONE and give false.
     */
    public static boolean isCircularImage(String type) {
        NotificationEntityType entityType = getNotificationEntityTypeByString(type);
        return (entityType == NotificationEntityType.USER);
    }

    /**
     * False only for message entities; everything else, including null or unknown strings, counts
     * as visible.
     */
    public static boolean isVisible(String type) {
        NotificationEntityType entityType = getNotificationEntityTypeByString(type);
        return (entityType != NotificationEntityType.MESSAGE);
    }

}
