package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.selrilor.vokabeltrainer.R;

/** Drives Main the way a user does: tabs, app bar buttons, popup entries, Back. */
final class MainRun {

    final ActivityController<Main> controller;
    Main main;

    /**
     * Earlier activities are dropped before the new one is built. setup runs create, start and
     * resume, and idle lets the work they post finish.
     */
    MainRun() {
        forgetEarlierActivities();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
    }

    /**
     * AppCompat keeps a static list of live activities and recreates them all when the night mode
     * changes (Main sets it from the theme setting). Activities left by earlier tests in this JVM
     * have dead windows; they are dropped from that list first.
     */
    private static void forgetEarlierActivities() {
        try {
            java.lang.reflect.Field f = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field stops the test here instead of leaving dead activities to be
            // recreated.
            throw new AssertionError(e);
        }
    }

    /**
     * Advances the paused main looper's clock by 2 s, running everything posted or falling due in
     * that time. MainTest relies on the snackbar being hidden by then.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Bottom tab 1-3 (file, edit, learn); 4 opens the overflow menu. */
    MainRun tab(int number) {
        // number is 1-based; 0 or anything above 4 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.navTab1, R.id.navTab2, R.id.navTab3, R.id.navTab4};
        main.findViewById(ids[number - 1]).performClick();
        idle();
        return this;
    }

    /** A view of the bar the app bar shows now. */
    <T extends View> T bar(int id) {
        // Searched only inside the app bar container, since panels reuse ids such as item1.
        T view = main.findViewById(R.id.appBar_actionContainer).findViewById(id);
        assertNotNull("app bar has no such view", view);
        return view;
    }

    MainRun barClick(int id) {
        bar(id).performClick();
        idle();
        return this;
    }

    String barText(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    /** The popup opened last; it must be showing. */
    static PopupWindow popup() {
        // The latest popup is still returned after it closes, so it is checked to be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup open", popup != null && popup.isShowing());
        return popup;
    }

    /** Clicks an entry of the popup opened last. */
    MainRun menu(int id) {
        popup().getContentView().findViewById(id).performClick();
        idle();
        return this;
    }

    MainRun back() {
        // Goes through the dispatcher so Main's callbacks handle Back in their order. With none
        // enabled, the activity finishes.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        return this;
    }

    int appBar() {
        // Main's bar panel is private; its current id is the number the tests compare.
        return ((app.popup.NavPanel) field("appBarActions")).getCurrentId();
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameMainRoot);
    }

    String snackbar() {
        return ((TextView) main.findViewById(R.id.snackbar)).getText().toString();
    }

    /** Switches speech on the way onResume picks it up; spoken text then lands in ShadowTextToSpeech. */
    MainRun speech() {
        app.vocab.ReviewSettings.setSpeechEnabled(true);
        controller.pause().resume();
        idle();
        return this;
    }

    static String spoken() {
        return shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Lays out a list of the shown panel and gives its rows' texts (R.id.itemRowText). */
    java.util.List<String> rows(int listId) {
        // Only laid-out children are counted; 480 by 4000 fits the test folders.
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.itemRowText);
            // Rows without itemRowText give "", so the list index still equals the child index.
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    /** Clicks the first row of a list in the shown panel whose text is name. */
    MainRun row(int listId, String name) {
        // rows() is in child order, so i is the child to click.
        int i = rows(listId).indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        ((android.view.ViewGroup) main.findViewById(listId)).getChildAt(i).performClick();
        idle();
        return this;
    }

    /** A dialog the shown panel or Main opened, by its tag. */
    androidx.fragment.app.DialogFragment dialog(String tag) {
        // The shown panel's own dialogs are searched first, then Main's.
        Fragment f = shown().getChildFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            f = main.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull("no dialog " + tag, f);
        return (androidx.fragment.app.DialogFragment) f;
    }

    static void type(androidx.fragment.app.DialogFragment dialog, int id, String text) {
        ((TextView) dialog.requireView().findViewById(id)).setText(text);
    }

    static void press(androidx.fragment.app.DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        idle();
    }

    private Object field(String name) {
        try {
            java.lang.reflect.Field f = Main.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
