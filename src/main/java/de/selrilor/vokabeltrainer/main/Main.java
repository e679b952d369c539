/*
 * Runs the main activity, where a bottom navigation bar and an app-bar action panel decide which
 * fragment fills the main frame. Tab selections end in showPanel. It reuses a fragment found by
 * tag or creates one, tells it which sub-panel to show, records the choice in AppSettings, and
 * then calls applyMenuState to switch the app bar to the matching menu. App-bar action numbers are
 * routed to whichever fragment is added, and fragments report back through the listener interfaces
 * implemented here. currentPanel, previousPanel and skipAnimation are shared between calls: they
 * decide whether a panel change is skipped and which slide animation runs, while text-to-speech is
 * created and released with the lifecycle.
 */
package de.selrilor.vokabeltrainer.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.popup.ActionBarController;
import app.popup.MenuAnimator;
import app.popup.NavPanel;
import de.selrilor.vokabeltrainer.R;
import app.dialog.sort.EditFragment;
import app.dialog.sort.SortDialogFragment;
import file.browser.FileBrowserFragment;
import app.dialogs.LearnFragment;
import app.settings.SettingsFragment;
import app.settings.TextSpeakSettingsFragment;
import app.about.ImpressumFragment;
import app.about.MessageBanner;
import app.util.DensityUtils;
import app.util.TtsManager;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

