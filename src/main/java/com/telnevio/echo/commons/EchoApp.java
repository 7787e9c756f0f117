/*
 * Gathers static helpers and process-wide state for the app. The helpers cover dp/pixel
 * conversion, colour and drawable lookup by API level, a modal error dialog, bitmap rounding and
 * scaling, and EXIF-aware decoding. The signed-in session lives in static fields such as
 * currentUser, accessToken, followed and competition. loadDataFromSharedPreferences fills them
 * from Gson JSON kept in a private preferences file named by the app_version string. removeUser
 * nulls them and deletes those entries, after which isLoggedUser reports false. The url_ fields
 * are endpoint templates built once from urlBase, with |name| placeholder tokens.
 */
package com.telnevio.echo.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.models.AccessToken;
import com.telnevio.echo.models.AdvanceSearchObject;
import com.telnevio.echo.models.CompetitionId;
import com.telnevio.echo.models.Config;
import com.telnevio.echo.models.FBUser;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Video;

public class EchoApp {

    public static int inboxCount = 0;
    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel for non-negative input; e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int getPixelFromDp(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) ((dp * metrics.density) + 0.5f);
    }

    /**
     * densityDpi / 160 is the scale relative to the 160 dpi baseline, so 90 px on a 480 dpi screen
     * gives 90 / 3 = 30 dp; the result stays a float with no rounding.
     */
    public static float getDPFromPixel(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static boolean isValidEmail(String email) {
        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+");
    }

    /**
     * True only when currentUser, its token object and that token's string are all present and the
     * string is non-empty; currentUser is null after removeUser or after a restore with no stored
     * user.
     */
    public static boolean isLoggedUser () {
        if (currentUser != null && currentUser.getAccess_token() != null) {
            if (currentUser.getAccess_token().getAccess_token().length() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * ContextCompat is used from API 23 on and the Resources call below that, so callers need no
     * version check of their own.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Same split as getColor, but the threshold here is API 21.
     */
    public static final Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Shows a modal error dialog with the errorTitle string, the launcher icon and the given
     * message. Because it is not cancelable, back presses and outside taps leave it open. The
     * continue button's empty listener still closes it, since AlertDialog buttons dismiss by
     * default. The context must be able to host a dialog.
     */
    public static void showAlertError (Context context, String content) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.errorTitle));

        // set dialog icon
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

        // set dialog message
        alertDialogBuilder
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_continue,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });


        // show it
        alertDialogBuilder.show();
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with bitmap clipped to a rounded rectangle
     * and a coloured border stroked on it; the source is left as is. cornerDips and borderDips are
     * turned into pixels with the current display metrics, truncated toward zero.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips, int borderDips,
                                                Context context) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int borderSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                borderDips,
                context.getResources().getDisplayMetrics());
        int cornerSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                cornerDips,
                context.getResources().getDisplayMetrics());
        // draw rect with your properties

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);

        // The opaque white rounded rectangle acts as a mask. With SRC_IN set next, the source
        // bitmap is kept only where this mask has alpha, so the corners outside it stay
        // transparent. The mask must be drawn before the mode is set.
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Draw border
        paint.setColor(color);
        // The same Paint is reused, so it still carries SRC_IN and the stroke lands only on pixels
        // already opaque inside the rounded shape. A stroke is centred on its path, so only the
        // inner half of borderSizePx shows.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSizePx);

        canvas.drawRoundRect(rectF, cornerSizePx , cornerSizePx , paint);
        return output;
    }

    /**
     * Builds a square whose side is the shorter source side plus borderWidthHalf, fills it with
     * color, draws the source and strokes a circle in the same colour. The result is wrapped in a
     * RoundedBitmapDrawable. E.g. a 100 x 80 source with borderWidthHalf 4 gives an 84 x 84 canvas
     * with the source drawn at offset (-16, 4), so its left 16 columns fall outside the canvas.
     */
    public static RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Context context,
                                                                              Bitmap bitmap,
                                                                              int borderWidthHalf, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.min(width, height) / 2;
        int newWidth = Math.min(width, height) + borderWidthHalf;

        Bitmap bitmapRounded = Bitmap.createBitmap(newWidth, newWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRounded);

        // Draw background color
        canvas.drawColor(color);

        // Draw the bitmap in the circle
        canvas.drawBitmap(bitmap, newWidth - width, newWidth - height, null);

        // Draw stroke circle
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        // The stroke is twice borderWidthHalf wide and centred on a circle of radius newWidth / 2
        // around the canvas centre, so at the edges only its inner half lands inside the square;
        // for the 84 px example that is a 4 px band.
        border.setStrokeWidth(borderWidthHalf * 2);
        border.setColor(color);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2,
                newWidth / 2, border);

        RoundedBitmapDrawable roundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(),
                        bitmapRounded);
        // The radius comes from the source's shorter side, not from the enlarged canvas, so the
        // example above gets radius 40 on an 84 px square.
        roundedBitmapDrawable.setCornerRadius(radius);
        roundedBitmapDrawable.setAntiAlias(true);

        return roundedBitmapDrawable;
    }

    /**
     * Only bitmaps wider than 800 px are scaled, to exactly 800 wide with filtering and the height
     * found by integer arithmetic; narrower ones are returned as the same object. E.g. 1600 x 1200
     * becomes 800 x 600, and Math.max keeps a flat 10000 x 5 image at height 1 instead of 0.
     */
    public static Bitmap getBitmap(Bitmap bitmap) {
        // Scale down to a width of 800 px, keeping the aspect ratio
        if (bitmap.getWidth() > 800)
            bitmap = Bitmap.createScaledBitmap(bitmap, 800,
                    Math.max(1, bitmap.getHeight() * 800 / bitmap.getWidth()), true);
        return bitmap;
    }

    /**
     * Decodes in two passes, first reading only the bounds to choose a subsampling factor, then
     * decoding the pixels, and finally rotates the result to match its EXIF orientation. Returns
     * null for a null path or when any step throws. BitmapFactory also returns null for a file it
     * cannot decode.
     */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            Bitmap bm = null;
            int IMAGE_MAX_SIZE1 = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale1 = 0;
            // Counts how many times both sides can be halved while each half stays at least 70 px.
            // E.g. 400 x 300: 200 x 150 and 100 x 75 pass, 50 x 37 fails, so scale1 is 2. Any
            // image under 140 px on a side, or one whose bounds could not be read, leaves 0.
            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE1
                        || height_tmp / 2 < IMAGE_MAX_SIZE1) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale1++;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory treats a sample size below 1 as 1, so small images decode at full
            // size; the 400 x 300 example decodes with sample size 2, about 200 x 150.
            o2.inSampleSize = scale1;
            String filePath = path;
            bm = BitmapFactory.decodeFile(filePath, o2);
            // The orientation tag is read from the file and defaults to normal when absent; an
            // IOException from reading it is caught below and the method returns null.
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Log.e("ExifInteface .........", "rotation =" + rotation);
            Log.e("orientation", "" + rotation);
            Matrix m2 = new Matrix();
            // 3, 6 and 8 are the EXIF orientation values for 180, 90 and 270 degree rotation. Each
            // builds a new filtered bitmap rotated by that amount. Other values, mirrored ones
            // included, return the decoded bitmap unrotated.
            if (rotation == 3) {
                m2.postRotate(180);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), m2, true);

            } else if (rotation == 6) {
                m2.postRotate(90);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), m2, true);

            } else if (rotation == 8) {
                m2.postRotate(270);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), m2, true);

            }

            return bm;
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Linear scan of the joined competition ids held for the session; false when the array is
     * null, as after removeUser or when none were restored.
     */
    public static boolean isCurrentUserInCompetition (int competitionId) {
        if (EchoApp.competition == null) {
            return false;
        }

        for (CompetitionId joined : EchoApp.competition) {
            if (joined.getId() == competitionId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares fully qualified class names with the services ActivityManager reports; on recent
     * Android versions getRunningServices lists only the caller's own services. A null manager
     * gives false.
     */
    public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final int PERMISSIONS_REQUEST_CAMERA = 0;
    /**
     * Starts as an empty User, so before any restore isLoggedUser depends on that object's token;
     * loadDataFromSharedPreferences and removeUser can replace it with null.
     */
    public static User currentUser = new User();
    public static Video currentVideo = new Video();
    public static Video currentVideoViewer = new Video();
    public static AdvanceSearchObject advanceSearchObject;
    public static Followed[] followed;
    public static CompetitionId[] competition;
    public static Config configObject = new Config();
    public static FBUser fbUser = new FBUser();
    public static AccessToken accessToken = new AccessToken();
    public static String pathData;
    public static AccessToken accessTokenCredentials = new AccessToken();
    public static final String APP_JSON = "application/json; charset=utf-8";

    /**
     * Read once from the echo.url_base system property, falling back to the default given here.
     */
    public static String urlBase = System.getProperty("echo.url_base", "https://api.streamhub.example/api/v2");

    /**
     * Each url_ field is concatenated from urlBase during class initialisation, so assigning
     * urlBase later leaves them unchanged. Segments such as |user_id|, |limit| and |offset| are
     * literal tokens. Templates ending in offset=, ?s=, ?c= or code= carry no token for their last
     * value.
     */
    public static String url_login = urlBase + "/oauth/v2/token";
    public static String url_credentials = urlBase + "/oauth/v2/token";
    public static String url_fblogin = urlBase + "/oauth/v2/token/facebook";
    public static String url_settings = urlBase + "/settings";
    public static String url_configs = urlBase + "/configs";
    public static String url_register = urlBase + "/users";
    public static String url_user_id = urlBase + "/users";
    public static String url_forget_password = urlBase + "/passwords";
    public static String url_feed = urlBase + "/users/|user_id|/feed?limit=|limit|&offset=|offset|";
    public static String url_explore = urlBase + "/explore";

    public static String url_inbox_message_groups = urlBase + "/users/|user_id|/messageheader?limit=|limit|&offset=|offset|";
    public static String url_inbox_messages = urlBase + "/senders/|sender_id|/receivers/|receiver_id|/messages?limit=|limit|&offset=|offset|";
    public static String url_delete_inbox_message_group = urlBase + "/owners/|owner_id|/linkeds/|linked_id|/messageheader";
    public static String url_send_message = urlBase + "/senders/|sender_id|/receivers/|receiver_id|/messages";
    public static String url_inbox_notifications =  urlBase + "/users/|user_id|/notification?limit=|limit|&offset=|offset|";
    public static String url_set_notification_as_read = urlBase + "/notifications/|notification_id|";
    public static String url_get_count_unread_inbox = urlBase + "/users/|user_id|/notification/unread/count";

    public static String url_reset_password = urlBase + "/users/|id_user|/password";
    public static String url_video = urlBase + "/videos/";
    public static String url_leaderboard = urlBase + "/leaderboard";
    public static String url_leaderboard_interval = urlBase + "/leaderboard?interval=|interval|&limit=|limit|&offset=|offset|";

    public static String url_leaderboard_contributors = urlBase + "/contributor";
    public static String url_leaderboard_contributors_interval = urlBase + "/contributor?interval=|interval|&limit=|limit|&offset=|offset|";
    public static String url_user_favourites = urlBase + "/users/|user_id|/videos/favourites?limit=|limit|&offset=|offset|";
    public static String url_user_videos = urlBase + "/users/|user_id|/videos?limit=|limit|&offset=|offset|";
    public static String url_featured = urlBase + "/videos?featured=1&limit=|limit|&offset=|offset|";
    public static String url_viewed = urlBase + "/videos?viewed=1&limit=|limit|&offset=|offset|";
    public static String url_new = urlBase + "/videos?last=1&limit=|limit|&offset=|offset|";
    public static String url_trending = urlBase + "/videos?clapped=1&limit=|limit|&offset=|offset|";
    public static String url_genre = urlBase + "/videos?genres[]=|genre_id|&limit=|limit|&offset=|offset|";
    public static String url_post_video = urlBase + "/videos";
    public static String url_statistic_video = urlBase + "/videos/|id_video|/users/";
    public static String url_clap_video = urlBase + "/videos/|id_video|/users/";
    public static String url_share_video = urlBase + "/videos/|id_video|/users/";
    public static String url_favourite_video = urlBase + "/videos/|id_video|/users/";
    public static String url_report_video = urlBase + "/users/|id_user|/videos/|id_video|/report?code=";
    public static String url_video_comments = urlBase + "/videos/|id_video|/comments?limit=|limit|&offset=";
    public static String url_video_send_comments = urlBase + "/videos/|id_video|/users/|id_user|/comments";
    public static String url_get_profile = urlBase + "/users/";
    public static String url_delete_video = urlBase + "/videos/";
    public static String url_fans = urlBase + "/users/|id_user|/fans?limit=|limit|&offset=";
    public static String url_following = urlBase + "/users/|id_user|/following?limit=|limit|&offset=";
    public static String url_add_follow_user = urlBase + "/users/|id_user|/users/|id|/following";
    public static String url_update_password = urlBase + "/users/|id_user|/password";
    public static String url_faq = urlBase + "/faqs";
    public static String url_search = urlBase + "/search?s=";
    public static String url_advance_search = urlBase + "/advsearch?c=";
    public static String url_clap_user = urlBase + "/videos/|id_video|/claps";
    public static String url_get_challenges = urlBase + "/competitions?limit=|limit|&offset=|offset|";
    public static String url_get_challenge = urlBase + "/competitions/|competition_id|";
    public static String url_get_gift_list = urlBase + "/gifts";
    public static String url_get_challenge_video_list = urlBase + "/competitions/|competition_id|/subscribed?limit=|limit|&offset=|offset|";
    public static String url_send_gift = urlBase + "/senders/|sender_id|/receivers/|receiver_id|/gifts";
    public static String url_get_recharge_list = urlBase + "/coins";
    public static String url_trust_in_app_purchase = urlBase + "/users/|user_id|/charges";
    public static String url_get_income = urlBase + "/users/|user_id|/income";
    public static String url_get_income_instruction = urlBase + "/faqs/withdrawal";
    public static String url_get_withdrawal_list = urlBase + "/points";
    public static String url_post_withdrawal = urlBase + "/users/|user_id|/withdrawals";
    public static String url_get_coin_history = urlBase + "/users/|user_id|/charges?limit=|limit|&offset=|offset|";
    public static String url_get_point_history = urlBase + "/users/|user_id|/withdrawal?limit=|limit|&offset=|offset|";

    public static final int feedLimit = 20;
    public static final int searchLimit = 20;
    public static final int fanLimit = 20;
    public static final int commentLimit = 20;
    public static final int notificationsLimit = 20;
    public static final int messageGroupsLimit = 20;
    public static final int challengeVideosLimit = 20;
    public static final int transactionHistoryLimit = 20;

    public static String clientID = "YOUR_CLIENT_ID";
    public static String clientSecret = "YOUR_CLIENT_SECRET";
    public static String clientCredentialID = "YOUR_CLIENT_CREDENTIAL_ID";
    public static String clientCredentialSecret = "YOUR_CLIENT_CREDENTIAL_SECRET";

    public static Boolean isDeleteVideo = false;

    public static final String k1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwiE386k2z/GOqyF70DvArr9AXZ";
    public static final String k2 = "bE2cMTSH+nwNL8FV155CUMYJeEhVZz/1UfpMwihGBsHyTwwLiMjQkYUjjJ31nVkD0xGCWNj";
    public static final String k3 = "wjNKsNK0GA1lkV5B+q764lATZM14K10UjU28x906ok7gwi3tnSacLnd6hPrQ8ixExLRSKEyI/";
    public static final String k4 = "lJSuaLfzxFqhxi595qAdYhCipDWmDl76gAgHj4mGCYurnR2RrlYisrO9ExGUUuwXyxrDRHU8";
    public static final String k5 = "vNNjuF6PLH3MeMlWTnq7Jf3VOBN0i6NYKLXBajrA4UTKCD/k/7ryXOh77R8NUDjuD3tkCOm3xFHMSidnLoIhGM1gvAhuhfhw8K+wIDAQAB";
    public static final int maxVideoDuration = 360;
    public static final int minVideoDuration = 15;
    public static final String aws_s3_endpoint_code = "aws_s3_endpoint";
    public static final String aws_s3_bucket_code = "aws_s3_bucket";
    public static final String aws_s3_key_code = "aws_s3_key";
    public static final String aws_s3_secret_code = "aws_s3_secret";

    /**
     * Nulls the in-memory user, follow and competition lists, config and both tokens. It then
     * removes the user, config, access_token, followed and registration_step entries from the same
     * preferences file that loadDataFromSharedPreferences reads. apply() updates the in-memory
     * preferences at once and writes to disk in the background. Code running afterwards sees these
     * fields as null, configObject included.
     */
    public static void removeUser(Context context) {
        EchoApp.currentUser = null;
        EchoApp.followed = null;
        EchoApp.competition = null;
        EchoApp.configObject = null;
        EchoApp.accessToken = null;
        EchoApp.accessTokenCredentials = null;

        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();

        ed.remove("user");
        ed.remove("config");
        ed.remove("access_token");
        ed.remove("followed");
        ed.remove("registration_step");

        ed.apply();
    }

    /**
     * Parses each stored JSON string with Gson; a missing entry yields null, and malformed JSON
     * throws JsonSyntaxException out of this method. The token and registration step are attached
     * to the user only when both user and token were restored. Every target field is overwritten,
     * even with null, so this replaces any earlier in-memory session.
     */
    public static void loadDataFromSharedPreferences (Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_version), Context.MODE_PRIVATE);

        String gsonUser = sharedPref.getString("user", "");
        User restoreUser = new Gson().fromJson(gsonUser, User.class);

        String gsonToken = sharedPref.getString("access_token", "");
        AccessToken token = new Gson().fromJson(gsonToken, AccessToken.class);

        Followed[] restoreFollow = new Gson().fromJson(sharedPref.getString("followed", null), Followed[].class);

        CompetitionId[] restoreCompetition = new Gson().fromJson(sharedPref.getString("competition", null), CompetitionId[].class);

        String registration_step = sharedPref.getString("registration_step", "");

        if (token != null && restoreUser != null) {
            restoreUser.setAccess_token(token);
            restoreUser.setRegistration_step(registration_step);
        }
        EchoApp.currentUser = restoreUser;
        EchoApp.accessToken = token;
        EchoApp.followed = restoreFollow;
        EchoApp.competition = restoreCompetition;
    }
}
