/*
 * Robolectric tests for the settings screen, the screens its rows open, the web pages and the
 * message dialog. Each test signs in through Host, builds SettingActivity, taps a row, waits for
 * the child screen to finish, and then pauses and resumes the settings controller so it shows the
 * saved values. Results are checked twice: once against the fake server's stored user, through
 * server() or Host.server().user, and once against the text on screen. openSettings must run
 * before open and back, because both use the controller and settings fields it sets.
 */
package com.telnevio.echo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telnevio.echo.commons.EchoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static com.telnevio.echo.AuthLoginTest.alert;
import static com.telnevio.echo.AuthLoginTest.type;
import static com.telnevio.echo.AuthSignUpTest.ids;
import static com.telnevio.echo.AuthSignUpTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 11: web pages, the settings screen and what it opens, the message dialog. */
@RunWith(RobolectricTestRunner.class)
public class AuthSettingsTest {

    /**
     * Kept so back(), the toggle test and the avatar test can pause, resume or recreate the same
     * settings screen instead of building a new one.
     */
    ActivityController<SettingActivity> controller;
    SettingActivity settings;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // see AuthLoginTest
        Host.server();
    }

    void openSettings(String username, String password) {
        // Signing in first means SettingActivity finds a current user when setup() creates it.
        Host.signIn(username, password);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    /** Taps a settings row, waits for the screen it opens and creates it. */
    <T extends Activity> T open(int row, Class<T> cls) {
        // The row's click starts the child screen; Host.next waits for that start and returns the
        // created activity.
        settings.findViewById(row).performClick();
        return Host.next(settings, cls);
    }

    /** Waits until the screen closes, then shows the settings again. */
    void back(Activity child) {
        // Child screens close themselves after the server answers, so isFinishing marks that the
        // save is done; pause and resume then make the settings rows show the saved user, which
        // the assertions after back() read.
        Host.waitUntil(child::isFinishing);
        controller.pause().resume();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads one field of the fake server's stored user with the given id, to check what a screen
     * really saved.
     */
    static String server(int id, String key) {
        return Host.server().user(id).get(key).getAsString();
    }

    @Test
    public void showsTheUserAndSavesGenresInstrumentsAndType() {
        openSettings("luca", "luca1234");
        assertEquals("Luca", text(settings, R.id.tvUser));
        assertEquals("Milano", text(settings, R.id.tvCity));
        assertEquals("Artist", text(settings, R.id.user_type_content));
        assertEquals("Pop, Jazz", text(settings, R.id.user_genre_content));
        assertEquals("Vocals, Guitar", text(settings, R.id.user_talent_content));

        GenreActivity genres = open(R.id.settingsGenre, GenreActivity.class);
        // pick toggles the named items, so Pop is dropped and Rock added: the user's Pop, Jazz
        // becomes Jazz, Rock, which the server stores as ids 3,2.
        pick(genres, "Pop", "Rock");
        genres.findViewById(R.id.btnSend).performClick();
        back(genres);
        assertEquals("3,2", ids(Host.server().user(1), "genres"));
        assertEquals("Jazz, Rock", text(settings, R.id.user_genre_content));

        InstrumentActivity instruments = open(R.id.settingsTalent, InstrumentActivity.class);
        // Adding Piano to Vocals, Guitar leaves the server with instrument ids 1,2,3.
        pick(instruments, "Piano");
        instruments.findViewById(R.id.btnSend).performClick();
        back(instruments);
        assertEquals("1,2,3", ids(Host.server().user(1), "instruments"));

        UserTypeActivity userType = open(R.id.settingsUserType, UserTypeActivity.class);
        // Choosing band must also hide the instruments row; the last assertion checks this after
        // back() has refreshed the screen.
        userType.findViewById(R.id.rl_usertype_band).performClick();
        userType.findViewById(R.id.btnContinue).performClick();
        back(userType);
        assertEquals("band", Host.server().user(1).getAsJsonObject("artist_type").get("code").getAsString());
        assertEquals(View.GONE, settings.findViewById(R.id.settingsTalent).getVisibility());
    }

    @Test
    public void savesBioPasswordAndCity() {
        openSettings("sara", "sara1234");
        BioActivity bio = open(R.id.settingsBio, BioActivity.class);
        // The bio screen opens already filled with the user's current bio.
        assertEquals("I love live music.", text(bio, R.id.edBio));
        // The spaces are typed on purpose: both the server and the settings row must end up
        // holding the trimmed text.
        type(bio, R.id.edBio, "  Front row at every gig.  ");
        bio.findViewById(R.id.bio_btn_confirm).performClick();
        back(bio);
        assertEquals("Front row at every gig.", server(4, "bio"));
        assertEquals("Front row at every gig.", text(settings, R.id.user_bio_content));

        ProfilePasswordActivity password = open(R.id.settingsPassword, ProfilePasswordActivity.class);
        type(password, R.id.edOldPassword, "sara1234");
        type(password, R.id.edPassword, "sara5678");
        type(password, R.id.edConfirmPassword, "sara8765");
        password.findViewById(R.id.btnConfirm).performClick();
        // With a mismatched confirmation the screen shows the alert and stays open, so the same
        // screen is reused for the corrected try.
        assertEquals(password.getString(R.string.alert_no_password_equal), alert());
        type(password, R.id.edConfirmPassword, "sara5678");
        password.findViewById(R.id.btnConfirm).performClick();
        back(password); // closes only on the server's 200, given after it checked the old password

        // The "change" link beside the city (android:onClick="changeCity", no id).
        ((ViewGroup) settings.findViewById(R.id.tvCity).getParent()).getChildAt(1).performClick();
        // The city editor is ProfilePasswordActivity again, this time showing its city field.
        ProfilePasswordActivity city = Host.next(settings, ProfilePasswordActivity.class);
        assertEquals("Milano", text(city, R.id.edCity));
        type(city, R.id.edCity, "Verona");
        city.findViewById(R.id.btnConfirm).performClick();
        back(city);
        assertEquals("Verona", server(4, "city"));
        assertEquals("Verona", text(settings, R.id.tvCity));
    }

    @Test
    public void togglesSwitchOnAndOffAgain() {
        openSettings("sara", "sara1234");
        View collaboration = settings.findViewById(R.id.settingsCollaboration);
        View notification = settings.findViewById(R.id.settingsNotification);
        // Runs twice, once turning on and once turning off, so both directions reach the server
        // and survive a pause and resume. Notification starts switched on, so its expected value
        // is always the opposite of on.
        for (boolean on : new boolean[]{true, false}) {
            collaboration.performClick();
            // The app's current user changes only when the request has come back, so this wait
            // marks the end of the save.
            Host.waitUntil(() -> EchoApp.currentUser.getCollaboration() == on);
            assertEquals(on, Host.server().user(4).get("collaboration").getAsBoolean());
            notification.performClick();
            Host.waitUntil(() -> EchoApp.currentUser.getSend_notification() != on);
            assertEquals(!on, Host.server().user(4).get("send_notification").getAsBoolean());
            // Pause and resume redraw the toggles from the current user, proving the state was
            // kept and not only drawn by the click.
            controller.pause().resume();
            assertEquals(on, ((ToggleButton) collaboration).isChecked());
            assertEquals(!on, ((ToggleButton) notification).isChecked());
        }
    }

    @Test
    public void faqListsTheServersQuestions() {
        openSettings("sara", "sara1234");
        FaqActivity faq = open(R.id.settingsFaqs, FaqActivity.class);
        ListView list = faq.findViewById(R.id.listView);
        // Waits for the list to become visible with all three rows from the server.
        Host.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals("What is resonance?", text2(list.getChildAt(0), R.id.tvTitle));
        assertEquals("What are coins?", text2(list.getChildAt(2), R.id.tvTitle));
        assertTrue(text2(list.getChildAt(1), R.id.tvFaq).startsWith("Artists join an active challenge"));

        // Back on the screen before the list came: the reply leaves no wait dialog up.
        ActivityController<FaqActivity> again = Robolectric.buildActivity(FaqActivity.class).setup();
        // The pause and resume fall before the FAQ reply has arrived, which is the case the
        // comment above describes.
        again.pause().resume();
        Host.settle();
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.listView).getVisibility());
        assertFalse(waiting(again.get()));
    }

    /** Whether a wait dialog of this screen is still up. */
    static boolean waiting(Activity a) {
        // ShadowDialog lists dialogs from every screen, so each one has to be matched to this
        // activity below.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != a && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // Only a ProgressDialog that belongs to this activity and is still showing counts as
            // waiting.
            if (d instanceof ProgressDialog && c == a && d.isShowing()) return true;
        }
        return false;
    }

    static String text2(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewAvatarIsUploadedAndSaved() throws Exception {
        openSettings("sara", "sara1234");
        // Granting camera and storage permissions up front lets the camera option go ahead without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Host limits: Robolectric keeps the public Pictures folder outside the storage root that
        // FileProvider's external-path names, and FileProvider keeps the roots it read first
        // (another test's storage folder) in a static cache that is not reset between tests.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        settings.findViewById(R.id.imgUser).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // The overlay is shown while the picture-source box is open; the end of the test checks
        // that it is hidden again.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.overlay).getVisibility());
        box.findViewById(R.id.box_camera_btn_2).performClick();

        // The camera app writes its picture where the app asked, then answers OK.
        Intent capture = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is the FileProvider Uri the app wants the camera to write its picture to.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffee65ab);
        // The Uri path is the external_files root name followed by a path relative to external
        // storage, so removing that prefix gives the real file to write.
        File photo = new File(Environment.getExternalStorageDirectory(), out.getPath().replace("/external_files/", ""));
        try (OutputStream o = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The settings screen is recreated (a rotation, say) while the camera is open.
        controller = Host.recreate(controller);
        settings = controller.get();
        // The result goes to the recreated activity, so the photo target has to survive the
        // recreation for the upload to happen.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // Removing /api/v2 from the API base gives the server root; the upload is expected under
        // echo-media with user 4's name.
        String url = Host.server().urlBase().replace("/api/v2", "") + "/echo-media/4_image_profile.png";
        Host.waitUntil(() -> url.equals(server(4, "s3_image_url")));
        // Waiting for the server field alone is not enough: Host.settle lets the screen finish
        // handling the reply before the overlay is checked.
        Host.settle();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.overlay).getVisibility());
        byte[] written = java.nio.file.Files.readAllBytes(new File(EchoApp.currentUser.getPathProfileImage()).toPath());
        // The bytes the app saved locally must match what the server now serves at the avatar URL,
        // so the uploaded image is exactly the saved one.
        assertArrayEquals(written, read(new URL(url).openStream()));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read stops returning a positive count, which happens at
        // the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    @Test
    public void logOutGoesBackToThePrelogin() {
        openSettings("sara", "sara1234");
        settings.findViewById(R.id.btnLogOut).performClick();
        // Logout goes through the MainActivity splash before the prelogin screen, so both starts
        // are awaited in turn.
        MainActivity splash = Host.next(settings, MainActivity.class);
        Host.next(splash, PreloginActivity.class);
        assertFalse(EchoApp.isLoggedUser());
    }

    @Test
    public void webPagesComeFromTheConfigsOrTheExtra() {
        openSettings("sara", "sara1234");
        String pages = Host.server().urlBase().replace("/api/v2", "") + "/pages/";
        // The terms row opens WebActivity with a title and a page URL under the server's pages
        // path.
        WebActivity terms = open(R.id.settingsTerms, WebActivity.class);
        assertEquals("Terms of service", text(terms, R.id.tvtitleHeader));
        Host.waitUntil(() -> (pages + "terms").equals(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl()));

        // The privacy link of the sign-up form.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        WebView form = register.findViewById(R.id.register_webView);
        // Calls the WebViewClient directly, as though the sign-up form followed its policy link;
        // the app must answer by opening the privacy page.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "http://policy");
        WebActivity privacy = Host.next(register, WebActivity.class);
        assertEquals("Privacy policy", text(privacy, R.id.tvtitleHeader));
        Host.waitUntil(() -> (pages + "privacy").equals(shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl()));

        // A URL passed as URL_EXTRA_KEY is loaded exactly as given, fragment included, and no
        // title is set for it.
        Intent given = new Intent(settings, WebActivity.class).putExtra(WebActivity.URL_EXTRA_KEY, pages + "terms#fees");
        ActivityController<WebActivity> pc = Robolectric.buildActivity(WebActivity.class, given).setup();
        WebActivity page = pc.get();
        assertEquals("", text(page, R.id.tvtitleHeader));
        // Left and back before the page loaded: once it has, no wait dialog stays up.
        pc.pause().resume();
        WebView view = page.findViewById(R.id.webView);
        Host.waitUntil(() -> (pages + "terms#fees").equals(shadowOf(view).getLastLoadedUrl()));
        // Runs any delayed main-thread tasks before the page finish is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric does not finish page loads by itself, so onPageFinished is called by hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, pages + "terms#fees");
        assertFalse(waiting(page));
    }

    @Test
    public void dialogShowsTheMessageItIsGiven() {
        // The extra key is the one SendChallengeVideoService uses to pass the dialog message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("com.telnevio.echo.SendChallengeVideoService.intent_extra_dialog_message", "Your video was sent.");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals("Your video was sent.", text(dialog, R.id.tvMessage));
    }
}
