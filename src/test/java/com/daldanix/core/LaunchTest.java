/*
 * Checks SplashActivity's launch paths against the stub server: with no stored email it waits for
 * a tap that opens onboarding, with a stored email it signs in and opens the main screen, and an
 * unconfirmed email returns it to the tap prompt. The failure tests stop the server and hold its
 * port with a socket that drops every caller, so the login fails and shows a dialog. The port is
 * then freed and the server restarted before a dialog button is pressed.
 */
package com.daldanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.stubserver.BeemStubServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher: SplashActivity signs a stored user in, or waits for a tap to start onboarding. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The stub server; the failure tests stop and restart it on its default port.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    /** Launches the splash as the system does: created, shown, then given the window's focus. */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Focus is handed over by hand, since building the activity does not deliver it.
        splash.onWindowFocusChanged(true);
        return splash;
    }

    private static Intent next(final SplashActivity splash) throws Exception {
        // peek waits without taking the intent, so the following get returns the same intent once
        // it is there.
        StubServerRule.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The server stops answering: its port is held by a socket that hangs up on every caller, so
     * no other run's server takes it meanwhile. Closing the socket brings the server back.
     */
    private ServerSocket serverDown() throws Exception {
        // Stopping alone would leave the port free; the socket below holds it until serverUp.
        stub.server.stop();
        final ServerSocket dead = new ServerSocket();
        while (true) {
            try {
                // Binds to loopback on the server's default port; a BindException means the port
                // is still held, so it retries every 250 ms until free.
                dead.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), BeemStubServer.DEFAULT_PORT));
                break;
            } catch (BindException e) {
                Thread.sleep(250);
            }
        }
        new Thread(() -> {
            while (true) {
                // Each caller is accepted, its first byte read, and the connection closed, so the
                // app sees its connection hang up with no reply.
                try (Socket caller = dead.accept()) {
                    caller.getInputStream().read();
                } catch (IOException e) {
                    // An IOException from a closed socket ends the thread; any other IOException
                    // just moves on to the next caller.
                    if (dead.isClosed()) {
                        return;
                    }
                }
            }
        }).start();
        return dead;
    }

    private void serverUp(ServerSocket dead) throws Exception {
        // Closing the socket frees the port and ends the accepting thread.
        dead.close();
        while (true) {
            try {
                // Restarts on the same port, retrying every 250 ms while the closed socket still
                // holds it.
                stub.server.start(BeemStubServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                Thread.sleep(250);
            }
        }
    }

    private static String label(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.loading_label)).getText().toString();
    }

    @Test
    public void withoutStoredEmailTapStartsOnboarding() throws Exception {
        SplashActivity splash = launch();
        // With no stored email the splash shows its tap prompt instead of signing in.
        assertEquals("Tap to start", label(splash));

        splash.findViewById(R.id.activity_splash).performClick();
        assertEquals(OnboardActivity.class.getName(), next(splash).getComponent().getClassName());
        // The splash finishes once it hands over to onboarding.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedEmailSignsInToTheMainScreen() throws Exception {
        AppSettings.setUserEmail("anna.byrne@dairy.example");
        SplashActivity splash = launch();

        assertEquals(SliderWrapperActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The sign-in answer's company id is stored in settings.
        assertEquals("10", AppSettings.getCompanyId());
    }

    @Test
    public void unconfirmedEmailGoesBackToTapToStart() throws Exception {
        AppSettings.setUserEmail("new.starter@dairy.example");
        final SplashActivity splash = launch();

        // Sign-in with an unconfirmed email ends with the tap prompt shown again.
        StubServerRule.await(() -> label(splash).equals("Tap to start"));
        // That sign-in starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedLoginContinueRetriesOnce() throws Exception {
        ServerSocket dead = serverDown();
        AppSettings.setUserEmail("anna.byrne@dairy.example");
        final SplashActivity splash = launch();
        // The login against the dead port fails, and the splash shows a dialog.
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // The server is back up before Continue is pressed, so the retry can succeed.
        serverUp(dead);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        splash.onWindowFocusChanged(true); // the closed dialog hands the focus back

        assertEquals(SliderWrapperActivity.class.getName(), next(splash).getComponent().getClassName());
        // About one second of real time with the main looper run repeatedly, so a second login, if
        // any, would have time to complete and start its activity.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The main screen is opened only once, so the failed login leaves no extra attempt behind.
        assertNull("a second login opened a second main screen", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedLoginCancelLogsOut() throws Exception {
        ServerSocket dead = serverDown();
        AppSettings.setUserEmail("anna.byrne@dairy.example");
        SplashActivity splash = launch();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        serverUp(dead);

        // Cancel on the failure dialog logs out: the splash starts again and the stored email is
        // cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(SplashActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(AppSettings.getUserEmail());
    }
}
