/*
 * Hosts one switchable panel at a time inside a frame layout: word-list learning views, a quiz, a
 * results list, a quiz file browser or a quiz result view. selectPanel drives switchPanelMode,
 * which detaches the panel of the current mode and then builds or reattaches the one for the next
 * mode. If no view exists yet, the request is kept until onCreateView applies it. The public
 * setters and start/stop methods forward to whichever of the top, lower or quiz panel is attached,
 * checked in that order. Panel events go out through the PanelCallback and the host's
 * WordSelectListener, and the two dialogs report back through the listener methods this class
 * implements.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.FlaggedText;

/**
 * The two listener interfaces receive file creation from AddQuizFileDialog and result resets from
 * ResetResultDialog, and forward them to the file list panel and the quiz result panel.
 */
public class LearnFragment extends Fragment implements
        AddQuizFileDialog.FileCreateListener,
        ResetResultDialog.ResetListener{

    /**
     * Private, unlike the other modes, yet switchPanelMode handles it like them. selectPanel takes
     * any int, so a caller passing 6 still reaches the result panel.
     */
    private static final int PANEL_RESULT = 6;

    /**
     * Mode values are matched by equality in switchPanelMode. A value outside this set detaches
     * the current panel, attaches nothing and is still stored as the current mode, so
     * selectPanel(1) from EASY_LEARNING_PANEL leaves the frame without a panel.
     */
    public static final int NO_PANEL = -1;
    public static final int EASY_LEARNING_PANEL = 2;
    public static final int EASY_LEARNING_PANEL_REVERSED = 3;
    public static final int HARD_LEARNING_PANEL = 4;
    public static final int HARD_LEARNING_PANEL_REVERSED = 5;
    public static final int QUIZ_PANEL = 7;
    public static final int QUIZ_PANEL_REVERSED = 8;
    public static final int QUIZ_SCORE = 9;
    public static final int QUIZ_PANEL_MANAGEMENT = 10;

    /**
     * One flag per attachment of a shared view. The top panel object serves modes 2 and 3, the
     * lower panel modes 4 and 5, and the quiz panel modes 7 and 8, so each flag records which mode
     * put the object into the frame. topPanelInverted is the attach flag for the reversed top
     * mode.
     */
    private boolean topPanelAttached;
    private boolean topPanelInverted;
    private boolean lowerPanelAttached;
    private boolean lowerPanelAltAttached;
    private boolean quizPanelAttached;
    private boolean quizPanelAltAttached;

    /**
     * Parent of every panel view. While it is null, selectPanel treats the view as not yet created
     * and stores the request.
     */
    private FrameLayout animFrameLayout;
    private WordListPanel topPanel;
    private WordListView lowerPanel;
    private ResultPanel resultPanel;
    private QuizView quizPanel;
    /**
     * These three panels have no attach flag. A non-null field marks them as shown, because their
     * remove methods null the field.
     */
    private FileBrowserView fileListPanel;
    private QuizResultView reminderPanel;

    private View successPopup;

    /**
     * False until the first switch after onCreateView, so the initial panel appears without the
     * scale-in animation.
     */
    private boolean animatePanels;
    /**
     * Starts at the int default 0, which matches no remove branch, so the very first switch only
     * adds.
     */
    private int currentPanelMode;
    /**
     * Set by selectPanel while the frame is null and consumed once in onCreateView.
     */
    private boolean pendingPanelSet;
    private int pendingPanelMode;

    private WordSelectListener wordListener;
    /**
     * A no-op default gives panel events arriving before setPanelCallback somewhere to go.
     * Replacing it with null would make those forwards throw NullPointerException.
     */
    private PanelCallback panelCallback = new PanelCallback() {
        @Override
        public void onPanelToggled(boolean enlarged) {

        }

        @Override
        public void onPanelScrolled(int scrollDistance) {

        }

        @Override
        public void onPanelIndexChanged(int currentPage) {

        }

        @Override
        public void onFileListUpdated() {

        }

    };

    /**
     * Releases the panel before detaching it but keeps the object, so addTopPanel or
     * addTopPanelInverted can reattach it without rebuilding.
     */
    private void removeTopPanel(){
        if(!topPanelAttached){
            return;
        }
        if(topPanel != null) {
            topPanel.release();
            animFrameLayout.removeView(topPanel.getRootLayout());
            topPanelAttached = false;
        }
    }

    /**
     * Detaches the shared lower panel only if it was attached for the second list. The object is
     * kept for reuse by either lower mode.
     */
    private void removeLowerPanelAlt(){
        if(!lowerPanelAltAttached){
            return;
        }
        if(lowerPanel != null) {
            animFrameLayout.removeView(lowerPanel.getRootLayout());
            lowerPanelAltAttached = false;
        }
    }

    private void removeLowerPanel(){
        if(!lowerPanelAttached){
            return;
        }
        if(lowerPanel != null) {
            animFrameLayout.removeView(lowerPanel.getRootLayout());
            lowerPanelAttached = false;
        }
    }

    /**
     * Unlike the top and lower panels, the quiz panel is dropped after detaching. Each entry into
     * a quiz mode therefore builds a new QuizView and starts its deck afresh.
     */
    private void removeQuizPanel(){
        if(!quizPanelAttached){
            return;
        }
        if(quizPanel != null) {
            animFrameLayout.removeView(quizPanel.getRootLayout());
            quizPanel = null;
            quizPanelAttached = false;
        }
    }

    private void removeQuizPanelAlt(){
        if(!quizPanelAltAttached){
            return;
        }
        if(quizPanel != null) {
            animFrameLayout.removeView(quizPanel.getRootLayout());
            quizPanel = null;
            quizPanelAltAttached = false;
        }
    }

    /**
     * Nulling the field after removal keeps the rule that a non-null file list is in the frame,
     * and the next add builds a new instance.
     */
    private void removeFileListPanel(){
        if(fileListPanel != null){
            animFrameLayout.removeView(fileListPanel.getRootLayout());
            fileListPanel = null;
        }
    }

    private void removeReminderPanel(){
        if(reminderPanel != null){
            animFrameLayout.removeView(reminderPanel.getRootLayout());
            reminderPanel = null;
        }
    }

    /**
     * Same pattern as the file list: the next result mode creates a new ResultPanel with fresh
     * callbacks.
     */
    private void removeResultPanel(){
        if(resultPanel != null){
            animFrameLayout.removeView(resultPanel.getRootLayout());
            resultPanel = null;
        }
    }

    /**
     * Tears down the current mode before building the next, so a shared object such as the top
     * panel is detached before it is added again. Selecting the mode already shown therefore
     * removes and re-adds its panel. Example: going from EASY_LEARNING_PANEL to QUIZ_PANEL,
     * removeTopPanel releases and detaches the top panel, then addQuizPanel creates a QuizView,
     * starts its first deck and adds it at index 0.
     */
    private void switchPanelMode(int nextMode){
        if(currentPanelMode != NO_PANEL){
            if(currentPanelMode == EASY_LEARNING_PANEL){ removeTopPanel(); }
            if(currentPanelMode == EASY_LEARNING_PANEL_REVERSED){ removeTopPanelInverted(); }
            if(currentPanelMode == HARD_LEARNING_PANEL){ removeLowerPanel(); }
            if(currentPanelMode == HARD_LEARNING_PANEL_REVERSED){ removeLowerPanelAlt(); }
            if(currentPanelMode == PANEL_RESULT){ removeResultPanel(); }
            if(currentPanelMode == QUIZ_PANEL){ removeQuizPanel(); }
            if(currentPanelMode == QUIZ_PANEL_REVERSED){ removeQuizPanelAlt(); }
            if(currentPanelMode == QUIZ_SCORE){ removeReminderPanel(); }
            if(currentPanelMode == QUIZ_PANEL_MANAGEMENT){ removeFileListPanel(); }
        }
        // At most one add branch runs because the modes are distinct values. currentPanelMode is
        // set last, even for an unknown value.
        if(nextMode == EASY_LEARNING_PANEL){ addTopPanel(); }
        if(nextMode == EASY_LEARNING_PANEL_REVERSED){ addTopPanelInverted(); }
        if(nextMode == HARD_LEARNING_PANEL){ addLowerPanel(); }
        if(nextMode == HARD_LEARNING_PANEL_REVERSED){ addLowerPanelAlt(); }
        if(nextMode == PANEL_RESULT){ addResultPanel(); }
        if(nextMode == QUIZ_PANEL){ addQuizPanel(); }
        if(nextMode == QUIZ_PANEL_REVERSED){ addQuizPanelAlt(); }
        if(nextMode == QUIZ_SCORE){ addReminderPanel(); }
        if(nextMode == QUIZ_PANEL_MANAGEMENT){ addFileListPanel(); }
        currentPanelMode = nextMode;
    }

    /**
     * First shows the popup at full opacity, then fades it to transparent over 1500 ms and makes
     * it invisible when the fade ends. Cancelling the running animation first makes a repeated
     * call restart the fade from fully opaque.
     */
    private void hideSuccessPopup(){
        if(successPopup != null) {
            successPopup.animate().cancel();
            successPopup.setAlpha(1f);
            successPopup.setVisibility(View.VISIBLE);
            successPopup.animate().alpha(0f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    successPopup.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The pivot sits at the top edge and 0.2 px from the left, so the panel grows from its
     * top-left corner. Width scales from 0 and height from 20 percent up to full size over 250 ms,
     * slowing toward the end.
     */
    private void animatePanelIn(View v){
        v.setPivotY(0);
        v.setPivotX(0.2f);
        v.setScaleY(0.2f);
        v.setScaleX(0);
        DecelerateInterpolator decelerateInterpolator =
                new DecelerateInterpolator();
        v.animate().scaleY(1f).scaleX(1f).setInterpolator(decelerateInterpolator).setDuration(250);
    }

    /**
     * Puts the shared top panel into its B mode. The object is created only if missing, and the
     * add is skipped when the inverted flag is already set. Index 0 places the view first among
     * the frame's children, so it is drawn beneath any children already there.
     */
    private void addTopPanelInverted(){
        if(topPanel == null){ createTopPanel(); }
        if(!topPanelInverted){
            topPanel.switchToModeB(false);
            animFrameLayout.addView(topPanel.getRootLayout(), 0);
            topPanelInverted = true;
            if(animatePanels){ animatePanelIn(topPanel.getRootLayout()); }
        }
    }

    /**
     * Same as the inverted variant but in mode A with its own flag. The two top flags are not
     * cross-checked, so the other top mode must already have been removed, which switchPanelMode
     * does.
     */
    private void addTopPanel(){
        if(topPanel == null){ createTopPanel(); }
        if(!topPanelAttached){
            topPanel.switchToModeA(false);
            animFrameLayout.addView(topPanel.getRootLayout(), 0);
            topPanelAttached = true;
            if(animatePanels){ animatePanelIn(topPanel.getRootLayout()); }
        }
    }

    /**
     * The lower panel object is shared with the reversed mode. showFirstList chooses its content
     * before the view is attached.
     */
    private void addLowerPanel(){
        if(lowerPanel == null){ createLowerPanel(); }
        if(!lowerPanelAttached){
            lowerPanel.showFirstList();
            animFrameLayout.addView(lowerPanel.getRootLayout(), 0);
            lowerPanelAttached = true;
            if(animatePanels){ animatePanelIn(lowerPanel.getRootLayout()); }
        }
    }

    private void addLowerPanelAlt(){
        if(lowerPanel == null){ createLowerPanel(); }
        if(!lowerPanelAltAttached){
            lowerPanel.showSecondList();
            animFrameLayout.addView(lowerPanel.getRootLayout(), 0);
            lowerPanelAltAttached = true;
            if(animatePanels){ animatePanelIn(lowerPanel.getRootLayout()); }
        }
    }

    /**
     * Builds a new QuizView whenever the field is null, as it is after a quiz mode is left.
     * startFirstDeck runs before the view is attached.
     */
    private void addQuizPanel(){
        if(quizPanel == null){ createQuizPanel(); }
        if(!quizPanelAttached){
            quizPanel.startFirstDeck();
            animFrameLayout.addView(quizPanel.getRootLayout(), 0);
            quizPanelAttached = true;
            if(animatePanels){ animatePanelIn(quizPanel.getRootLayout()); }
        }
    }

    private void addQuizPanelAlt(){
        if(quizPanel == null){ createQuizPanel(); }
        if(!quizPanelAltAttached){
            quizPanel.startSecondDeck();
            animFrameLayout.addView(quizPanel.getRootLayout(), 0);
            quizPanelAltAttached = true;
            if(animatePanels){ animatePanelIn(quizPanel.getRootLayout()); }
        }
    }

    /**
     * Refreshes the browser each time it is shown, whether it was just built or not.
     */
    private void addFileListPanel(){
        if(fileListPanel == null){ createFileListPanel(); }
        fileListPanel.refresh();
        animFrameLayout.addView(fileListPanel.getRootLayout(), 0);
        if(animatePanels){ animatePanelIn(fileListPanel.getRootLayout()); }
    }

    /**
     * Refreshed on every entry into the score mode so it reflects current results.
     */
    private void addReminderPanel(){
        if(reminderPanel == null){ createReminderPanel(); }
        reminderPanel.refresh();
        animFrameLayout.addView(reminderPanel.getRootLayout(), 0);
        if(animatePanels){ animatePanelIn(reminderPanel.getRootLayout()); }
    }

    /**
     * Same sequence for the result panel: create if missing, refresh, attach at index 0, then
     * optionally animate.
     */
    private void addResultPanel(){
        if(resultPanel == null){
            createResultPanel();
        }
        resultPanel.refresh();
        animFrameLayout.addView(resultPanel.getRootLayout(), 0);
        if(animatePanels){ animatePanelIn(resultPanel.getRootLayout()); }
    }

    /**
     * Word selections are passed straight to wordListener. That field is set in onAttach, so the panel
     * must not report a selection before the fragment is attached.
     */
    private void createTopPanel(){
        topPanel = new WordListPanel(getActivity(), animFrameLayout);
        topPanel.setCardListener(new WordListPanel.WordListPanelListener(){

            @Override
            public void onCardAction(Word word, int type) {
                wordListener.onWordSelected(word, type);
            }

        });
        topPanel.setDeckListener(new WordListPanel.WordListPanelCallback(){

            @Override
            public void onPositionChanged(int position) {
                // Scroll positions from both list-type panels funnel into the same onPanelScrolled
                // callback.
                panelCallback.onPanelScrolled(position);
            }

            @Override
            public void onDeckEmpty() {
                // An emptied deck triggers the success popup fade.
                hideSuccessPopup();
            }

        });
    }

    /**
     * Wired like the top panel: clicks go to wordListener with their side, position changes go to
     * onPanelScrolled, and finishing the list shows the success popup. wordListener must already
     * be set by onAttach when a click arrives.
     */
    private void createLowerPanel(){
        lowerPanel = new WordListView(getActivity(), animFrameLayout);
        lowerPanel.setItemClickListener(new WordListView.WordClickListener() {
            @Override
            public void onWordClicked(Word word, int side) {
                wordListener.onWordSelected(word, side);
            }
        });
        lowerPanel.setCallback(new WordListView.WordListCallback() {

            @Override
            public void onPositionChanged(int position) {
                panelCallback.onPanelScrolled(position);
            }

            @Override
            public void onAllDone() {
                hideSuccessPopup();
            }

        });
    }

    private void createFileListPanel(){
        fileListPanel = new FileBrowserView(getActivity(), animFrameLayout);
        fileListPanel.setListener(new FileBrowserView.OnChangedListener(){

            @Override
            public void onChanged() {
                panelCallback.onFileListUpdated();
            }

        });
    }

    private void createReminderPanel(){
        reminderPanel = new QuizResultView(getActivity(), animFrameLayout);
    }

    /**
     * Answers go to the host as word selections, and an emptied quiz shows the success popup. Each
     * new QuizView gets these listeners afresh.
     */
    private void createQuizPanel(){
        quizPanel = new QuizView(getActivity(), animFrameLayout);
        quizPanel.setAnswerListener(new QuizView.OnAnswerListener() {

            @Override
            public void onAnswer(Word card, int side) {
                wordListener.onWordSelected(card, side);
            }

        });
        quizPanel.setEmptyListener(new QuizView.OnEmptyListener() {
            @Override
            public void onEmpty() {
                hideSuccessPopup();
            }
        });
    }

    /**
     * The result panel reports item selections and its enlarged state only through panelCallback,
     * never through wordListener.
     */
    private void createResultPanel(){
        resultPanel = new ResultPanel(getActivity(), animFrameLayout);
        resultPanel.setListener(new ResultPanel.ResultPanelCallback() {
            @Override
            public void onItemSelected(int index) {
                panelCallback.onPanelIndexChanged(index);
            }

            @Override
            public void onModeChanged(boolean enlarged) {
                panelCallback.onPanelToggled(enlarged);
            }
        });
    }

    /**
     * Passes the browser's current directory and the folder flag as arguments under these keys. A
     * dialog already present under the same tag is removed in the same transaction, so only one is
     * shown. show adds the new dialog and commits the transaction, and addToBackStack lets Back
     * undo it.
     */
    private void showQuizFileDialog(boolean isNewFolder, String currentAdress){
        Bundle data = new Bundle();
        data.putString("ADRESS_KEY", currentAdress);
        data.putBoolean("NEU_ORDNER_MODE_KEY", isNewFolder);
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTrans = fragManager.beginTransaction();
        Fragment prevDialog = fragManager.findFragmentByTag("QUIZDATEI_DIALOG_ADD");
        if (prevDialog != null) {
            fragTrans.remove(prevDialog);
        }
        fragTrans.addToBackStack(null);
        AddQuizFileDialog quizFileDialog = new AddQuizFileDialog();
        quizFileDialog.setArguments(data);
        quizFileDialog.show(fragTrans, "QUIZDATEI_DIALOG_ADD");
    }

    /**
     * Same single-instance pattern as the file dialog, under its own tag and without arguments.
     */
    private void showQuizResultResetDialog(){
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTrans = fragManager.beginTransaction();
        Fragment prevDialog = fragManager.findFragmentByTag("QUIZRESULT_DIALOG_RESET");
        if (prevDialog != null) {
            fragTrans.remove(prevDialog);
        }
        fragTrans.addToBackStack(null);
        ResetResultDialog dialog = new ResetResultDialog();
        dialog.show(fragTrans, "QUIZRESULT_DIALOG_RESET");
    }

    /**
     * Mirror of removeTopPanel for mode B: it releases and detaches the panel but keeps the
     * object, so switching between the two top modes reuses one WordListPanel.
     */
    private void removeTopPanelInverted(){
        if(!topPanelInverted){
            return;
        }
        if(topPanel != null) {
            topPanel.release();
            animFrameLayout.removeView(topPanel.getRootLayout());
            topPanelInverted = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is new here, so every attach flag is cleared. Panels from an earlier view are
        // not in this frame, and the one shown last still sits in the old one, so all are built
        // anew.
        final View v = inflater.inflate(R.layout.fragment_lernen_port, container, false);

        animFrameLayout = v.findViewById(R.id.animFrameLayout_kartei);

        successPopup = v.findViewById(R.id.success_popup);

        topPanel = null;
        lowerPanel = null;
        quizPanel = null;
        fileListPanel = null;
        reminderPanel = null;
        resultPanel = null;
        topPanelAttached = false;
        topPanelInverted = false;
        lowerPanelAttached = false;
        lowerPanelAltAttached = false;
        quizPanelAttached = false;
        quizPanelAltAttached = false;

        // The first panel appears without the grow-in effect; selectPanel turns animation on only
        // after that first switch.
        animatePanels = false;

        // Manual selection mode never survives into a new view; both settings are switched off together.
        if(AppSettings.getManualSelectionMode()) {
            AppSettings.setManualSelectionMode(false);
            AppSettings.setSelectionMode(false);
        }

        // On a first start the panel mode comes from the arguments, and the default is the easy
        // panel. When restoring from saved state, only a mode requested by selectPanel while no view
        // existed is applied. Otherwise no panel is shown here.
        if(savedInstanceState == null){
            Bundle data = getArguments();
            if(data == null){
                selectPanel(EASY_LEARNING_PANEL);
            }else{
                // A missing PANEL_KEY also falls back to the easy panel.
                int panelMode = data.getInt("PANEL_KEY", EASY_LEARNING_PANEL);
                selectPanel(panelMode);
            }
        }else{
            if(pendingPanelSet){
                selectPanel(pendingPanelMode);
            }
        }

        // The pending request is used once at most.
        pendingPanelSet = false;
        pendingPanelMode = NO_PANEL;

        return v;
    }

    /**
     * Acts on the top panel whenever the object exists, even while it is detached, unlike the
     * dispatch methods below, which check the attach flags.
     */
    public void startTopPanel(){
        if(topPanel != null){
            topPanel.resetDeck();
        }
    }

    /**
     * Dispatch order is top panel, then lower panel, then quiz. In the result, file list and score
     * modes the last branch runs and does nothing while quizPanel is null, as it is after a quiz
     * mode is left.
     */
    public void startCurrentPanel(){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.onDeckFinished(); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){
                lowerPanel.onLessonEnded();
            }
        }else{
            if(quizPanel != null){ quizPanel.restartDeck(); }
        }
    }

    /**
     * Result panel methods check only the field, which is non-null only while the result mode is
     * shown because removeResultPanel nulls it.
     */
    public void commitResultSelection(){
        if(resultPanel != null) {
            resultPanel.commitSelection();
        }
    }

    public void resetResultPanel(){
        if(resultPanel != null) {
            resultPanel.onReset();
        }
    }

    /**
     * Events from panels that are already built also reach the new callback, since their listeners
     * read this field at call time.
     */
    public void setPanelCallback(PanelCallback panelCallback){
        this.panelCallback = panelCallback;
    }

    /**
     * Same three-way dispatch as startCurrentPanel, using setShowSelectedWords on each panel type.
     */
    public void setPanelEnabled(boolean panelEnabled){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.setShowSelectedWords(panelEnabled); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setShowSelectedWords(panelEnabled); }
        }else{
            if(quizPanel != null){ quizPanel.setShowSelectedWords(panelEnabled); }
        }
    }

    /**
     * Also writes the shared stores VocabStore and VocabXmlStore if they have unsaved changes.
     */
    @Override
    public void onPause(){
        super.onPause();
        // The top panel is released on pause even when it is detached. The quiz panel only has its
        // pending work cancelled.
        if(topPanel != null){ topPanel.release(); }
        if(quizPanel != null){ quizPanel.cancelPending(); }
        VocabStore.save();
        VocabXmlStore.flush();
    }

    /**
     * Example: called before onCreateView with QUIZ_PANEL, it stores 7 as pending. onCreateView
     * applies that only when restoring from saved state; a first start uses the arguments instead
     * and discards the pending value.
     */
    public void selectPanel(int panelMode){
        // the view does not exist yet; the mode is applied once it is created
        if(animFrameLayout == null){
            pendingPanelMode = panelMode;
            pendingPanelSet = true;
            return;
        }
        switchPanelMode(panelMode);
        // Set after the switch, so only panels added by later calls are animated.
        animatePanels = true;
    }

    /**
     * The flag means different things per panel: it restarts the top deck in that direction, and
     * it sets shuffle on the lower list and on the quiz.
     */
    public void setPanelReversed(boolean isReversed){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.restartWith(isReversed); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setShuffle(isReversed); }
        }else{
            if(quizPanel != null){ quizPanel.setShuffleEnabled(isReversed); }
        }
    }

    /**
     * Acts only while the second list of the lower panel is shown and manual selection mode is on. It
     * switches both settings off and redraws that list.
     */
    public void stopManualSelection(){
        if(lowerPanelAltAttached){
            if(lowerPanel != null && AppSettings.getManualSelectionMode()){
                AppSettings.setManualSelectionMode(false);
                AppSettings.setSelectionMode(false);
                lowerPanel.showSecondList();
            }
        }
    }

    /**
     * Returns true only when the second lower list is attached and exists. In that case manual
     * selection and selection mode are switched on, and the list is redrawn to show it.
     */
    public boolean startManualSelection(){
        if(lowerPanelAltAttached){
            if(lowerPanel != null){
                AppSettings.setManualSelectionMode(true);
                AppSettings.setSelectionMode(true);
                lowerPanel.showSecondList();
                return true;
            }
        }
        return false;
    }

    public void resumeResultPanel(){
        if(resultPanel != null){ resultPanel.onResume(); }
    }
    public void resetAllResultPanel(){
        if(resultPanel != null){ resultPanel.onResetAll(); }
    }

    /**
     * The same int goes to the side mode, the sort mode or the answer side, depending on which
     * panel is attached. No range is checked here.
     */
    public void setPanelPosition(int panelPosition){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.setSideMode(panelPosition); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setSortMode(panelPosition); }
        }else{
            if(quizPanel != null){ quizPanel.setAnswerSide(panelPosition); }
        }
    }

    /**
     * Only the non-reversed top panel and the first lower list report a word. In every other mode,
     * or if the object is null, the result is a FlaggedText built with false.
     */
    public FlaggedText getCurrentWordStats(){
        if(topPanelAttached){
            if(topPanel != null){
                return topPanel.currentCardInfo();
            }
        }else if(lowerPanelAttached){
            if(lowerPanel != null){
                return lowerPanel.takeHighlightedWord();
            }
        }
        return new FlaggedText(false);
    }

    /**
     * panelSize is passed unchanged as the top panel's display mode, the lower list's adapter
     * filter or the quiz side text.
     */
    public void setPanelSize(int panelSize){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.setDisplayMode(panelSize); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setAdapterFilter(panelSize); }
        }else{
            if(quizPanel != null){ quizPanel.updateSideText(panelSize); }
        }
    }

    /**
     * The global selection mode setting is cleared before the panel is told, whichever panel is attached.
     */
    public void stopQuizSession(){
        AppSettings.setSelectionMode(false);
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){
                topPanel.disableSelectionMode();
            }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){
                lowerPanel.disableSelectionMode();
            }
        }else{
            if(quizPanel != null){ quizPanel.disableRepeatMode(); }
        }
    }

    /**
     * Called back by the file dialog. If the browser was left in the meantime, its field is null
     * and the result is dropped.
     */
    @Override
    public void onFileCreated(String mainAdress, String newAdress, boolean isNewFolder){
        if(fileListPanel != null){
            fileListPanel.updatePath(mainAdress, newAdress, isNewFolder);
        }
    }

    /**
     * Callback from the reset dialog. It reaches the quiz result view only while that view is
     * shown, since removeReminderPanel nulls it.
     */
    @Override
    public void onReset(){
        if(reminderPanel != null){
            reminderPanel.reset();
        }
    }

    public void applyResultItemStates(){
        if(resultPanel != null){
            resultPanel.applyItemStates();
        }
    }

    /**
     * Counterpart of stopQuizSession: it sets the global selection mode before switching the
     * attached panel into selection mode, or into repeat mode for the quiz.
     */
    public void startQuizSession(){
        AppSettings.setSelectionMode(true);
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.enableSelectionMode(); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.enableSelectionMode(); }
        }else{
            if(quizPanel != null){ quizPanel.enableRepeatMode(); }
        }
    }

    /**
     * Does nothing unless the file list is shown. The dialog opens on the browser's current
     * directory.
     */
    public void showNewFolderDialog(){
        if(fileListPanel != null){
            showQuizFileDialog(true, fileListPanel.getCurrentDir());
        }
    }

    public void showAddFileDialog(){
        if(fileListPanel != null){
            showQuizFileDialog(false, fileListPanel.getCurrentDir());
        }
    }

    /**
     * The reset dialog does not depend on any panel, so it can open in every mode; its result only
     * takes effect while the score view exists.
     */
    public void showResultResetDialog(){
        showQuizResultResetDialog();
    }

    /**
     * The host Context must implement WordSelectListener; otherwise the cast throws
     * ClassCastException and attaching fails.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        wordListener = (WordSelectListener) c;
    }

    /**
     * Page 0 maps to filter 0 on the top panel, direction 0 on the lower list and display mode 0
     * on the quiz. showPanelSecondPage uses 1 for each.
     */
    public void showPanelFirstPage(){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.setFilter(0); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setDirection(0); }
        }else{
            if(quizPanel != null){ quizPanel.setDisplayMode(0); }
        }
    }

    public void showPanelSecondPage(){
        if(topPanelAttached || topPanelInverted){
            if(topPanel != null){ topPanel.setFilter(1); }
        }else if(lowerPanelAttached || lowerPanelAltAttached){
            if(lowerPanel != null){ lowerPanel.setDirection(1); }
        }else{
            if(quizPanel != null){ quizPanel.setDisplayMode(1); }
        }
    }

    /**
     * Unlike the fallback in getCurrentWordStats, this one also carries an empty string.
     */
    public FlaggedText createEmptyStats(){
        return new FlaggedText(false, "");
    }

    /**
     * Receives events from every panel: onPanelScrolled from the top and lower lists,
     * onFileListUpdated from the browser, and onPanelToggled and onPanelIndexChanged from the
     * result panel.
     */
    public interface PanelCallback{
        void onPanelToggled(boolean isChecked);
        void onPanelScrolled(int scrollDistance);
        void onFileListUpdated();
        void onPanelIndexChanged(int currentPage);
    }

    /**
     * Implemented by the host Context. It receives words chosen in the top, lower and quiz panels,
     * together with the side or type those panels report.
     */
    public interface WordSelectListener{
        void onWordSelected(Word word, int side);
    }
}
