/*
 * Inflates a screen with four buttons and opens one of two dialog fragments from them: the first
 * button shows PrivacyDialog, and the other three each show LicenseDialog. Both show methods
 * follow the same steps on the child fragment manager. Any dialog still registered under the
 * method's tag is removed in the same transaction that adds the new one, so repeated taps leave at
 * most one instance per tag.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.selrilor.vokabeltrainer.R;

public class ImpressumFragment extends Fragment {
    /**
     * The tag searched for here must equal the one passed to show below, or an earlier instance
     * would never be found and removed.
     */
    private void showPrivacyDialog() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction dialogTransaction = fragmentManager.beginTransaction();
        Fragment prevDialog = fragmentManager.findFragmentByTag("DIALOG_DATENSCHUTZ");

        if (prevDialog != null) {
            dialogTransaction.remove(prevDialog);
        }

        // Recording the transaction on the back stack lets the back button reverse all of it,
        // including the removal above.
        dialogTransaction.addToBackStack(null);

        PrivacyDialog privacyDialog = new PrivacyDialog();
        // show adds the dialog under the tag and commits the transaction itself, so no separate
        // commit is needed.
        privacyDialog.show(dialogTransaction, "DIALOG_DATENSCHUTZ");
    }

    private void showLicenseDialog() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction dialogTransaction = fragmentManager.beginTransaction();
        Fragment prevDialog = fragmentManager.findFragmentByTag("DialogLicense");

        if (prevDialog != null) {
            dialogTransaction.remove(prevDialog);
        }

        dialogTransaction.addToBackStack(null);

        LicenseDialog licenseDialog = new LicenseDialog();
        licenseDialog.show(dialogTransaction, "DialogLicense");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_impressum, container, false);

        Button privacyBtn = view.findViewById(R.id.impressum_databtn0);
        Button licenseBtn0 = view.findViewById(R.id.impressum_licensebtn0);
        Button licenseBtn1 = view.findViewById(R.id.impressum_licensebtn1);
        Button licenseBtn2 = view.findViewById(R.id.impressum_licensebtn2);

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });

        licenseBtn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicenseDialog();
            }
        });

        licenseBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicenseDialog();
            }
        });

        licenseBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicenseDialog();
            }
        });

        return view;
    }
}
