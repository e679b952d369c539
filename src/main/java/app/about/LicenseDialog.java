/*
 * Shows the text of the raw license resource in a dialog without a title bar. The framework calls
 * onCreateDialog to build the window and then onCreateView. onCreateView binds the text view and
 * the close button, and only then reads the resource into the text view, so the reading step
 * relies on that binding having already happened.
 */
package app.about;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.selrilor.vokabeltrainer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseDialog extends DialogFragment {
    private TextView dialogText;

    /**
     * Reads the resource line by line and joins the lines again with "\n", so every line,
     * including the last, ends with a newline. If opening or reading fails, the error is only
     * printed and whatever was read so far is shown; that is an empty text when opening failed.
     */
    private void showRawText() {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream is = null;
        BufferedReader rd = null;

        try {
            is = this.getResources().openRawResource(R.raw.license);
            rd = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = rd.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close sits in its own try, so a failure while closing the reader still lets the
            // stream close be attempted.
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // dialogText must already be set by onCreateView; calling this earlier would throw a
        // NullPointerException.
        dialogText.setText(stringBuilder.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_impressum_license, container, false);

        dialogText = v.findViewById(R.id.dialog_impressum_licensetext);

        Button closeBtn = v.findViewById(R.id.dialog_impressum_closebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LicenseDialog.this.dismiss();
            }
        });

        showRawText();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The title feature has to be requested before the dialog gets its content, which the
            // base class sets after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The custom background is applied only on API 21 and later, and only while the
            // fragment has a context; otherwise the default window background stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context c = this.getContext();
                if (c != null) {
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.dialogbg));
                }
            }
        }
        return dialog;
    }
}
