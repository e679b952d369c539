package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsHostActivity;
import de.selrilor.vokabeltrainer.R;

@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_impressum_licensetext)).getText().toString();
    }

    @Test
    public void impressumButtonsOpenPrivacyAndLicenseTexts() {
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        ImpressumFragment page = new ImpressumFragment();
        host.show(page, "FRAGMENTIMPRESSUM1");
        FragmentManager fm = page.getChildFragmentManager();

        page.getView().findViewById(R.id.impressum_databtn0).performClick();
        idle();
        DialogFragment privacy = (DialogFragment) fm.findFragmentByTag("DIALOG_DATENSCHUTZ");
        assertTrue(privacy.getDialog().isShowing());
        assertTrue(dialogText(privacy).startsWith("Datenschutz\n"));
        privacy.getDialog().findViewById(R.id.dialog_impressum_closebtn).performClick();
        idle();
        assertNull(fm.findFragmentByTag("DIALOG_DATENSCHUTZ"));

        page.getView().findViewById(R.id.impressum_licensebtn2).performClick();
        idle();
        DialogFragment license = (DialogFragment) fm.findFragmentByTag("DialogLicense");
        assertTrue(dialogText(license).contains("Apache License"));
        license.getDialog().onBackPressed();
        idle();
        assertNull(fm.findFragmentByTag("DialogLicense"));
    }

    @Test
    public void bannerShowsMessageAndHidesItself() {
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        TextView text = new TextView(host);
        host.setContentView(text);
        MessageBanner banner = new MessageBanner(text);
        assertEquals(View.INVISIBLE, text.getVisibility());
        banner.showMessage("Vokabel gelöscht");
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Vokabel gelöscht", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, text.getVisibility());
    }
}
