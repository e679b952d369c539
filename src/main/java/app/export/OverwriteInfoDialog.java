/*
 * Shows a notice under the overwrite title with a single button that only closes the dialog; it
 * reads no arguments and reports nothing back.
 */
package app.export;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.selrilor.vokabeltrainer.R;

public class OverwriteInfoDialog extends DialogFragment {
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_datei_askforsaving, container, false);

        TextView titleTextView = rootView.findViewById(R.id.datei_dialog_title);
        Button positiveButton = rootView.findViewById(R.id.datei_dialog_btnYes);
        Button negativeButton = rootView.findViewById(R.id.datei_dialog_btnNo);

        // GONE rather than INVISIBLE, so the unused second button of the shared layout takes no
        // space.
        negativeButton.setVisibility(View.GONE);

        // The one remaining button carries the cancel text and does nothing but dismiss.
        String positiveText = getString(R.string.dlg_datei_btn_cancel);
        String dialogTitle = getString(R.string.dlg_datei_VokExport_Overwrite_title);

        positiveButton.setText(positiveText);

        titleTextView.setText(dialogTitle);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverwriteInfoDialog.this.dismiss();
            }
        });

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null) {
            // Removes the platform title bar before DialogFragment sets the content, leaving only
            // the layout's own title view.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The custom background applies only on API 21 and later and only while a Context is
            // attached; otherwise the default dialog background stays.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context ctx = getContext();
                if(ctx != null) {
                    dialog.getWindow().setBackgroundDrawable(
                            ContextCompat.getDrawable(ctx, R.drawable.dialogbg)
                    );
                }
            }
        }

        return dialog;
    }
}
