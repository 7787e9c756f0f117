/*
 * Robolectric tests that drive the sign-up flows through real activities. They cover the email
 * register form and its live checks, the btnFBRegister path that either lands home or passes
 * through ConfirmFbDataActivity, and the user type, genre and instrument steps that follow. Each
 * test starts after Host.reset(), moves between screens with Host.next and landsOn, and types with
 * AuthLoginTest's helpers. It then checks both the views and the record Host.server() holds
 * afterwards. The static helpers are package-visible so other test classes can reuse them.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.StandInAccounts;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static com.telnevio.echo.AuthLoginTest.alert;
import static com.telnevio.echo.AuthLoginTest.type;
import static com.telnevio.echo.AuthLoginTest.landsOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: register with email, log in with Facebook, the sign-up steps. */
@RunWith(RobolectricTestRunner.class)
public class AuthSignUpTest {

    @Before
    public void setUp() {
        // This is set in every @Before rather than once, because Robolectric resets shadow static
        // state between tests.
        ShadowChoreographer.setPaused(true); // see AuthLoginTest
        Host.reset();
    }

    /** The splash of a signed-out app, landing on the prelogin screen. */
    static PreloginActivity prelogin() {
        // setup() takes the splash through create, start and resume, and Host.next must then yield
        // a PreloginActivity. A stored signed-in user would send the splash elsewhere, so callers
        // reset first.
        return Host.next(Robolectric.buildActivity(MainActivity.class).setup().get(), PreloginActivity.class);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden. An id absent from the layout
     * makes findViewById return null and this throws instead of returning false.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the toggle buttons of a ButtonlistFragment by their names. */
    static void pick(Activity a, String... names) {
        // Each child of talent_ll is cast to a ViewGroup row whose children are cast to TextView,
        // so any other view type throws. Each name is matched against every button in every row. A
        // name on two buttons clicks both, a name with no button clicks nothing without failing,
        // and naming a button twice clicks it twice.
        ViewGroup rows = a.findViewById(R.id.talent_ll);
        for (String name : names)
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++)
                    if (((TextView) row.getChildAt(j)).getText().toString().equals(name))
                        row.getChildAt(j).performClick();
            }
    }

    /**
     * Joins the array under key into a comma list in array order. Object elements give their "id"
     * member and other elements give themselves. For example, [{id:2},{id:7}] yields "2,7".
     * Elements are appended through JsonElement.toString, so a string id would keep its quotes. An
     * absent key makes getAsJsonArray return null and forEach throw.
     */
    static String ids(JsonObject user, String key) {
        StringBuilder b = new StringBuilder();
        // The separator depends on the builder already holding text, so every element but the
        // first gets a leading comma, and an empty array yields "".
        user.getAsJsonArray(key).forEach(e -> b.append(b.length() > 0 ? "," : "")
                .append(e.isJsonObject() ? e.getAsJsonObject().get("id") : e));
        return b.toString();
    }

    @Test
    public void registerChecksNamesLiveThenSignsInAndAsksTheUserType() {
        PreloginActivity prelogin = prelogin();
        prelogin.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = Host.next(prelogin, RegisterActivity.class);

        type(register, R.id.register_username, "luca");
        type(register, R.id.register_email, "sara@echo.test");
        // The first username and email typed belong to existing accounts, so both inline error
        // views must appear. The wait polls because the errors do not show on the typing itself.
        Host.waitUntil(() -> shown(register, R.id.register_error_username) && shown(register, R.id.register_error_email));
        type(register, R.id.register_username, "lina");
        type(register, R.id.register_email, "lina@echo.test");
        type(register, R.id.register_password, "lina1234");
        // The confirmation differs from the password on purpose, so the first tap hits the
        // mismatch alert.
        type(register, R.id.register_confirm_password, "lina4321");
        type(register, R.id.register_city, "Pisa");
        // The button becomes enabled even with mismatched passwords, so equality is only checked
        // on the tap. The errors from the taken names must also be gone once free names are typed.
        Host.waitUntil(() -> register.findViewById(R.id.btnRegister).isEnabled());
        assertTrue(!shown(register, R.id.register_error_username) && !shown(register, R.id.register_error_email));

        register.findViewById(R.id.btnRegister).performClick();
        // The mismatch shows alert_no_password_equal and the screen stays. Retyping the
        // confirmation and tapping again moves on to UserTypeActivity.
        assertEquals(register.getString(R.string.alert_no_password_equal), alert());
        type(register, R.id.register_confirm_password, "lina1234");
        register.findViewById(R.id.btnRegister).performClick();
        Host.next(register, UserTypeActivity.class);

        // User 9 is the record this registration created. Username, email and city are already
        // stored even though sign-up stops at the user type screen.
        JsonObject lina = Host.server().user(9);
        assertEquals("lina", lina.get("username").getAsString());
        assertEquals("lina@echo.test", lina.get("email").getAsString());
        assertEquals("Pisa", lina.get("city").getAsString());
    }

    @Test
    public void facebookLogsInACompleteAccountAndConfirmsANewOne() {
        // This account has a name, an email and a city, so one tap reaches HomeActivity with no
        // confirmation form.
        StandInAccounts.register("100001", "fb-token-1", "Elena", "elena@echo.test", "Genova");
        PreloginActivity prelogin = prelogin();
        prelogin.findViewById(R.id.btnFBRegister).performClick();
        landsOn(prelogin, HomeActivity.class);

        // The reset makes the second half start from a signed-out app. Its account comes with no
        // email, which sends the user to the form.
        Host.reset();
        // The email permission declined: the form asks for it.
        StandInAccounts.register("200002", "fb-token-2", "Nora Blu", null, "Pisa");
        prelogin = prelogin();
        prelogin.findViewById(R.id.btnFBRegister).performClick();
        ConfirmFbDataActivity confirm = Host.next(prelogin, ConfirmFbDataActivity.class);
        // Robolectric gives the window no focus on its own, so focus is handed over by hand before
        // the prefilled fields are read. Name and city come from the account, and the email is
        // empty.
        confirm.onWindowFocusChanged(true);
        assertEquals("Nora Blu", ((TextView) confirm.findViewById(R.id.register_username)).getText().toString());
        assertEquals("", ((TextView) confirm.findViewById(R.id.register_email)).getText().toString());
        assertEquals("Pisa", ((TextView) confirm.findViewById(R.id.register_city)).getText().toString());

        // Focus as a device delivers it: lost while a dialog shows over the screen, then back.
        type(confirm, R.id.register_username, "Nora");
        // An address with no domain is enough to enable the button, but the tap then refuses it
        // with alert_no_email_invalid.
        type(confirm, R.id.register_email, "nora@");
        type(confirm, R.id.register_city, "Lucca");
        Host.waitUntil(() -> confirm.findViewById(R.id.btnRegister).isEnabled());
        confirm.findViewById(R.id.btnRegister).performClick();
        confirm.onWindowFocusChanged(false);
        assertEquals(confirm.getString(R.string.alert_no_email_invalid), alert());
        confirm.onWindowFocusChanged(true);
        assertEquals("Nora", ((TextView) confirm.findViewById(R.id.register_username)).getText().toString());
        assertEquals("nora@", ((TextView) confirm.findViewById(R.id.register_email)).getText().toString());

        type(confirm, R.id.register_email, "nora.blu@echo.test");
        Host.waitUntil(() -> confirm.findViewById(R.id.btnRegister).isEnabled());
        confirm.findViewById(R.id.btnRegister).performClick();
        confirm.onWindowFocusChanged(false);
        // The valid address moves on to UserTypeActivity. Fan plus producer, then one genre,
        // finish at HomeActivity.
        UserTypeActivity type = Host.next(confirm, UserTypeActivity.class);
        type.findViewById(R.id.usertype_fan).performClick();
        type.findViewById(R.id.user_type_rl_producer).performClick();
        type.findViewById(R.id.btnContinue).performClick();
        GenreActivity genres = Host.next(type, GenreActivity.class);
        pick(genres, "Rock");
        genres.findViewById(R.id.btnSend).performClick();
        landsOn(genres, HomeActivity.class);
        // The stored record keeps the edited values: what was typed in register_username lands in
        // firstname, with the typed email and city rather than the account's.
        JsonObject nora = Host.server().user(9);
        assertEquals("Nora", nora.get("firstname").getAsString());
        assertEquals("nora.blu@echo.test", nora.get("email").getAsString());
        assertEquals("Lucca", nora.get("city").getAsString());
    }

    @Test
    public void signUpStepsSaveAFanWithARole() {
        // A signed-in account that has not finished sign-up goes from the splash straight to
        // UserTypeActivity.
        Host.signIn("newbie", "newbie1234");
        UserTypeActivity type = Host.next(Robolectric.buildActivity(MainActivity.class).setup().get(), UserTypeActivity.class);

        type.findViewById(R.id.usertype_fan).performClick();
        type.findViewById(R.id.btnContinue).performClick();
        // Fan with no role chosen makes Continue start nothing. A fan must pick a role before
        // reaching genres.
        assertNull(shadowOf(type).getNextStartedActivity());
        type.findViewById(R.id.user_type_rl_producer).performClick();
        type.findViewById(R.id.btnContinue).performClick();
        GenreActivity genres = Host.next(type, GenreActivity.class);

        pick(genres, "Rock", "Folk");
        genres.findViewById(R.id.btnSend).performClick();
        landsOn(genres, HomeActivity.class);
        JsonObject newbie = Host.server().user(7);
        // A fan is saved as typology "spectator" with spectator_role "producer". The genres come
        // back as server ids, with Rock and Folk giving "2,7".
        assertEquals("spectator", newbie.getAsJsonObject("typology").get("code").getAsString());
        assertEquals("producer", newbie.getAsJsonObject("spectator_role").get("code").getAsString());
        assertEquals("2,7", ids(newbie, "genres"));
    }

    @Test
    public void signUpStepsSaveASoloistWithInstruments() {
        Host.signIn("newbie", "newbie1234");
        UserTypeActivity type = Host.next(Robolectric.buildActivity(MainActivity.class).setup().get(), UserTypeActivity.class);

        type.findViewById(R.id.usertype_artist).performClick();
        type.findViewById(R.id.rl_usertype_soloist).performClick();
        // The soloist path adds an InstrumentActivity step after genres, which the fan path above
        // skips, going home straight from genres.
        type.findViewById(R.id.btnContinue).performClick();
        GenreActivity genres = Host.next(type, GenreActivity.class);
        pick(genres, "Pop", "Jazz");
        genres.findViewById(R.id.btnSend).performClick();
        InstrumentActivity instruments = Host.next(genres, InstrumentActivity.class);
        pick(instruments, "Piano", "Drums");
        instruments.findViewById(R.id.btnSend).performClick();
        landsOn(instruments, HomeActivity.class);

        JsonObject newbie = Host.server().user(7);
        // An artist is saved with artist_type "soloist". Pop and Jazz read as "1,3", and Piano and
        // Drums read as "3,4".
        assertEquals("artist", newbie.getAsJsonObject("typology").get("code").getAsString());
        assertEquals("soloist", newbie.getAsJsonObject("artist_type").get("code").getAsString());
        assertEquals("1,3", ids(newbie, "genres"));
        assertEquals("3,4", ids(newbie, "instruments"));
    }
}
