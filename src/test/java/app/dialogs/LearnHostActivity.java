package app.dialogs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.vocab.AppSettings;
import app.vocab.StoragePaths;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

/** Plain host for the learn tab: records the words it is asked to speak. */
public class LearnHostActivity extends AppCompatActivity implements LearnFragment.WordSelectListener {

    final ArrayList<String> spoken = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        new AppSettings(this);
        new StoragePaths(this);
        StoragePaths.refresh();
    }

    @Override
    public void onWordSelected(Word word, int side) {
        spoken.add(word.vok1 + "/" + side);
    }
}
