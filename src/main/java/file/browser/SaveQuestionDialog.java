/*
 * Asks whether changes should be saved and passes the yes or no answer to the parent fragment
 * through SaveChoiceListener, closing itself after either button. The listener is taken in
 * onAttach, so it is set again whenever the fragment is reattached. Both buttons call it without a
 * null check.
 */
package file.browser;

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

import de.selrilor.vokabeltrainer.R;

/**
 * This dialog asks the user whether changes to a document should be saved or not.
 * Contains two {@link Button} and one {@link TextView} view.
 */
public class SaveQuestionDialog extends androidx.fragment.app.DialogFragment {

    public interface SaveChoiceListener {
        void onSaveChoice(boolean saveNeeded);
    }

    private SaveChoiceListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_datei_askforsaving, container, false);

        TextView title = view.findViewById(R.id.datei_dialog_title);
        Button yesButton = view.findViewById(R.id.datei_dialog_btnYes);
        Button noButton = view.findViewById(R.id.datei_dialog_btnNo);

        title.setText(getString(R.string.dlg_datei_SaveOpen_title));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button reports its answer before calling dismiss, so the listener runs
                // while this fragment is still attached.
                listener.onSaveChoice(true);
                SaveQuestionDialog.this.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveChoice(false);
                SaveQuestionDialog.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the content view is set, which DialogFragment does
        // after this returns. The custom background applies only from API 21 on.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context context = getContext();
                if (context != null)
                    dialog.getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.dialogbg));
            }
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a ClassCastException if the host fragment
        // does not implement the listener interface.
        listener = (SaveChoiceListener) getParentFragment();
    }
}
