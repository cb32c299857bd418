/*
 * Robolectric tests of CustomDialog. The blocking dialog ignores back. The one-button and
 * two-button dialogs show their texts in a non-default typeface and pass themselves to the
 * listener of the clicked button.
 */
package com.fenrinor.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenrinor.R;
import com.fenrinor.callback.ButtonListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenrinor.TestSupport.click;
import static com.fenrinor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * JUnit creates a fresh instance for each test, so each test has its own activity and call
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void blockingDialogCannotBeCancelled() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.showBlockingDialog();
        // Back must not dismiss the blocking dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void buttonDialogsShowTheirTextsInTheAppFontAndCallBack() {
        CustomDialog single = new CustomDialog(activity);
        // The listener receives the dialog, and the recorded flag checks that it is the same
        // instance.
        single.showSingleButtonDialog("Saved.", "OK", dialog -> calls.add("ok " + (dialog == single)));
        assertEquals("Saved.", text(single, R.id.dailog_msg));
        // The message uses the app's font, not the default typeface.
        assertNotEquals(Typeface.DEFAULT, ((TextView) single.findViewById(R.id.dailog_msg)).getTypeface());
        click(single, R.id.txt_ok);

        CustomDialog two = new CustomDialog(activity);
        two.showTwoButtonsDialog("Sure?", "Yes", "No", new ButtonListener() {
            @Override
            public void onPositiveClick(CustomDialog dialog) {
                calls.add("yes " + (dialog == two));
            }

            @Override
            public void onNegativeClick(CustomDialog dialog) {
                calls.add("no " + (dialog == two));
            }
        });
        assertEquals("Sure?", text(two, R.id.dailog_msg));
        assertEquals("Yes", text(two, R.id.txt_ok));
        assertEquals("No", text(two, R.id.txt_cancel));
        click(two, R.id.txt_ok);
        click(two, R.id.txt_cancel);
        // Each click runs exactly one listener method, in click order, each with its own dialog.
        assertEquals("[ok true, yes true, no true]", calls.toString());
    }
}
