/*
 * Drives the account screens end to end under Robolectric: each test starts the app with
 * AppTest.startApp, types into and clicks the visible fragment, then waits for the next screen or
 * alert with screen and alert. Members are set up either straight through RestService, with call
 * and newMember, or by storing credentials in Mclub before startApp so that the app logs in by
 * itself. The club server object from ClubTestRunner is asked for activation codes and stored
 * members, to check what a screen really sent. Because AppTest.resetAppState clears Mclub's
 * session state before each test, the tests rely only on members they create or ones the server
 * already knows.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.fragments.forgotpass.ForgotpassView;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.login.LoginView;
import com.melvonex.views.fragments.profile.ProfileView;
import com.melvonex.views.fragments.registration.RegistrationView;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public class AccountTest extends AppTest {

    /**
     * Expected text of the password-reset confirmation; alert matches it as a substring of the
     * dialog message, and two tests use it.
     */
    private static final String SENT = "Instrucțiunile pentru o parolă nouă au fost trimise la ion.popescu@example.md.";

    /** A RestService call made as a screen makes it; the answer's body. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<RestCallback<AsyncTaskResult>> request) {
        // The holder lets the anonymous callback hand its result out; it stays null until
        // postExecute runs, which waitFor lets happen by idling the main looper.
        AtomicReference<AsyncTaskResult> result = new AtomicReference<>();
        request.accept(new RestCallback<AsyncTaskResult>() {
            // preExecute and cancelExecute are ignored, so a cancelled request leaves the holder
            // empty and waitFor fails the test after thirty seconds.
            public void preExecute() { }
            public void postExecute(AsyncTaskResult r) { result.set(r); }
            public void cancelExecute() { }
        });
        // Any error in the answer fails the test here instead of yielding a null body.
        assertNull(waitFor(result::get).getError());
        // Unchecked cast: T is inferred from the caller's assignment, such as LoginAnswer in
        // newMember, so a body of another type throws ClassCastException there.
        return (T) result.get().getResult().getBody();
    }

    /** A new member Ana, password Parola1, activated or not; its user name. */
    static String newMember(boolean activated) {
        // The nanoTime suffix gives a fresh user name on every call, so runs against the same
        // server never hit the already-used refusal.
        String name = "acc" + System.nanoTime();
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", name);
        form.add("mail", name + "@example.md");
        form.add("pass1", "Parola1");
        form.add("pass2", "Parola1");
        form.add("first_name", "Ana");
        // The registration answer carries the new member's session, which activation needs below.
        LoginAnswer answer = call(c -> RestService.getInstance().doSendRegister(form, c));
        if (activated) {
            // Activation is sent within the new member's session, written as sessionName=sessid;
            // sessionId is cleared afterwards so the app starts logged out.
            Mclub.sessionId = answer.getSessionName() + "=" + answer.getSessid();
            MultiValueMap<String, String> code = new LinkedMultiValueMap<>();
            // The server object gives out the code it made for this user name.
            code.add("code", server.activationCode(name));
            call(c -> RestService.getInstance().doActivate(code, c));
            Mclub.sessionId = "";
        }
        return name;
    }

    private static LoginView login(MainActivity main) {
        // Only the logged-out group of the drawer panel leads to LoginView, so this helper needs a
        // logged-out app.
        main.findViewById(R.id.profileNotLoggedGrp).performClick();
        return screen(main, LoginView.class);
    }

    private static RegistrationView registration(MainActivity main, String name) {
        click(login(main), R.id.registerBtn);
        RegistrationView reg = screen(main, RegistrationView.class);
        // Typing starts only once the city field has an adapter, since the city tests below depend
        // on its suggestions.
        waitFor(() -> ((AutoCompleteTextView) find(reg, R.id.locationEdit)).getAdapter());
        type(reg, R.id.usernameEdit, name);
        type(reg, R.id.emailEdit, name + "@example.md");
        type(reg, R.id.passwdEdit, "Parola1");
        type(reg, R.id.passwdconfirmEdit, "Parola1");
        // Phone is 07 followed by the name's last seven characters: for reg123456789 that is
        // 073456789.
        type(reg, R.id.phonenumberEdit, "07" + name.substring(name.length() - 7));
        return reg;
    }

    private static ForgotpassView forgot(MainActivity main) {
        click(login(main), R.id.loginLblForgotPassClick);
        return screen(main, ForgotpassView.class);
    }

    private ActivationView activation(String name) {
        // Credentials are stored before startApp so the app logs this member in at start; for a
        // member not yet activated, the logged-in group then opens ActivationView.
        Mclub.storeUsernamePass(name, "Parola1");
        MainActivity main = startApp();
        main.findViewById(R.id.profileLoggedGrp).performClick();
        return screen(main, ActivationView.class);
    }

    /**
     * An overload that reads from the activity's view tree, beside AppTest's View and Fragment
     * versions.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loginFillsTheDrawerPanelRemembersTheMemberAndGoesHome() {
        MainActivity main = startApp();
        LoginView login = login(main);
        type(login, R.id.inputLogin, "ionpopescu");
        type(login, R.id.inputPassword, "Parola123");
        click(login, R.id.loginBtn);

        // A successful login ends on HomeView with the drawer panel switched to its logged-in
        // group.
        screen(main, HomeView.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileLoggedGrp).getVisibility());
        assertEquals("Ion Popescu ion.popescu@example.md", text(main, R.id.profileLogin) + " "
                + text(main, R.id.profileEmail));
        // The profile picture arrives asynchronously, so the test waits for a drawable rather than
        // asserting one.
        waitFor(() -> ((ImageView) main.findViewById(R.id.profilePicture)).getDrawable());
        // The credentials are kept in Mclub after login.
        assertEquals("ionpopescu", Mclub.getUsername());
        assertEquals("Parola123", Mclub.getPassword());
    }

    @Test
    public void loginAlertsOnEmptyFieldsAndWrongPasswordAndAsksForActivation() {
        MainActivity main = startApp();
        LoginView login = login(main);
        // Both fields are empty, so the login check raises the empty-login alert first.
        click(login, R.id.loginBtn);
        alert(main.getString(R.string.login_alert_empty_login));
        type(login, R.id.inputLogin, "ionpopescu");
        // A password of a single space counts as empty.
        type(login, R.id.inputPassword, " ");
        click(login, R.id.loginBtn);
        alert(main.getString(R.string.login_alert_empty_password));
        type(login, R.id.inputPassword, "Gresit1");
        click(login, R.id.loginBtn);
        // A wrong password shows the server's refusal and leaves loginAnswer null.
        alert("Numele de utilizator sau parola sunt greșite.");
        assertNull(Mclub.loginAnswer);

        // A registered but not activated member can log in, but is asked to activate; the positive
        // button leads to ActivationView with the member stored and the panel shown as logged in.
        String name = newMember(false);
        type(login, R.id.inputLogin, name);
        type(login, R.id.inputPassword, "Parola1");
        click(login, R.id.loginBtn);
        tap(alert(main.getString(R.string.login_alert_activation_required)), AlertDialog.BUTTON_POSITIVE);
        screen(main, ActivationView.class);
        assertEquals(name, Mclub.getUsername());
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileLoggedGrp).getVisibility());
    }

    @Test
    public void registrationSuggestsCitiesPicksTheBirthDateAndLeadsToActivation() throws Exception {
        MainActivity main = startApp();
        String name = "reg" + System.nanoTime();
        RegistrationView reg = registration(main, name);
        AutoCompleteTextView city = find(reg, R.id.locationEdit);
        city.setText("C");
        // Typing C gives exactly two suggestions, in the order asserted below.
        waitFor(() -> city.getAdapter().getCount() == 2);
        assertEquals("Chișinău Cahul", city.getAdapter().getItem(0) + " " + city.getAdapter().getItem(1));
        // A known city is typed in full; the server then stores it as the number checked at the
        // end.
        city.setText("Bălți");

        EditText birth = find(reg, R.id.birthdateEdit);
        birth.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.datePicker);
        // Year 2100 is beyond the picker's allowed range, which ends nine years before the current
        // year, so the picker clamps to that year.
        date.updateDate(2100, 0, 1);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 9, date.getYear());
        // DatePicker months start at zero, so month 2 is March and the field shows 1995-3-5,
        // without zero padding.
        date.updateDate(1995, 2, 5);
        picker.findViewById(R.id.btnSet).performClick();
        assertEquals("1995-3-5", birth.getText().toString());
        // The Set button writes the date and closes the picker.
        assertFalse(picker.isShowing());

        ((CheckBox) find(reg, R.id.termsCheck)).setChecked(true);
        click(reg, R.id.registerSaveBtn);
        // After registering, the activation alert's neutral button leads to ActivationView, unlike
        // the positive one used after login.
        tap(alert(main.getString(R.string.login_alert_activation_required)), AlertDialog.BUTTON_NEUTRAL);
        screen(main, ActivationView.class);
        JsonNode member = server.member(name);
        assertEquals("2 1995-3-5 false", member.get("city") + " " + member.get("field_birth_date").asText()
                + " " + member.get("activated"));
        // After registration the app stores the member's phone number as its user name, not the
        // typed user name.
        assertEquals(member.get("phone").asText(), Mclub.getUsername());
    }

    @Test
    public void registrationClearsAnUnknownCityNeedsTheTermsAndShowsARefusal() throws Exception {
        MainActivity main = startApp();
        String name = "reg" + System.nanoTime();
        RegistrationView reg = registration(main, name);
        AutoCompleteTextView city = find(reg, R.id.locationEdit);
        city.requestFocus();
        city.setText("Atlantida");
        // Moving the focus away from an unknown city clears the field and shows a toast of the
        // invalid-city message followed by the typed text.
        find(reg, R.id.phonenumberEdit).requestFocus();
        assertEquals("", city.getText().toString());
        assertEquals(main.getString(R.string.register_msg_invalid_city) + ": Atlantida",
                ShadowToast.getTextOfLatestToast());

        // Without the terms box, registration stops with an alert before any member is created, as
        // the server check shows.
        click(reg, R.id.registerSaveBtn);
        alert(main.getString(R.string.register_msg_must_agree));
        assertNull(server.member(name));

        ((CheckBox) find(reg, R.id.termsCheck)).setChecked(true);
        // A user name the server already has, so registration is refused below.
        type(reg, R.id.usernameEdit, "ionpopescu");
        // an unknown city is cleared on register also while the field keeps the focus
        city.requestFocus();
        city.setText("Atlantida");
        click(reg, R.id.registerSaveBtn);
        // The field was cleared by the register click itself, not by a focus change.
        assertEquals("", city.getText().toString());
        alert("Numele de utilizator ionpopescu este deja folosit.");
        // The refused registration leaves the app logged out.
        assertNull(Mclub.loginAnswer);
    }

    @Test
    public void activationWithTheRightCodeActivatesAndThePanelThenOpensTheProfile() throws Exception {
        String name = newMember(false);
        ActivationView act = activation(name);
        MainActivity main = (MainActivity) act.getActivity();
        type(act, R.id.activationCodeInput, server.activationCode(name));
        click(act, R.id.activateBtn);
        // A right code shows the activated alert, and its positive button returns to HomeView.
        tap(alert("Contul a fost activat."), AlertDialog.BUTTON_POSITIVE);
        screen(main, HomeView.class);
        assertTrue(server.member(name).get("activated").asBoolean());

        // Once activated, the logged-in panel opens ProfileView instead of ActivationView.
        main.findViewById(R.id.profileLoggedGrp).performClick();
        screen(main, ProfileView.class);
    }

    @Test
    public void activationAlertsOnEmptyAndWrongCodesAndResendsTheCode() throws Exception {
        String name = newMember(false);
        ActivationView act = activation(name);
        // An empty code is caught in the app; abc goes to the server and is refused with its own
        // message.
        click(act, R.id.activateBtn);
        alert(act.getString(R.string.activation_alert_empty_code));
        type(act, R.id.activationCodeInput, "abc");
        click(act, R.id.activateBtn);
        alert("Codul de activare este greșit.");
        // Resend asks the server for a new code, sent to the member's mail.
        click(act, R.id.activationResend);
        alert("Un cod nou de activare a fost trimis la " + name + "@example.md.");
        // None of these steps activate the member.
        assertFalse(server.member(name).get("activated").asBoolean());
    }

    @Test
    public void forgotPasswordShowsTheAnswerThenGoesBack() {
        MainActivity main = startApp();
        ForgotpassView forgot = forgot(main);
        type(forgot, R.id.forgotPassInput, "ionpopescu");
        click(forgot, R.id.forgotpassBtn);
        // Closing the confirmation with the positive button goes back to LoginView.
        tap(alert(SENT), AlertDialog.BUTTON_POSITIVE);
        screen(main, LoginView.class);
    }

    @Test
    public void forgotPasswordAlertsOnEmptyInputAndAnUnknownMember() {
        MainActivity main = startApp();
        ForgotpassView forgot = forgot(main);
        click(forgot, R.id.forgotpassBtn);
        alert(main.getString(R.string.forgotpass_alert_input_empty));
        // A name no member has gets the server's not-found message.
        type(forgot, R.id.forgotPassInput, "nimeni");
        click(forgot, R.id.forgotpassBtn);
        alert("Nu există niciun membru cu numele sau e-mailul nimeni.");
    }

    @Test
    public void logOutForgetsTheMemberThenForgotPasswordStillWorks() {
        Mclub.storeUsernamePass("ionpopescu", "Parola123");
        MainActivity main = startApp();
        main.findViewById(R.id.profileLoggedGrp).performClick();
        ProfileView profile = screen(main, ProfileView.class);
        // The test waits until the profile has filled the first-name field, so logout runs on a
        // loaded profile.
        waitFor(() -> ((EditText) find(profile, R.id.firstnameEdit)).getText().toString().equals("Ion"));
        click(profile, R.id.logoutBtn);

        screen(main, HomeView.class);
        assertNull(Mclub.loginAnswer);
        // Logging out stores empty strings, not null, for both credentials.
        assertEquals("", Mclub.getUsername());
        assertEquals("", Mclub.getPassword());
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileNotLoggedGrp).getVisibility());

        ForgotpassView forgot = forgot(main);
        // After logout, a reset by mail address still works and gets the same confirmation as the
        // one by user name.
        type(forgot, R.id.forgotPassInput, "ion.popescu@example.md");
        click(forgot, R.id.forgotpassBtn);
        alert(SENT);
    }

    @Test
    public void getProfileWithTheSessionHandsBackTheMember() {
        Mclub.storeUsernamePass("ionpopescu", "Parola123");
        startApp();
        // getProfile uses the session the app opened at startApp from the stored credentials.
        LoginAnswer profile = call(c -> RestService.getInstance().getProfile(c));
        assertEquals(200, profile.getStatus());
        assertEquals("Ion Popescu ion.popescu@example.md", profile.getUser().getFirstName() + " "
                + profile.getUser().getLastName() + " " + profile.getUser().getEmail());
    }
}
