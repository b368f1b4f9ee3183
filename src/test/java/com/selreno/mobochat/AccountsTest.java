/*
 * Drives the account screens end to end under Robolectric, using helpers inherited from AppTest.
 * The tests cover sign-up storage under root/users/{id}, the login checks and their messages, the
 * forgot-credentials mail sent to a local GreenMail SMTP server, and log-out clearing the session.
 * The one-argument signUp produces the nickname "Name {id}" and the password "secret-{id}", which
 * the assertions below rely on. Each flow is checked through the database, the chat service's
 * current user and PreferenceUtils.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.database.DataSnapshot;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.selreno.mobochat.activities.AllUsersActivity;
import com.selreno.mobochat.activities.ForgotCredentialsActivity;
import com.selreno.mobochat.activities.LoginActivity;
import com.selreno.mobochat.activities.SignUpActivity;
import com.selreno.mobochat.activities.SplashActivity;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

public class AccountsTest extends AppTest {

    @Test
    public void signUpSavesTheProfileConnectsAndOpensMain() {
        SignUpActivity signUp = signUp("ann", "Ann", "ann@mail.example", "secret1");
        DataSnapshot profile = read("root/users/ann");
        assertEquals("ann@mail.example", profile.child("email").getValue(String.class));
        assertEquals("Ann", profile.child("username").getValue(String.class));
        assertEquals("secret1", profile.child("password").getValue(String.class));
        assertEquals("Ann", SendBird.getCurrentUser().getNickname());
        assertEquals("Ann", PreferenceUtils.getNickname());
        // nextScreen gives the class name of the next started activity, or null when none was
        // started, as the checks on refused input show.
        assertEquals(MainActivity.class.getName(), nextScreen(signUp));
    }

    @Test
    public void signUpRefusesATakenIdAndABadEmail() {
        signUp("ann");
        SignUpActivity again = signUp("ann", "Other", "other@mail.example", "secret2");
        assertTrue(shows(again, "Account Exists, Try Signing In"));
        find(again.getWindow().getDecorView(), "Sign In").performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(again));
        // A second sign-up with a taken id must leave the first profile unchanged: the username
        // stays "Name ann", not "Other".
        assertEquals("Name ann", read("root/users/ann/username").getValue(String.class));

        // A malformed email must be refused before anything is written: there is no profile under
        // bob and no next screen.
        SignUpActivity badMail = signUp("bob", "Bob", "bob-at-mail", "secret3");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertFalse(read("root/users/bob").exists());
        assertNull(nextScreen(badMail));
    }

    private static LoginActivity logIn(String id, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username_text_input_text, id);
        type(login, R.id.password_text_input_text, password);
        click(login, R.id.button_login_connect);
        return login;
    }

    @Test
    public void logInSavesTheTokenAndOpensMain() {
        signUp("ann");
        // Clearing the preferences starts the login from an empty session, so the token and
        // nickname checked below must come from the login itself.
        PreferenceUtils.clearAll();
        LoginActivity login = logIn("ann", "secret-ann");
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        // The locally saved token must equal the one written under root/users/ann/token.
        assertEquals(PreferenceUtils.getUserToken(), read("root/users/ann/token").getValue(String.class));
        assertEquals("ann", SendBird.getCurrentUser().getUserId());
        assertEquals("Name ann", PreferenceUtils.getNickname());
    }

    @Test
    public void logInRefusesWrongCredentials() {
        signUp("ann");
        PreferenceUtils.clearAll();
        LoginActivity wrong = logIn("ann", "not-the-password");
        // The expected texts, including the two spaces before "Sign Up", must match the screen's
        // text exactly.
        assertTrue(shows(wrong, "Invalid Account Password, Try Again or  Sign Up"));
        assertNull(nextScreen(wrong));

        LoginActivity unknown = logIn("nobody", "secret-ann");
        assertTrue(shows(unknown, "Invalid Account Credentials, Try Again or  Sign Up"));
        find(unknown.getWindow().getDecorView(), "Sign Up").performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(unknown));

        // An empty password must be refused with a toast.
        logIn("ann", "");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        LoginActivity hashId = logIn("an#n", "secret-ann"); // '#' is not allowed in a database path
        assertEquals("Invalid Unique Id", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(hashId));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Connection.isConnected returns false, so the login must stop
        // with the connectivity toast and start no screen.
        shadowOf(network).setActiveNetworkInfo(null);
        LoginActivity offline = logIn("ann", "secret-ann");
        assertEquals("Check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(offline));
    }

    @Test
    public void forgotCredentialsMailsThePasswordAndId() throws Exception {
        signUp("ann", "Ann", "ann@mail.example", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        // GreenMail accepts only the account the app sends from. The system properties then point
        // GMailSender at this server instead of Gmail.
        smtp.setUser(app.getString(R.string.sender_mail), app.getString(R.string.sender_password));
        smtp.start();
        System.setProperty("mobochat.smtp.host", "127.0.0.1");
        System.setProperty("mobochat.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        try {
            ForgotCredentialsActivity forgot = start(ForgotCredentialsActivity.class);
            type(forgot, R.id.email_text_input, "nobody@mail.example");
            click(forgot, R.id.button_credential_send);
            assertEquals("No such email exists.", ShadowToast.getTextOfLatestToast());

            type(forgot, R.id.email_text_input, "ann@mail.example");
            int toastsBefore = ShadowToast.shownToastCount();
            // Binding port 0 picks a free port, and closing it leaves nothing listening there, so
            // the next send fails to connect.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("mobochat.smtp.port", String.valueOf(closed.getLocalPort()));
            }
            click(forgot, R.id.button_credential_send);
            // The send answers asynchronously, so the test polls for the error toast instead of
            // asserting at once.
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
            // After a failure the button must be clickable again so the user can retry.
            assertTrue(forgot.findViewById(R.id.button_credential_send).isClickable());

            System.setProperty("mobochat.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
            click(forgot, R.id.button_credential_send);
            // Waits up to 10 seconds for one message to arrive at GreenMail.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("ann@mail.example", mail.getAllRecipients()[0].toString());
            // CRLF line ends in the received body are turned into \n before the two-line text is
            // compared.
            assertEquals("Your password is secret1\nYour Unique id is ann", GreenMailUtil.getBody(mail).trim().replace("\r\n", "\n"));
            waitFor(() -> "Credentials Sent. Check your mail.".equals(ShadowToast.getTextOfLatestToast()));
            // the tasks run in turn, so the failed one has answered too: with its error alone
            assertEquals(toastsBefore + 2, ShadowToast.shownToastCount());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void logOutClearsTheSessionAndTheNextStartStaysOnLogin() throws Exception {
        signUp("ann");
        // With a saved session, starting LoginActivity is expected to lead to MainActivity.
        MainActivity main = (MainActivity) follow(start(LoginActivity.class));
        find(main.getWindow().getDecorView(), "Log Out").performClick();
        // Lets the disconnect callback run before its effects are checked.
        idle();
        assertNull(SendBird.getCurrentUser());
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertTrue(logout.hasExtra("logout"));
        // Masks the two flags, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, logout.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Delivering the logout intent to LoginActivity is what must clear the saved session, as
        // the next two asserts check.
        start(LoginActivity.class, logout);
        assertEquals("", PreferenceUtils.getNickname());
        assertNull(PreferenceUtils.getUserId());

        SplashActivity splash = start(SplashActivity.class);
        // Advances the main looper by 2 seconds so the splash's delayed step runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity next = follow(splash);
        assertEquals(LoginActivity.class, next.getClass());
        // With no saved session, the splash must open the login screen, and that screen must stay
        // open rather than finish.
        assertFalse(next.isFinishing());

        signUp("ben"); // on the same phone: ann keeps her own name in the chat service
        AllUsersActivity allUsers = start(AllUsersActivity.class);
        // ann's entry must show her own nickname; if ben's sign-up had renamed her in the chat
        // service, "Name ben" would appear instead.
        waitFor(() -> shows(allUsers, "Name ann"));
        assertFalse(shows(allUsers, "Name ben"));
    }
}
