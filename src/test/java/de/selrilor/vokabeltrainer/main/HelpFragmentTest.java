package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsHostActivity;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static HelpFragment open(SettingsHostActivity host) {
        HelpFragment help = new HelpFragment();
        host.show(help, "FRAGMENTHILFE1");
        settle();
        return help;
    }

    /** The title text of the page shown on top of the help container. */
    private static String topPage(HelpFragment help) {
        ViewGroup container = help.getView().findViewById(R.id.hilfe_container);
        ViewGroup page = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    @Test
    public void indexItemOpensItsPageAndBackReturnsToTheIndex() {
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        HelpFragment help = open(host);
        assertEquals("Hilfe", topPage(help));

        help.getView().findViewById(R.id.item0).performClick();
        settle();
        assertEquals("Änderungen", topPage(help));
        assertEquals(11, AppSettings.getHelpShown());

        assertFalse(help.navigateBackToIndex());
        settle();
        assertEquals("Hilfe", topPage(help));
        assertEquals(1, AppSettings.getHelpShown());
        // On the index, back is left to the activity.
        assertTrue(help.navigateBackToIndex());

        help.getView().findViewById(R.id.item6).performClick();
        settle();
        assertEquals("Sprachausgabe", topPage(help));
        assertEquals(Arrays.asList("onItemSelected2", "onItemSelected2", "onItemSelected2"), host.calls);
    }

    @Test
    public void reopensTheLastPageWhoseLicenseButtonsWork() {
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        AppSettings.setHelpShown(10);
        HelpFragment help = open(host);
        assertEquals("Über", topPage(help));
        help.getView().findViewById(R.id.impressum_licensebtn1).performClick();
        settle();
        assertNotNull(help.getChildFragmentManager().findFragmentByTag("DialogLicense"));
    }
}
