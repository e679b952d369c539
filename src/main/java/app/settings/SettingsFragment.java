/*
 * Shows one settings page at a time inside this fragment's child container and passes speech
 * events from the child pages up to the host. The page is picked by the stored settings state, 0
 * to 4. On view creation and on reloadSettings(), showSubFragment looks the page up by its tag and
 * only commits a replace when no page is registered under that tag. The card, list and quiz pages
 * are kept in fields so that loadEngines() and loadVoices() can send reload requests to whichever
 * of them is still added. The host context given to onAttach must implement SettingsListener.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.selrilor.vokabeltrainer.R;

import app.vocab.AppSettings;

/**
 * Implements the callback interface of each of the three child pages, and each callback is
 * forwarded unchanged to listener.
 */
public class SettingsFragment extends Fragment implements LearnCardSettingsFragment.SpeechChangeListener, VocabSettingsFragment.TtsListener, QuizSettingsFragment.SettingsListener {
    private LearnCardSettingsFragment cardFragment;
    /**
     * A no-op default, so a relayed event that arrives before onAttach replaces it does nothing
     * instead of throwing a NullPointerException.
     */
    private SettingsListener listener = new SettingsListener() {
        @Override
        public void onSpeechEnabled() {
        }

        @Override
        public void onEngineSelected(int engineIndex) {
        }

        @Override
        public void onVoiceSelected(int position) {
        }

        @Override
        public void onSpeechDisabled() {
        }
    };
    private VocabSettingsFragment listFragment;
    private QuizSettingsFragment quizFragment;

    /**
     * Contract for the host; onAttach casts the attaching context to this type.
     */
    public interface SettingsListener {
        void onSpeechEnabled();

        void onEngineSelected(int position);

        void onVoiceSelected(int position);

        void onSpeechDisabled();
    }

    // Reuses the sub-fragment already registered under its tag, otherwise adds a new one.
    private void showSubFragment(int settingsState) {
        // A state outside 0 to 4 matches no branch, so nothing is committed and the container
        // keeps whatever page it already shows.
        if (settingsState == 0) {
            // The tag lookup keeps a second copy from being stacked in the container when the view
            // is recreated; a page already registered under its tag is left as it is.
            ThemeSettingsFragment themeFragment = (ThemeSettingsFragment) getChildFragmentManager().findFragmentByTag("FRAGSETTALLG1");
            if (themeFragment == null) {
                themeFragment = new ThemeSettingsFragment();
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.replace(R.id.animFrameLayout_datei, themeFragment, "FRAGSETTALLG1");
                trans.commit();
            }
        }
        if (settingsState == 1) {
            SettingsEditFragment editFragment = (SettingsEditFragment) getChildFragmentManager().findFragmentByTag("FRAGSETTEDIT1");
            if (editFragment == null) {
                editFragment = new SettingsEditFragment();
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.replace(R.id.animFrameLayout_datei, editFragment, "FRAGSETTEDIT1");
                trans.commit();
            }
        }
        if (settingsState == 2) {
            LearnCardSettingsFragment cardFragment = (LearnCardSettingsFragment) getChildFragmentManager().findFragmentByTag("FRAGSETTCARD1");
            // The field takes the lookup result first, so it points at an existing page; if there
            // is none, it is overwritten with the new instance below. For any other state this
            // field keeps its last reference, which is why the load methods check isAdded().
            this.cardFragment = cardFragment;
            if (cardFragment == null) {
                cardFragment = new LearnCardSettingsFragment();
                this.cardFragment = cardFragment;
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.replace(R.id.animFrameLayout_datei, cardFragment, "FRAGSETTCARD1");
                // commit() is asynchronous, so the new page reports isAdded() as false until the
                // transaction runs, and a loadEngines() or loadVoices() call made right after can
                // skip it.
                trans.commit();
            }
        }
        if (settingsState == 3) {
            VocabSettingsFragment listFragment = (VocabSettingsFragment) getChildFragmentManager().findFragmentByTag("FRAGSETTLIST1");
            this.listFragment = listFragment;
            if (listFragment == null) {
                listFragment = new VocabSettingsFragment();
                this.listFragment = listFragment;
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.replace(R.id.animFrameLayout_datei, listFragment, "FRAGSETTLIST1");
                trans.commit();
            }
        }
        if (settingsState == 4) {
            QuizSettingsFragment quizFragment = (QuizSettingsFragment) getChildFragmentManager().findFragmentByTag("FRAGSETTQUIZ1");
            this.quizFragment = quizFragment;
            if (quizFragment == null) {
                quizFragment = new QuizSettingsFragment();
                this.quizFragment = quizFragment;
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.replace(R.id.animFrameLayout_datei, quizFragment, "FRAGSETTQUIZ1");
                trans.commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        showSubFragment(AppSettings.getSettingsState());
        return rootView;
    }

    /**
     * Re-reads the stored state; if that page is already registered, nothing changes.
     */
    public void reloadSettings() {
        showSubFragment(AppSettings.getSettingsState());
    }

    /**
     * Only the first remembered page that passes isAdded() is acted on; card, then list, then quiz, and
     * the rest are skipped.
     */
    public void loadEngines() {
        Fragment fragment = this.cardFragment;
        // isAdded() filters out a remembered page that a later replace has removed, so a stale
        // reference gets no reload call.
        if (fragment != null && fragment.isAdded()) {
            this.cardFragment.restoreEngines();
            return;
        }
        fragment = this.listFragment;
        if (fragment != null && fragment.isAdded()) {
            this.listFragment.restoreEngineSelection();
            return;
        }
        fragment = this.quizFragment;
        if (fragment != null && fragment.isAdded()) {
            this.quizFragment.loadEngines();
        }
    }

    /**
     * Same priority order as loadEngines(), calling the voice-side reload instead of the engine-side one.
     */
    public void loadVoices() {
        Fragment fragment = this.cardFragment;
        if (fragment != null && fragment.isAdded()) {
            this.cardFragment.restoreVoices();
            return;
        }
        fragment = this.listFragment;
        if (fragment != null && fragment.isAdded()) {
            this.listFragment.restoreVoiceSelection();
            return;
        }
        fragment = this.quizFragment;
        if (fragment != null && fragment.isAdded()) {
            this.quizFragment.loadVoices();
        }
    }

    /**
     * Each child event is relayed to the host callback of the same name.
     */
    @Override
    public void onSpeechEnabled() {
        this.listener.onSpeechEnabled();
    }

    @Override
    public void onVoiceSelected(int position) {
        this.listener.onVoiceSelected(position);
    }

    @Override
    public void onEngineSelected(int engineIndex) {
        this.listener.onEngineSelected(engineIndex);
    }

    @Override
    public void onSpeechDisabled() {
        this.listener.onSpeechDisabled();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the no-op listener; if the context does not implement SettingsListener, the
        // cast throws ClassCastException.
        this.listener = (SettingsListener) context;
    }
}
