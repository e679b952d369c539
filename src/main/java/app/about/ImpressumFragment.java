package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.v_2;

import de.selrilor.vokabeltrainer.R;

public class ImpressumFragment extends Fragment {
    /**
     * Any dialog still registered under the same tag is removed within the same transaction, so
     * repeated taps never stack two copies.
     */
    private void showPrivacyDialog() {
        n_2 fragmentManager = this.D();
        v_2 dialogTransaction = fragmentManager.l();
        Fragment prevDialog = fragmentManager.g0("DIALOG_DATENSCHUTZ");

        if (prevDialog != null) {
            dialogTransaction.l(prevDialog);
        }

        // Adding to the back stack means Back removes the dialog by popping this transaction.
        dialogTransaction.f(null);

        PrivacyDialog privacyDialog = new PrivacyDialog();
        // The tag must match the one used in the lookup above; otherwise the old dialog would not
        // be found and removed.
        privacyDialog.f2(dialogTransaction, "DIALOG_DATENSCHUTZ");
    }

    private void showLicenseDialog() {
        n_2 fragmentManager = this.D();
        v_2 dialogTransaction = fragmentManager.l();
        // The license dialog uses its own tag, so it can be replaced independently of the privacy
        // dialog.
        Fragment prevDialog = fragmentManager.g0("DialogLicense");

        if (prevDialog != null) {
            dialogTransaction.l(prevDialog);
        }

        dialogTransaction.f(null);

        LicenseDialog licenseDialog = new LicenseDialog();
        licenseDialog.f2(dialogTransaction, "DialogLicense");
    }

    @Override
    public View D0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impressum, container, false);

        Button privacyBtn = (Button) view.findViewById(R.id.impressum_databtn0);
        Button licenseBtn0 = (Button) view.findViewById(R.id.impressum_licensebtn0);
        Button licenseBtn1 = (Button) view.findViewById(R.id.impressum_licensebtn1);
        Button licenseBtn2 = (Button) view.findViewById(R.id.impressum_licensebtn2);

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });

        // All three license buttons open the same dialog.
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
