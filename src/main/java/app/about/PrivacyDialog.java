/*
 * Shows the text of the raw datensch resource in a dialog without a title bar, reusing the license
 * dialog layout with its text and close button ids. onCreateDialog builds the window first.
 * onCreateView then binds the views and fills the text view from the resource before returning the
 * view, so the text is already set when the dialog appears.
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

public class PrivacyDialog extends DialogFragment {
    private TextView dialogText;

    /**
     * Reads the resource line by line and appends "\n" after each line, including the last. Any
     * failure while opening or reading is only printed, and the text gathered up to that point is
     * shown, which is empty if the resource could not be opened.
     */
    private void showRawText() {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream is = null;
        BufferedReader rd = null;

        try {
            is = this.getResources().openRawResource(R.raw.datensch);
            rd = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = rd.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader and the stream are closed in separate try blocks, so a failure on the
            // first close does not skip the second.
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

        // This assumes the view was already inflated, because dialogText is assigned in onCreateView before
        // this call.
        dialogText.setText(stringBuilder.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_impressum_license, container, false);

        dialogText = v.findViewById(R.id.dialog_impressum_licensetext);

        Button closeBtn = v.findViewById(R.id.dialog_impressum_closebtn);
        // When the dialog was shown through a back-stack transaction, as ImpressumFragment does,
        // dismissing it also pops that back stack entry.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dismiss();
            }
        });

        showRawText();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // This request must come before any content is set on the dialog, which happens only
            // after onCreateDialog returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Below API 21, or when the fragment has no context, the window keeps its default
            // background.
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