public class Main extends AppCompatActivity implements FileBrowserFragment.FileBrowserCallbacks,
        LearnFragment.WordSelectListener, HelpFragment.HelpPageListener,
        TextSpeakSettingsFragment.TextSpeakListener, SortDialogFragment.SortDialogListener,
        SettingsFragment.SettingsListener {

    /**
     * Each fragment field is refreshed by tag lookup in showPanel and is never cleared afterwards.
     * Callers therefore test isAdded, not just null, to find out whether that fragment is the one
     * currently shown.
     */
    private FileBrowserFragment fileFragment;
    private LearnFragment karteiFragment;
    private ImpressumFragment impressumFragment;
    private HelpFragment helpFragment;
    private TextSpeakSettingsFragment textSpeakFragment;
    private EditFragment editFragment;
    private SettingsFragment settingsFragment;

    /**
     * The raw banner view found in onCreate. Messages go through snackbarHelper, which wraps it,
     * and each showMessage call first checks that helper for null.
     */
    private TextView snackbarView;
    private MessageBanner snackbarHelper;

    private ViewGroup navBarLayout;
    private FrameLayout appBarActionContainer;

    /**
     * The four tab buttons are handed to ActionBarController together with their layout in
     * initNavigation.
     */
    private ImageButton navTab1;
    private ImageButton navTab2;
    private ImageButton navTab3;
    private ImageButton navTab4;

    /**
     * Built in initNavigation. Its listener translates a selected tab id into a showPanel call,
     * and other code navigates by calling selectItem(id, false) on it.
     */
    private ActionBarController bottomNavigation;
    /**
     * NavPanel whose go(id) switches the app-bar menu. Its listener receives the numeric actions
     * that initNavigation dispatches to the added fragment.
     */
    private NavPanel appBarActions;

    /**
     * Holds the last menu id passed to showPanel, not a panel index. A second call with the same
     * menu id returns at once; it starts at -1 so the first call always proceeds.
     */
    private int currentPanel;
    /**
     * Holds the panel index of the previous showPanel call. Comparing it with the new index picks
     * the slide direction; it starts at -1.
     */
    private int previousPanel;
    /**
     * When true, the next showPanel that gets past its early return uses no_anim and then clears
     * the flag. onCreate sets it so the first panel appears without sliding.
     */
    private boolean skipAnimation;

    /**
     * Null while speech is off and after every onStop. Each use of it checks for null first.
     */
    private TtsManager ttsManager;
    private ReviewSettings speechPrefs;
    private AppSettings settings;

    /**
     * Shuts down the TTS engine and nulls the field so that a later initTts builds a fresh one. It
     * also undoes StoragePaths.register, so it runs from onStop and from onSpeechDisabled alike.
     */
    private void releaseTts() {
        if (ttsManager != null) {
            ttsManager.shutdown();
            ttsManager = null;
        }
        StoragePaths.unregister();
    }

    /**
     * The checks run in a fixed order and the first match wins: an active app-bar item, then edit
     * menu 211, then help, learn and settings when added. Anything else finishes the activity.
     */
    private void handleBackPress() {
        if (appBarActions.isActive()) {
            // While an app-bar item is active, back is consumed by that item, and no panel change
            // or finish happens.
            appBarActions.onItemAction();
        } else if (appBarActions.getCurrentId() == 211) {
            if (editFragment != null && editFragment.isAdded()) {
                editFragment.resetVocabPanel();
            }
        } else if (helpFragment != null && helpFragment.isAdded()) {
            // The activity closes only when navigateBackToIndex returns true. Otherwise the help
            // fragment handles the step itself.
            if (helpFragment.navigateBackToIndex()) {
                finish();
            }
        } else if (karteiFragment != null && karteiFragment.isAdded()) {
            // Learn modes step back one level. In 101, showKarteiDefault returns to the stored
            // earlier mode. 321 goes to 320, 320 goes to 317, and any other mode finishes.
            // Starting at 321, three presses reach 320, then 317, then finish.
            if (AppSettings.getLearnMode() == 101) {
                showKarteiDefault();
                if (appBarActions != null) {
                    appBarActions.clearModeMenu();
                }
            } else if (AppSettings.getLearnMode() == 320) {
                showPanel(2, 317);
            } else if (AppSettings.getLearnMode() == 321) {
                showPanel(2, 320);
            } else {
                finish();
            }
        } else if (settingsFragment != null && settingsFragment.isAdded()) {
            if (bottomNavigation == null) {
                return;
            }
            // settings sub-pages return to the tab they were opened from
            int stateId = AppSettings.getSettingsState();
            // The state was written by showPanel for panel index 4. State 1 returns to tab 1,
            // states 2 to 4 return to tab 2, and state 0, the plain settings menu 110, finishes
            // the activity.
            if (stateId == 1) {
                bottomNavigation.selectItem(1, false);
            } else if (stateId == 2) {
                bottomNavigation.selectItem(2, false);
            } else if (stateId == 3) {
                bottomNavigation.selectItem(2, false);
            } else if (stateId == 4) {
                bottomNavigation.selectItem(2, false);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * panelIndex chooses the fragment type: 0 file browser, 1 edit, 2 learn, 3 impressum, 4
     * settings, 5 text speak, 6 help. menuId chooses its sub-panel and app-bar menu. Repeating the
     * current menuId returns before anything changes, and in that case skipAnimation is also left
     * as it is.
     */
    private void showPanel(int panelIndex, int menuId) {
        if (currentPanel == menuId) {
            return;
        }
        currentPanel = menuId;

        // The slide direction follows the index order. Going from index 2 to 0 uses slide_in_left
        // and slide_out_right, while going from 0 to 2 or from the initial -1 uses slide_in_right
        // and slide_out_left. The animations only take effect when a new fragment is committed.
        int enterAnim = R.animator.no_anim,
                exitAnim = R.animator.no_anim;
        if (!skipAnimation) {
            if (previousPanel > panelIndex) {
                enterAnim = R.animator.slide_in_left;
                exitAnim = R.animator.slide_out_right;
            } else {
                enterAnim = R.animator.slide_in_right;
                exitAnim = R.animator.slide_out_left;
            }
        }

        // The flag is cleared right after being read, so only one transition skips its animation.
        skipAnimation = false;
        previousPanel = panelIndex;
        if (panelIndex == 0) {
            // An existing fragment with this tag is kept rather than replaced. Only the app-bar
            // menu is updated in that case.
            fileFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTDATEI1");
            if (fileFragment == null) {
                fileFragment = new FileBrowserFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(enterAnim, exitAnim);
                ft.replace(R.id.frameMainRoot, fileFragment, "FRAGMENTDATEI1");
                ft.commit();
            }
            applyMenuState(menuId);
        }
        if (panelIndex == 1) {
            editFragment = (EditFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTBEARBEITEN1");
            if (editFragment == null) {
                // A new EditFragment learns its first sub-panel through PANEL_KEY: 112 gives 1,
                // 114 gives 2 and 115 gives 3. Any other menu id, such as 113, leaves the bundle
                // empty.
                Bundle args = new Bundle();
                editFragment = new EditFragment();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();
                transaction.setCustomAnimations(enterAnim, exitAnim);
                if (menuId == 112) {
                    args.putInt("PANEL_KEY", 1);
                }
                if (menuId == 114) {
                    args.putInt("PANEL_KEY", 2);
                }
                if (menuId == 115) {
                    args.putInt("PANEL_KEY", 3);
                }
                editFragment.setArguments(args);
                transaction.replace(R.id.frameMainRoot, editFragment, "FRAGMENTBEARBEITEN1");
                transaction.commit();

            } else {
                // An already attached fragment switches its sub-panel in place with the same
                // mapping, without a new transaction.
                if (menuId == 112) {
                    editFragment.showPanel(1);
                }
                if (menuId == 114) {
                    editFragment.showPanel(2);
                }
                if (menuId == 115) {
                    editFragment.showPanel(3);
                }
            }

            // The listener is set on every call, so a newly created fragment instance also reports
            // to this activity.
            editFragment.setPanelListener(new EditFragment.FragmentListener() {
                @Override
                public void onEvent(int requestCode, int resultCode) {
                    // Request 23 switches the app bar to 115 on tablets or to 112 on phones and
                    // stores that menu for the tab.
                    if (requestCode == 23) {
                        if (AppSettings.getIsTablet() == true) {
                            applyMenuState(115);
                            AppSettings.setEditTablet(115);
                        } else {
                            applyMenuState(112);
                            AppSettings.setEditPhone(112);
                        }
                    }
                    // Request 24 shows menu 113 but stores 115 or 112, so reopening edit tab 1
                    // comes back to the stored menu, not to 113.
                    if (requestCode == 24) {
                        if (AppSettings.getIsTablet() == true) {
                            applyMenuState(113);
                            AppSettings.setEditTablet(115);
                        } else {
                            applyMenuState(113);
                            AppSettings.setEditPhone(112);
                        }
                    }
                    // Request 25 forwards resultCode as the app-bar count.
                    if (requestCode == 25) {
                        if (appBarActions != null) {
                            appBarActions.setCount(resultCode);
                        }
                    }
                }

                @Override
                public void onPanelScrolled(int panelIndex) {
                    appBarActions.onTabSwitch(panelIndex);
                }
            });
            // The menu is stored separately for tablet and phone, and tab 1 reads it back through
            // getEditTablet or getEditPhone.
            applyMenuState(menuId);
            if (AppSettings.getIsTablet() == true) {
                AppSettings.setEditTablet(menuId);
            } else {
                AppSettings.setEditPhone(menuId);
            }
        }
        if (panelIndex == 2) {
            // Same reuse-or-create pattern as the edit panel. Learn menu ids map to LearnFragment
            // panel constants, and 101 maps to the literal panel 6.
            karteiFragment = (LearnFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTKARTEI1");
            if (karteiFragment == null) {
                karteiFragment = new LearnFragment();
                Bundle args = new Bundle();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();
                transaction.setCustomAnimations(enterAnim, exitAnim);

                if (menuId == 102) {
                    args.putInt("PANEL_KEY", LearnFragment.EASY_LEARNING_PANEL);
                }
                if (menuId == 103) {
                    args.putInt("PANEL_KEY", LearnFragment.EASY_LEARNING_PANEL_REVERSED);
                }
                if (menuId == 106) {
                    args.putInt("PANEL_KEY", LearnFragment.HARD_LEARNING_PANEL);
                }
                if (menuId == 107) {
                    args.putInt("PANEL_KEY", LearnFragment.HARD_LEARNING_PANEL_REVERSED);
                }

                if (menuId == 101) {
                    args.putInt("PANEL_KEY", 6);
                }
                if (menuId == 317) {
                    args.putInt("PANEL_KEY", LearnFragment.QUIZ_PANEL);
                }
                if (menuId == 319) {
                    args.putInt("PANEL_KEY", LearnFragment.QUIZ_PANEL_REVERSED);
                }
                if (menuId == 320) {
                    args.putInt("PANEL_KEY", LearnFragment.QUIZ_SCORE);
                }
                if (menuId == 321) {
                    args.putInt("PANEL_KEY", LearnFragment.QUIZ_PANEL_MANAGEMENT);
                }
                karteiFragment.setArguments(args);
                transaction.replace(R.id.frameMainRoot, karteiFragment, "FRAGMENTKARTEI1");
                transaction.commit();

            } else {
                if (menuId == 102) {
                    karteiFragment.selectPanel(LearnFragment.EASY_LEARNING_PANEL);
                }
                if (menuId == 103) {
                    karteiFragment.selectPanel(LearnFragment.EASY_LEARNING_PANEL_REVERSED);
                }
                if (menuId == 106) {
                    karteiFragment.selectPanel(LearnFragment.HARD_LEARNING_PANEL);
                }
                if (menuId == 107) {
                    karteiFragment.selectPanel(LearnFragment.HARD_LEARNING_PANEL_REVERSED);
                }

                if (menuId == 101) {
                    karteiFragment.selectPanel(6);
                }

                if (menuId == 317) {
                    karteiFragment.selectPanel(LearnFragment.QUIZ_PANEL);
                }
                if (menuId == 319) {
                    karteiFragment.selectPanel(LearnFragment.QUIZ_PANEL_REVERSED);
                }
                if (menuId == 320) {
                    karteiFragment.selectPanel(LearnFragment.QUIZ_SCORE);
                }
                if (menuId == 321) {
                    karteiFragment.selectPanel(LearnFragment.QUIZ_PANEL_MANAGEMENT);
                }
            }

            // onFileListUpdated jumps straight to quiz menu 317 through showPanel. The other
            // callbacks forward counts and select mode to the app bar.
            karteiFragment.setPanelCallback(new LearnFragment.PanelCallback() {
                @Override
                public void onPanelScrolled(int position) {
                    appBarActions.setCount(position);
                }

                @Override
                public void onPanelToggled(boolean selectMode) {
                    appBarActions.setSelectMode(selectMode);
                }

                @Override
                public void onFileListUpdated() {
                    showPanel(2, 317);
                }

                @Override
                public void onPanelIndexChanged(int listSize) {
                    appBarActions.setSelectCount(listSize);
                }
            });

            applyMenuState(menuId);
            // The old mode is saved before the new one is written. For example, at 102,
            // showPanel(2, 101) stores lastLearn 102 and learnMode 101, and back or action 49 then
            // calls showKarteiDefault, which shows 102 again.
            AppSettings.setLastLearn(AppSettings.getLearnMode());
            AppSettings.setLearnMode(menuId);
        }

        if (panelIndex == 4) {
            // The settings state remembers which menu opened settings: 110 gives 0, 316 gives 1,
            // 314 gives 2, 315 gives 3 and 318 gives 4. handleBackPress and action 68 read it to
            // pick the tab to return to.
            if (menuId == 110) {
                AppSettings.setSettingsState(0);
            }
            if (menuId == 316) {
                AppSettings.setSettingsState(1);
            }
            if (menuId == 314) {
                AppSettings.setSettingsState(2);
            }
            if (menuId == 315) {
                AppSettings.setSettingsState(3);
            }
            if (menuId == 318) {
                AppSettings.setSettingsState(4);
            }
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTSETTINGS1");

            // A new fragment is committed, while an added one reloads its settings so it reflects
            // the state just stored.
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();

                transaction.setCustomAnimations(enterAnim, exitAnim);
                transaction.replace(R.id.frameMainRoot, settingsFragment, "FRAGMENTSETTINGS1");
                transaction.commit();

            } else if (settingsFragment.isAdded()) {
                settingsFragment.reloadSettings();
            }
            applyMenuState(menuId);
        }
        if (panelIndex == 5) {

            // The text speak, help and impressum panels have no sub-panels. They are created once
            // if missing, and then only the app-bar menu is applied.
            textSpeakFragment = (TextSpeakSettingsFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTTEXTSPEAK1");
            if (textSpeakFragment == null) {
                textSpeakFragment = new TextSpeakSettingsFragment();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();
                transaction.setCustomAnimations(enterAnim, exitAnim);
                transaction.replace(R.id.frameMainRoot, textSpeakFragment, "FRAGMENTTEXTSPEAK1");
                transaction.commit();


            }
            applyMenuState(menuId);
        }
        if (panelIndex == 6) {
            helpFragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTHILFE1");
            if (helpFragment == null) {
                helpFragment = new HelpFragment();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();
                transaction.setCustomAnimations(enterAnim, exitAnim);
                transaction.replace(R.id.frameMainRoot, helpFragment, "FRAGMENTHILFE1");
                transaction.commit();


            }
            applyMenuState(menuId);
        }
        if (panelIndex == 3) {
            impressumFragment = (ImpressumFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENTIMPRESSUM1");
            if (impressumFragment == null) {
                impressumFragment = new ImpressumFragment();
                FragmentManager fman = getSupportFragmentManager();
                FragmentTransaction transaction = fman.beginTransaction();
                transaction.setCustomAnimations(enterAnim, exitAnim);
                transaction.replace(R.id.frameMainRoot, impressumFragment, "FRAGMENTIMPRESSUM1");
                transaction.commit();


            }
            applyMenuState(menuId);
        }
    }

    /**
     * Maps a showPanel menu id to a NavPanel menu id. Ids that are not listed leave the app bar
     * unchanged. 317 and 319 both map to 227, and 101 picks 221 or 222 depending on the enlarged
     * selection box setting.
     */
    private void applyMenuState(int menuId) {
        if (menuId == 97) {
            appBarActions.go(205);
        }
        if (menuId == 102) {
            appBarActions.go(208);
        }
        if (menuId == 103) {
            appBarActions.go(209);
        }
        if (menuId == 106) {
            appBarActions.go(206);
        }
        if (menuId == 107) {
            appBarActions.go(207);
        }
        if (menuId == 101) {
            if (AppSettings.getSelectionBoxEnlarged()) {
                appBarActions.go(221);
            } else {
                appBarActions.go(222);
            }
        }

        if (menuId == 317) {
            appBarActions.go(227);
        }
        if (menuId == 320) {
            appBarActions.go(228);
        }
        if (menuId == 321) {
            appBarActions.go(229);
        }
        if (menuId == 319) {
            appBarActions.go(227);
        }

        if (menuId == 312) {
            appBarActions.go(219);
        }
        if (menuId == 110) {
            appBarActions.go(216);
        }
        if (menuId == 313) {
            appBarActions.go(220);
        }
        if (menuId == 111) {
            appBarActions.go(215);
        }
        if (menuId == 316) {
            appBarActions.go(223);
        }
        if (menuId == 314) {
            appBarActions.go(224);
        }
        if (menuId == 315) {
            appBarActions.go(225);
        }
        if (menuId == 318) {
            appBarActions.go(226);
        }
        if (menuId == 112) {
            appBarActions.go(210);
        }
        if (menuId == 113) {
            appBarActions.go(211);
        }
        if (menuId == 114) {
            appBarActions.go(213);
        }
        if (menuId == 115) {
            appBarActions.go(217);
        }
    }

    /**
     * Returns from mode 101 to the stored earlier learn mode, but only 102, 106 or 317 are
     * restored. Any other value, for example 103, falls back to 102.
     */
    private void showKarteiDefault() {
        int mode = AppSettings.getLastLearn();
        if (mode == 102 || mode == 106
                || mode == 317) {
            showPanel(2, mode);
        } else {
            showPanel(2, 102);
        }
    }

    /**
     * Does nothing without a TTS instance or pending speech. A non-empty pending string is passed
     * to setVoiceByName; it is called for the "datenLaden" event.
     */
    private void speakPendingText() {
        if (ttsManager == null || !ReviewSettings.hasPendingSpeech()) {
            return;
        }
        String text = ReviewSettings.getPendingSpeech();
        if (!text.isEmpty()) {
            ttsManager.setVoiceByName(text);
        }
    }

    /**
     * Any earlier "DialogSort" is removed in the same transaction, so at most one sort dialog is
     * shown. addToBackStack lets back pop the transaction, and show adds and commits it.
     */
    private void showSortDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        Fragment previousDialog = fm.findFragmentByTag("DialogSort");
        if (previousDialog != null) {
            ft.remove(previousDialog);
        }
        ft.addToBackStack(null);
        SortDialogFragment sortWizard = new SortDialogFragment();
        sortWizard.show(ft, "DialogSort");
    }

    /**
     * Looks up views, so it must run after setContentView. onCreate calls it before selecting the
     * first tab so that both listeners exist by then.
     */
    private void initNavigation() {
        navBarLayout = findViewById(R.id.navBarTabLayout);
        navTab1 = findViewById(R.id.navTab1);
        navTab2 = findViewById(R.id.navTab2);
        navTab3 = findViewById(R.id.navTab3);
        navTab4 = findViewById(R.id.navTab4);

        bottomNavigation = new ActionBarController(
                this,
                navBarLayout,
                navTab1,
                navTab2,
                navTab3,
                navTab4
        );
        bottomNavigation.setListener(new ActionBarController.SelectionListener() {
            @Override
            public void onItemSelected(int id) {

                // The tab id is persisted before switching, so onCreate can select the same tab
                // again after recreation.
                settings.setSelectedTab(id);

                if (id == 0) {
                    showPanel(0, 97);
                }
                if (id == 1) {
                    if (AppSettings.getIsTablet()) {
                        showPanel(1, AppSettings.getEditTablet());
                    } else {
                        showPanel(1, AppSettings.getEditPhone());
                    }
                }
                // Tab 2 restores the stored learn mode. An unrecognised value is replaced by 102
                // and stored before the panel is shown.
                if (id == 2) {
                    int mode = AppSettings.getLearnMode();
                    if (mode == 102) {
                        showPanel(2, 102);
                    } else if (mode == 103) {
                        showPanel(2, 103);
                    } else if (mode == 106) {
                        showPanel(2, 106);
                    } else if (mode == 107) {
                        showPanel(2, 107);
                    } else if (mode == 101) {
                        showPanel(2, 101);
                    } else if (mode == 317) {
                        showPanel(2, 317);
                    } else if (mode == 319) {
                        showPanel(2, 319);
                    } else if (mode == 320) {
                        showPanel(2, 320);
                    } else if (mode == 321) {
                        showPanel(2, 321);
                    } else {
                        AppSettings.setLearnMode(102);
                        showPanel(2, 102);
                    }
                }
                // Ids 3 to 6 open fixed menus: impressum 312, settings 110, text speak 313 and
                // help 111.
                if (id == 3) {
                    showPanel(3, 312);
                }
                if (id == 4) {
                    showPanel(4, 110);
                }
                if (id == 5) {
                    showPanel(5, 313);
                }
                if (id == 6) {
                    showPanel(6, 111);
                }
            }
        });

        appBarActionContainer = findViewById(R.id.appBar_actionContainer);
        appBarActions = new NavPanel(
                this,
                appBarActionContainer);

        // Every added fragment's block is checked in turn. Each action number appears in exactly
        // one block, so an action only takes effect when its fragment is added.
        appBarActions.setListener(new MenuAnimator.ItemListener() {
            @Override
            public void onItemSelected(int action) {
                if (fileFragment != null && fileFragment.isAdded()) {

                    // Actions 1 to 12 belong to the file browser. Actions 7 and 8 only switch the
                    // app-bar menu to 106 or 109.
                    if (action == 3) {
                        fileFragment.showSaveOpenDialog();
                    }
                    if (action == 4) {
                        fileFragment.openProjectEditor();
                    }
                    if (action == 5) {
                        fileFragment.launchProjectModeThree();
                    }
                    if (action == 6) {
                        fileFragment.launchProjectModeFour();
                    }
                    if (action == 7) {
                        appBarActions.go(106);
                    }
                    if (action == 10) {
                        // The banner shows only when the flag is set. The returned text is
                        // prefixed to the string resource.
                        FlaggedText result = fileFragment.deleteSelectedItem();
                        if (result.flag && snackbarHelper != null) {
                            String toast = getString(R.string.snack_datei_vok_delete);
                            snackbarHelper.showMessage(result.text + toast);
                        }
                    }
                    if (action == 8) {
                        appBarActions.go(109);
                    }
                    if (action == 11) {
                        fileFragment.renameSelectedItem();
                    }
                    if (action == 9) {
                        fileFragment.showExamplesDialog();
                    }
                    if (action == 1) {
                        fileFragment.enterSelectionMode();
                    }
                    if (action == 2) {
                        fileFragment.leaveSelectionMode();
                    }
                    if (action == 12) {
                        fileFragment.showNewFolderDialog(false);
                    }
                }

                if (editFragment != null && editFragment.isAdded()) {

                    // Actions 20 and 21 go through showPanel, so the edit menu is stored and the
                    // sub-panel changes as for a tab switch.
                    if (action == 20) {
                        showPanel(1, 112);
                    }
                    if (action == 21) {
                        showPanel(1, 114);
                    }
                    if (action == 13) {
                        editFragment.beginNewCard();
                    }
                    if (action == 14) {
                        editFragment.commitCard();
                    }
                    if (action == 15) {
                        editFragment.resetVocabPanel();
                    }
                    if (action == 16) {
                        // Actions 16 to 19 show their banner only when the edit method returns
                        // true.
                        boolean changed = editFragment.copyVocabToArchive();
                        if (changed && snackbarHelper != null) {
                            String toast = getString(R.string.snack_edit_vok_cut);
                            snackbarHelper.showMessage(toast);
                        }
                    }
                    if (action == 17) {
                        boolean changed = editFragment.deleteVocabEntry();
                        if (changed && snackbarHelper != null) {
                            String toast = getString(R.string.snack_edit_vok_delete);
                            snackbarHelper.showMessage(toast);
                        }
                    }
                    if (action == 18) {
                        boolean changed = editFragment.copyArchiveToVocab();
                        if (changed && snackbarHelper != null) {
                            String toast = getString(R.string.snack_edit_ablage_cut);
                            snackbarHelper.showMessage(toast);
                        }
                    }
                    if (action == 19) {
                        boolean changed = editFragment.deleteArchiveEntry();
                        if (changed && snackbarHelper != null) {
                            String toast = getString(R.string.snack_edit_ablage_delete);
                            snackbarHelper.showMessage(toast);
                        }
                    }
                    if (action == 45) {
                        editFragment.setEditMode(true);
                    }
                    if (action == 46) {
                        editFragment.setEditMode(false);
                    }

                    if (action == 22) {
                        showSortDialog();
                    }
                    if (action == 59) {
                        appBarActions.go(102);
                    }
                    if (action == 60) {
                        appBarActions.go(100);
                    }
                    if (action == 61) {
                        // Actions 61 and 62 pick between two app-bar menus depending on whether
                        // the archive list is selected.
                        if (AppSettings.getEditListAblageSelected() == false) {
                            appBarActions.go(102);
                        } else {
                            appBarActions.go(105);
                        }
                    }
                    if (action == 62) {
                        if (AppSettings.getEditListAblageSelected() == false) {
                            appBarActions.go(100);
                        } else {
                            appBarActions.go(104);
                        }
                    }
                    if (action == 63) {
                        appBarActions.go(110);
                    }
                    // Opens settings in state 1, so back and action 68 return to edit tab 1.
                    if (action == 67) {
                        showPanel(4, 316);
                    }
                }

                if (karteiFragment != null && karteiFragment.isAdded()) {
                    // Actions 64 to 66 open settings in states 2 to 4, and returning from any of
                    // them lands on learn tab 2.
                    if (action == 64) {
                        showPanel(4, 314);
                    }
                    if (action == 65) {
                        showPanel(4, 315);
                    }

                    if (action == 66) {
                        showPanel(4, 318);
                    }

                    if (action == 30) {
                        karteiFragment.startCurrentPanel();
                    }
                    if (action == 31) {
                        karteiFragment.stopQuizSession();
                    }
                    if (action == 32) {
                        karteiFragment.startQuizSession();
                    }
                    if (action == 33) {
                        karteiFragment.setPanelEnabled(true);
                    }
                    if (action == 34) {
                        karteiFragment.setPanelEnabled(false);
                    }
                    if (action == 55) {
                        karteiFragment.setPanelReversed(true);
                    }
                    if (action == 56) {
                        karteiFragment.setPanelReversed(false);
                    }
                    if (action == 57) {
                        karteiFragment.showPanelFirstPage();
                    }
                    if (action == 58) {
                        karteiFragment.showPanelSecondPage();
                    }

                    // Actions 24 to 26 set positions 0, 1 and 2 in order. Actions 27 to 29 set
                    // sizes 3, 1 and 2, which is not in order.
                    if (action == 24) {
                        karteiFragment.setPanelPosition(0);
                    }
                    if (action == 25) {
                        karteiFragment.setPanelPosition(1);
                    }
                    if (action == 26) {
                        karteiFragment.setPanelPosition(2);
                    }
                    if (action == 27) {
                        karteiFragment.setPanelSize(3);
                    }
                    if (action == 28) {
                        karteiFragment.setPanelSize(1);
                    }
                    if (action == 29) {
                        karteiFragment.setPanelSize(2);
                    }

                    // Action 37 switches the app bar only when selection mode is on or
                    // startManualSelection returns true; it is not called while selection
                    // mode is on.
                    if (action == 37) {
                        if (AppSettings.getSelectionMode()
                                || karteiFragment.startManualSelection()) {
                            appBarActions.go(107);
                        }
                    }
                    if (action == 44) {
                        karteiFragment.stopManualSelection();
                    }

                    if (action == 35) {
                        // Actions 35 and 36 show a banner only when the returned flag is set, with
                        // the returned text placed before the message resource.
                        FlaggedText stats = karteiFragment.createEmptyStats();
                        if (stats.flag && snackbarHelper != null) {
                            String toast = getString(R.string.snack_lern_ablage_delete);
                            snackbarHelper.showMessage(stats.text + toast);
                        }
                    }
                    if (action == 36) {
                        FlaggedText stats = karteiFragment.getCurrentWordStats();
                        if (stats.flag && snackbarHelper != null) {
                            String toast = getString(R.string.snack_lern_copy);
                            snackbarHelper.showMessage(stats.text + toast);
                        }
                    }

                    // Actions 71 and 77 both show menu 320.
                    if (action == 71) {
                        showPanel(2, 320);
                    }
                    if (action == 72) {
                        showPanel(2, 317);
                    }
                    if (action == 73) {
                        karteiFragment.showResultResetDialog();
                    }
                    if (action == 74) {
                        showPanel(2, 321);
                    }
                    if (action == 77) {
                        showPanel(2, 320);
                    }
                    if (action == 75) {
                        karteiFragment.showAddFileDialog();
                    }
                    if (action == 76) {
                        karteiFragment.showNewFolderDialog();
                    }

                    // These actions select learn sub-panels through showPanel, so each choice also
                    // updates lastLearn and learnMode.
                    if (action == 39) {
                        showPanel(2, 102);
                    }
                    if (action == 40) {
                        showPanel(2, 103);
                    }
                    if (action == 41) {
                        showPanel(2, 106);
                    }
                    if (action == 42) {
                        showPanel(2, 107);
                    }
                    if (action == 38) {
                        showPanel(2, 101);
                    }
                    if (action == 69) {
                        showPanel(2, 317);
                    }
                    if (action == 70) {
                        showPanel(2, 319);
                    }
                    if (action == 47) {
                        karteiFragment.commitResultSelection();
                    }
                    if (action == 48) {
                        karteiFragment.resumeResultPanel();
                    }
                    // Does the same as back in mode 101: it returns to the earlier learn mode and
                    // clears the mode menu.
                    if (action == 49) {
                        showKarteiDefault();
                        if (appBarActions != null) {
                            appBarActions.clearModeMenu();
                        }
                    }
                    if (action == 50) {
                        karteiFragment.resetResultPanel();
                    }
                    if (action == 51) {
                        karteiFragment.resetAllResultPanel();
                    }
                    if (action == 52) {
                        karteiFragment.applyResultItemStates();
                    }
                }

                if (helpFragment != null && helpFragment.isAdded()) {
                    if (action == 43) {
                        helpFragment.showPage(2);
                    }
                }

                if (settingsFragment != null && settingsFragment.isAdded()) {
                    // Uses the same tab mapping as handleBackPress, except that state 0 does
                    // nothing here instead of finishing.
                    if (action == 68) {
                        if (bottomNavigation != null) {
                            int id = AppSettings.getSettingsState();
                            if (id == 1) {
                                bottomNavigation.selectItem(1, false);
                            }
                            if (id == 2) {
                                bottomNavigation.selectItem(2, false);
                            }
                            if (id == 3) {
                                bottomNavigation.selectItem(2, false);
                            }
                            if (id == 4) {
                                bottomNavigation.selectItem(2, false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates at most one TtsManager. Status changes go to the text speak fragment if added,
     * otherwise to settings: true loads voices and false loads engines.
     */
    private void initTts() {
        if (ttsManager != null) {
            return;
        }
        ttsManager = new TtsManager(this);
        ttsManager.setCallback(new TtsManager.TtsCallback() {
            @Override
            public void onStatusChanged(boolean result) {
                if (textSpeakFragment != null && textSpeakFragment.isAdded()) {
                    if (result) {
                        textSpeakFragment.loadVoices();
                    } else {
                        textSpeakFragment.loadEngines();
                    }
                } else if (settingsFragment != null && settingsFragment.isAdded()) {
                    if (result) {
                        settingsFragment.loadVoices();
                    } else {
                        settingsFragment.loadEngines();
                    }
                }
            }

            @Override
            public void launchIntent(Intent intent, int requestCode) {
                try {
                    intentLauncher.launch(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires. Every result is forwarded to the TTS manager with
     * request code 977 and result code 0, together with the returned data.
     */
    ActivityResultLauncher intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {

                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    if (ttsManager != null) {
                        ttsManager.onActivityResult(977,
                                0,
                                result.getData());
                    }
                }
            });

    @Override
    public void onSpeechEnabled() {
        initTts();
    }

    @Override
    public void onVoiceSelected(int voiceBox) {
        if (ttsManager != null) {
            ttsManager.setVoice(voiceBox);
        }
    }

    @Override
    public void onEngineSelected(int engineBox) {
        if (ttsManager != null) {
            ttsManager.setEngine(engineBox);
        }
    }

    @Override
    public void onSpeechDisabled() {
        releaseTts();
    }

    /**
     * Speaks only while speech is enabled and the manager exists. side is passed through
     * unchanged.
     */
    @Override
    public void onWordSelected(Word item, int side) {
        if ( ReviewSettings.isSpeechEnabled() && ttsManager != null)
        {
            ttsManager.speakText(item, side);
        }

    }

    @Override
    public void onHelpPageChanged() {
        if ( appBarActions != null)
        {
            appBarActions.updateHelpButton();
        }
    }

    @Override
    public void applySort(int sortMode, int sortOption, boolean force) {
        if (force == true && editFragment.isAdded()) {
            editFragment.sortListPanel(sortMode, sortOption);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = new AppSettings(this);
        // Night mode is set before super.onCreate so the first inflation already uses it. Theme
        // values other than 1 and 2 leave the default mode in place.
        int theme = AppSettings.getTheme();

        if ( theme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_port);

        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBackPress();
                    }
                });

        // StoragePaths is built before register is called; register is undone in releaseTts, which
        // runs on every onStop, and done again in onResume.
        new StoragePaths(this);
        // -1 marks "no panel yet", so the first showPanel call never matches currentPanel and
        // always proceeds.
        previousPanel = -1;
        currentPanel = -1;
        skipAnimation = false;

        new DensityUtils(this);
        StoragePaths.register(this);

        // The device flags are stored before initNavigation and tab selection, because the tab
        // handler reads getIsTablet.
        AppSettings.setIsTablet(getResources().getBoolean(R.bool.isTablet));
        AppSettings.setIsPortrait(getResources().getBoolean(R.bool.isOrientPort));
        AppSettings.setSlideTime(getResources().getInteger(R.integer.anim_slide_time));

        speechPrefs = new ReviewSettings(this);

        snackbarView = findViewById(R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbarView);
        initNavigation();
        // The first tab selection after creation or recreation then appears without a slide.
        skipAnimation = true;
        // After recreation only the speech flag is restored from the bundle. A fresh start loads
        // the vocabulary file from the stored path, selects the saved tab, and then loads
        // VocabXmlStore.
        if (savedInstanceState != null) {

            ReviewSettings.setSpeechEnabled(savedInstanceState.getBoolean("TTS_ON_STATE_KEY", false));
            if (bottomNavigation != null) {
                bottomNavigation.selectItem(settings.getSelectedTab(), false);
            }
            skipAnimation = true;
        } else {
            VocabStore.loadFromPath(AppSettings.getVokFilePath());
            if (bottomNavigation != null) {
                bottomNavigation.selectItem(settings.getSelectedTab(), false);
            }
            VocabXmlStore.load();

        }
        // TTS starts only when speech is enabled, either restored from the bundle or already set.
        if ( ReviewSettings.isSpeechEnabled())
        {
            initTts();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSettings.setVokFilePath(VocabStore.getCurrentPath());
        settings.saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers storage again because every onStop unregisters it. TTS is rebuilt only when
        // speech is enabled.
        StoragePaths.register(this);

        if (ReviewSettings.isSpeechEnabled())
        {
            initTts();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the speech flag so onCreate can restore it after recreation.
        outState.putBoolean("TTS_ON_STATE_KEY", ReviewSettings.isSpeechEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // TTS and the storage registration are released on every stop; onResume registers the
        // storage again, and onResume and onCreate recreate TTS only when it was requested.
        releaseTts();
    }

    /**
     * Forwards to the edit fragment only when it is added.
     */
    @Override
    public void swapSides(boolean secondOnly) {
        if (editFragment.isAdded()) {
            editFragment.swapListSides(secondOnly);
        }
    }

    @Override
    public void onEvent(String type, String data) {
        // After data loads, the card index resets to 0 and derived learn modes fall back to their
        // base modes: 103 gives 102, 107 gives 106, 319 to 321 give 317, and 101 gives 102. Tab 2
        // is then selected.
        if (type.equals("datenLaden")) {
            speakPendingText();
            AppSettings.setCardIndex(0);
            int mode = AppSettings.getLearnMode();
            if (mode == 103) {
                AppSettings.setLearnMode(102);
            } else if (mode == 107) {
                AppSettings.setLearnMode(106);
            } else if (mode == 319 || mode == 320 || mode == 321) {
                AppSettings.setLearnMode(317);
            } else if (mode == 101) {
                AppSettings.setLearnMode(102);
            }
            if (karteiFragment != null) {
                karteiFragment.startTopPanel();
            }
            if (bottomNavigation != null) {
                bottomNavigation.selectItem(2, false);
            }
        }
        // Resets the stored edit menus to 112 for phones and 115 for tablets, then selects edit
        // tab 1.
        if (type.equals("bearbeitenLaden")) {
            AppSettings.setCardIndex(0);
            AppSettings.setEditPhone(112);
            AppSettings.setEditTablet(115);
            if (karteiFragment != null) {
                karteiFragment.startTopPanel();
            }
            if (bottomNavigation != null) {
                bottomNavigation.selectItem(1, false);
            }
        }
        if (type.equals("reset")) {
            AppSettings.setCardIndex(0);
            if (karteiFragment != null) {
                karteiFragment.startTopPanel();
            }
        }

        // The label is updated only when data is not null.
        if (type.equals("selectedItem") && data != null) {
            if (appBarActions != null) {
                appBarActions.setLabel(data);
            }
        }
        // Returns the app bar to 205, the same menu that applyMenuState uses for file menu 97.
        if ( type.equals("closeRenameCab") )
        {
            if ( appBarActions != null)
            {
                appBarActions.go(205);
            }
        }
    }
}
