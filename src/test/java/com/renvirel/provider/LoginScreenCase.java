/*
 * Base for the tests that open the app from the splash screen. It also captures System.out for the
 * whole test, so lastSent can read what StubServer prints as mail or text. watchOutbox and
 * restoreConsole swap System.out in and out around each test.
 */
package com.renvirel.provider;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Opens the login screen the way the app does (splash, then login) and reads the stand-in server's outbox. */
public abstract class LoginScreenCase extends AppTestCase {
    /**
     * Collects everything printed to System.out during one test.
     */
    private final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void watchOutbox() {
        console = System.out;
        // Auto-flush means each println reaches the buffer before lastSent reads it.
        System.setOut(new PrintStream(outbox, true));
    }

    @After
    public void restoreConsole() {
        // Puts back the stream saved by watchOutbox, so output from later tests is not collected
        // here.
        System.setOut(console);
    }

    /** The last value the stand-in server "sent" by mail or text (group 1 of the pattern). */
    protected String lastSent(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(outbox.toString());
        String found = null;
        // Keeps looping to the last match. It returns null when nothing matched, and the pattern
        // must have a group 1.
        while (matcher.find()) {
            found = matcher.group(1);
        }
        return found;
    }

    protected Activity startSplash() {
        // Uses the package's launch intent, so the splash screen sees the same intent as a
        // launcher start.
        return Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    protected LoginActivity openLogin() {
        Activity splash = startSplash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The login screen is built from the intent the splash screen started, so any extras it
        // added reach the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        waitFor(() -> tab(login, 0) != null && tab(login, 0).getView() != null);
        return login;
    }

    /**
     * Position 0 selects the LoginFragment, and any other position selects the RegisterFragment.
     * It returns null until that fragment is attached.
     */
    protected static Fragment tab(LoginActivity login, int position) {
        return login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == (position == 0 ? com.renvirel.provider.fragments.LoginFragment.class
                        : com.renvirel.provider.fragments.RegisterFragment.class)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return (T) dialog;
            }
        }
        return null;
    }

    /** Taps a list row as a finger does: down and up on its centre. */
    protected static void tapRow(RecyclerView list, int position) {
        // Waits until the row is laid out, so its coordinates are real.
        waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, so the list treats them as a tap and not a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
