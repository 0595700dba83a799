/*
 * Checks MainActivity's back button. An untouched board finishes at once without a dialog. A board
 * with a text sticker shows a quit prompt: yes finishes, no stays and starts nothing, and the
 * neutral button opens SaveActivity. Once the board has been saved there, back finishes without
 * prompting again.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BackPressTest {

    /**
     * Runs queued main-looper work, so dialogs, clicks and posted tasks take effect before the
     * assertions read state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the editor, adds a text sticker and presses back; returns the prompt. */
    private static AlertDialog backOnEditedBoard(MainActivity activity) {
        // A single added text sticker is enough to make back prompt instead of finishing.
        activity.findViewById(R.id.btnAddText).performClick();
        activity.onBackPressed();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo not saved. Are your sure quit?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        return prompt;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void untouchedBoardExitsEditedBoardAsksAndYesQuits() {
        MainActivity untouched = Robolectric.buildActivity(MainActivity.class).setup().get();
        untouched.onBackPressed();
        idle();
        assertTrue(untouched.isFinishing());
        // No dialog has been shown in this test yet, so a null here proves that back on an
        // untouched board skips the prompt entirely.
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity edited = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = backOnEditedBoard(edited);
        assertFalse(edited.isFinishing());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(edited.isFinishing());
    }

    @Test
    public void noStaysAndSaveOpensSaveScreenAfterWhichBackExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button leaves the activity running, and no activity is started.
        click(backOnEditedBoard(activity), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same activity is reused, so this second back must prompt again even after a no.
        click(backOnEditedBoard(activity), DialogInterface.BUTTON_NEUTRAL);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());

        // Any AsyncTask the save screen starts runs on the calling thread, so the save completes
        // inside the click and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, started).setup().get();
        save.findViewById(R.id.btnSave).performClick();
        idle();
        // Counting shown dialogs before and after back proves that no new prompt appeared after
        // saving. getLatestDialog alone would still return the earlier prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
