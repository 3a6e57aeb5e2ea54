/*
 * Shows each dialog type on a Robolectric activity and works it through its views. Helpers read
 * the latest showing dialog, read text by id and click by id. The tests check what the confirm
 * listeners receive for ticked boxes, several inputs, empty or blank inputs and packed checkbox
 * states, and that a timer dialog replaces its message with the clock each second.
 */
package mark.via.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mark.via.mi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The newest dialog created must be on screen, so a dialog that failed to show fails the test
     * here.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * performClick returns true only when a click listener ran, so a click on a view with no
     * handler fails the test.
     */
    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
    }

    @Test
    public void messageDialogHandsCheckBoxStateToConfirm() {
        new MessageDialog(activity).create()
                .setTitle("Title")
                .setMessage("Message")
                .setCheckBox("Remember", false)
                .setPositiveButton("Yes", (MessageDialog.CheckedConfirmListener) results::add)
                .show();
        Dialog dialog = shown();
        assertEquals("Title", text(dialog, R.id.ax));
        assertEquals("Message", text(dialog, R.id.aq));
        // Box f1 is ticked before confirming with am. The listener then gets true and the dialog
        // closes.
        click(dialog, R.id.f1);
        click(dialog, R.id.am);
        assertEquals(List.of(true), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsBothTextsAndSwapsSuffix() {
        new InputDialog(activity).create()
                .setTitle("Rename")
                .setPrimaryInput("Name", "photo.jpg")
                .appendToInput("png")
                .setSecondaryInput("Folder", "pictures")
                .setAutoCompleteInput("Type", "image", new String[]{"image", "video"})
                .setCheckBox("Open", true)
                .setPositiveButton((p, s, a, c) -> results.addAll(List.of(p, s, a, c)))
                .show();
        Dialog dialog = shown();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ay).getVisibility());
        AutoCompleteTextView kinds = dialog.findViewById(R.id.au);
        // The auto-complete adapter keeps the given options in order, with "image" first.
        View firstKind = kinds.getAdapter().getView(0, null, new FrameLayout(dialog.getContext()));
        assertEquals("image", ((TextView) firstKind).getText().toString());
        // Tapping aq swaps the ".jpg" ending for the appended "png", which yields "photo.png".
        click(dialog, R.id.aq);
        click(dialog, R.id.am);
        // The listener gets the primary, secondary and auto-complete texts and then the checkbox
        // state. The box, set ticked, is reported unticked here.
        assertEquals(List.of("photo.png", "pictures", "image", false), results);
    }

    @Test
    public void inputDialogSkipsEmptyInputUnlessAllowedAndHiddenReadsDefault() {
        InputDialog empty = new InputDialog(activity).create()
                .setPrimaryInput("Name", "a")
                .setSecondaryInput("Folder", "")
                .setPositiveButton((p, s, a, c) -> results.add(p));
        empty.show();
        click(shown(), R.id.am);
        // An empty secondary input blocks confirm, so the listener never runs.
        assertTrue(results.isEmpty());

        // With setAllowEmpty, an empty primary input passes. The secondary input, never set,
        // reports "default", and the auto-complete input reports "".
        InputDialog allowed = new InputDialog(activity).create()
                .setPrimaryInput("Name", "")
                .setAllowEmpty(true)
                .setPositiveButton((p, s, a, c) -> results.addAll(List.of(p, s, a)));
        allowed.show();
        click(shown(), R.id.am);
        assertEquals(List.of("", "default", ""), results);
    }

    @Test
    public void singleInputDialogTrimsAndSkipsBlank() {
        // A padded entry and a blank entry are each confirmed.
        for (String typed : new String[]{"  abc  ", "   "}) {
            new SingleInputDialog(activity).create()
                    .setTitle("Find")
                    .setInputText("Text", typed)
                    .setConfirmButton(results::add)
                    .showAt(10, 100);
            Dialog dialog = shown();
            assertEquals("Find", text(dialog, R.id.f6));
            click(dialog, R.id.ez);
            // The dialog closes even when a blank entry is not passed on.
            assertFalse(dialog.isShowing());
        }
        // Only the padded entry arrives, trimmed to "abc".
        assertEquals(List.of("abc"), results);
    }

    @Test
    public void checkListDialogPacksStates() {
        CheckListDialog checkList = new CheckListDialog(activity).create()
                .setTitle("Pick")
                .setItems(new String[]{"a", "b", "c"}, new boolean[]{true, true},
                        (d, which) -> results.add(which));
        checkList.show();
        Dialog dialog = shown();
        ViewGroup boxes = dialog.findViewById(R.id.bi);
        assertEquals("b", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        // the second box is unticked by a tap; the third, past the states given, starts unticked and is ticked
        boxes.getChildAt(1).performClick();
        boxes.getChildAt(2).performClick();
        click(dialog, R.id.am);
        // shown again, it reports the boxes as they stand, not appended to the last report
        checkList.show();
        click(shown(), R.id.am);
        // Both confirms report the same value.
        assertEquals(List.of(2101, 2101), results);
    }

    @Test
    public void timerDialogShowsTimeEverySecond() {
        TimerDialog timer = new TimerDialog(activity).create().setMessage("Waiting");
        timer.show();
        Dialog dialog = shown();
        assertEquals("Waiting", text(dialog, R.id.aq));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second on the main looper, the message shows the clock in HH:mm:ss form.
        assertTrue(text(dialog, R.id.aq).matches("\\d\\d:\\d\\d:\\d\\d"));
        timer.dismiss();
        assertFalse(timer.isShowing());
    }
}
