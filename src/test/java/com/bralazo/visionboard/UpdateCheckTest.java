/*
 * Tests for the activity's start-up update check, which reads three Remote Config keys: whether an
 * update is required, the current version, and the package. Each test sets these values, builds
 * the activity, idles the looper and takes the latest dialog. Pressing the positive button must
 * start an ACTION_VIEW intent for STORE plus the configured package.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String OWN = "com.bralazo.visionboard";
    private MainActivity activity;

    /**
     * Runs both before and after each test because the config instance and AppGlobals are statics
     * shared by every test in the JVM.
     */
    @Before
    @After
    public void reset() {
        // setDefaults replaces every value, so an empty map makes getBoolean return false and
        // getString return "".
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        AppGlobals.busy = false;
        AppGlobals.uiHandler = null;
        AppGlobals.sourceBitmap = AppGlobals.resultBitmap = null;
        AppGlobals.photoLabel = "PHOTO";
        AppGlobals.savedColor = Color.WHITE;
    }

    /** Starts the editor with these Remote Config values; returns the dialog shown, if any. */
    private AlertDialog start(boolean required, String version, String pkg) {
        Map<String, Object> values = new HashMap<>();
        values.put("force_update_required", required);
        values.put("force_update_current_version", version);
        values.put("force_update_package", pkg);
        // The values must be in place before the activity is built, because the check runs during
        // setup.
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when no dialog has been shown, which the no-dialog test relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String openStore(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionOffersUpdateThatOpensStorePage() {
        // "1.0" counts as the app's own version in the test below, so "2.0" is newer.
        AlertDialog dialog = start(true, "2.0", OWN);

        assertEquals("A new version is available. Please update.", message(dialog));
        assertEquals(STORE + OWN, openStore(dialog));
    }

    @Test
    public void wrongPackageIsReportedFirstWithTheConfiguredPackage() {
        AlertDialog dialog = start(true, "2.0", "com.other.app");

        // Only one dialog appears: the package message replaces the update message. The store link
        // uses the configured package rather than the app's own.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Please get the original app from the store.", message(dialog));
        assertEquals(STORE + "com.other.app", openStore(dialog));
    }

    @Test
    public void noDialogForSameVersionOrWhenNotRequired() {
        assertNull(start(true, "1.0", OWN));
        // When updates are not required, no dialog appears even with a newer version and a foreign
        // package.
        assertNull(start(false, "2.0", "com.other.app"));
        // Letters and hyphens in the app's versionName are ignored.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(OWN).versionName = "1.0-beta";
        assertNull(start(true, "1.0", OWN));
    }
}
