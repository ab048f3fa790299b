/*
 * Checks that agent_open_alert_dialog returns "" and shows a dialog that has the given text as its
 * message and cannot be cancelled. The activity is built, and the dialog read, on the main thread
 * through runOnMainSync, while AppInterface.call runs on the test thread.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dialog's nested Looper.loop() never returns, so the main looper runs on its own thread here. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AlertDialogTest {
    /**
     * A field rather than a local, because the lambda passed to runOnMainSync has to assign it.
     */
    AlertDialog dialog;

    @Test
    public void showsMessageThatCannotBeCancelled() {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(AppActivity.class).setup());
        assertEquals("", AppInterface.call("agent_open_alert_dialog", "server closed", ""));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> dialog = ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());
        assertEquals("server closed", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
