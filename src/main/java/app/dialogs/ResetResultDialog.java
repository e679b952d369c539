/*
 * Asks the user to confirm resetting quiz results. On confirmation it calls onReset on the parent
 * fragment and then dismisses; cancel only dismisses. The view and window setup follow the
 * file-creation dialog, reusing its layout ids for the title and buttons.
 */
package app.dialogs;

import android.content.Context;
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

public class ResetResultDialog extends DialogFragment {

    private TextView titleView;

    /**
     * Taken from the parent fragment in onAttach, so the dialog must be shown from a fragment that
     * implements ResetListener.
     */
    private ResetListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_quizresult_reset, container);
        titleView = v.findViewById(R.id.datei_neuDialog_title);
        Button btnSave = v.findViewById(R.id.datei_neuDialog_btnCreate);
        Button btnCancel = v.findViewById(R.id.datei_neuDialog_btnCancel);

        // Update text
        updateText();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified first and the dialog closed afterwards; choosing cancel
                // never reaches onReset.
                listener.onReset();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Remove title
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Requested before the content is set, so the dialog shows without a title bar; the
            // custom background is only applied from API 21 (Lollipop) on.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Context context = getContext();
                if(context != null)
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialogbg));
            }
        }

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Register the listener
        listener = (ResetListener) getParentFragment();
    }

    public interface ResetListener{
        void onReset();
    }

    private void updateText() {
        // The title is the only text set in code; unlike the file dialog there is no mode to
        // switch on.
        String title = getString(R.string.nav_lernenmenu_right_reset);
        titleView.setText(title);
    }
}
