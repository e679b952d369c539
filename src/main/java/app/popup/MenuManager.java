/*
 * Holds nine popup menus, each created on first need and then reused. Each init method builds a
 * popup and attaches a listener that translates the popup's own action ids into the app's command
 * ids before passing them to the inherited item listener. Callers must call the matching ensure
 * method before a show method, because every show method does nothing while its popup is still
 * null. The mode menu can be dropped with clearModeMenu so the next ensure call builds a fresh
 * one.
 */
package app.popup;

import android.content.Context;
import android.view.View;

public abstract class MenuManager extends MenuAnimator {

    // Context eigene Menues
    private WordListRightMenu contextMenu;
    private EditPhonePopup selectMenu;
    private LearnViewLeftMenu listMenu;
    private EditListMenu editMenu;

    private LearnSelectPopup modeMenu;
    private QuizFilePopup quizFileMenu;
    private QuizResultPopup quizResultMenu;

    private EditTabletPopup viewMenu;
    private LeftMenuPopup fileMenu;

    /**
     * Sets the context field inherited from MenuAnimator; the popups are built from it later, not
     * here.
     */
    public MenuManager(Context context) { this.context = context; }

    /**
     * INITIALIZE SUBMENUS: MAP POPUP ACTIONS TO COMMAND IDS
     */
    private void initFileMenu() {

        fileMenu = new LeftMenuPopup(this.context);
        // File menu actions 1 to 4 map to commands 3 to 6, action 5 to 8, action 6 to 9 and action
        // 7 to 7.
        fileMenu.setListener(new LeftMenuPopup.MenuActionListener() {
            @Override
            public void onAction(int actionId) {
                // Separate ifs rather than else-if, but each id matches one branch, so at most one
                // command is sent.
                if (actionId == 1) { listener.onItemSelected(3); }
                if (actionId == 2) { listener.onItemSelected(4); }
                if (actionId == 3) { listener.onItemSelected(5); }
                if (actionId == 4) { listener.onItemSelected(6); }
                if (actionId == 5) { listener.onItemSelected(8); }
                if (actionId == 6) { listener.onItemSelected(9); }
                if (actionId == 7) { listener.onItemSelected(7); }
            }
        });
    }
    private void initListMenu() {

        listMenu = new LearnViewLeftMenu(this.context);
        listMenu.setListener(new LearnViewLeftMenu.LearnViewListener() {
            @Override
            public void onItemSelected(int actionId) {
                // Action 5 maps to 38, actions 6 and 7 to 69 and 70, and 10, 11, 14, 15 to 33, 34,
                // 57, 58; action ids 8, 9, 12 and 13 send nothing.
                if (actionId == 1) { listener.onItemSelected(39); }
                if (actionId == 2) { listener.onItemSelected(40); }
                if (actionId == 3) { listener.onItemSelected(41); }
                if (actionId == 4) { listener.onItemSelected(42); }
                if (actionId == 6) { listener.onItemSelected(69); }
                if (actionId == 7) { listener.onItemSelected(70); }
                if (actionId == 5) { listener.onItemSelected(38); }
                if (actionId == 10) { listener.onItemSelected(33); }
                if (actionId == 11) { listener.onItemSelected(34); }
                if (actionId == 14) { listener.onItemSelected(57); }
                if (actionId == 15) { listener.onItemSelected(58); }
            }
        });
    }
    private void initEditMenu() {
        editMenu = new EditListMenu(this.context);
        editMenu.setListener(new EditListMenu.EditActionListener() {
            @Override
            public void onAction(int actionId) {
                // The edit menu's actions 0, 1, 2 send 62, 63, 67; the view menu sends the same
                // three commands for its actions 1, 2, 3, plus 61 for action 0.
                if (actionId == 0) { listener.onItemSelected(62); }
                if (actionId == 1) { listener.onItemSelected(63); }
                if (actionId == 2) { listener.onItemSelected(67); }
            }
        });
    }
    private void initViewMenu() {
        viewMenu = new EditTabletPopup(this.context);
        viewMenu.setListener(new EditTabletPopup.EditTabletListener() {
            @Override
            public void onItemSelected(int actionId) {
                if (actionId == 0) { listener.onItemSelected(61); }
                if (actionId == 1) { listener.onItemSelected(62); }
                if (actionId == 2) { listener.onItemSelected(63); }
                if (actionId == 3) { listener.onItemSelected(67); }
            }
        });
    }
    private void initSelectMenu() {
        selectMenu = new EditPhonePopup(this.context);
        selectMenu.setListener(new EditPhonePopup.EditPhoneListener() {
            @Override
            public void onItemSelected(int actionId) {
                // Action 2 sends command 67, the same command as the last action of the edit and
                // view menus.
                if (actionId == 0) { listener.onItemSelected(59); }
                if (actionId == 1) { listener.onItemSelected(60); }
                if (actionId == 2) { listener.onItemSelected(67); }
            }
        });
    }
    private void initContextMenu() {

        contextMenu = new WordListRightMenu(this.context);
        contextMenu.setListener(new WordListRightMenu.WordListListener() {
            @Override
            public void onItemSelected(int actionId) {
                // For example, action 17 sends 64 and action 1 sends 24; action ids with no
                // branch, such as 3, send nothing.
                if (actionId == 17) { listener.onItemSelected(64); }
                if (actionId == 18) { listener.onItemSelected(65); }
                if (actionId == 19) { listener.onItemSelected(66); }
                if (actionId == 7)  { listener.onItemSelected(30); }
                if (actionId == 8)  { listener.onItemSelected(31); }
                if (actionId == 9)  { listener.onItemSelected(32); }
                if (actionId == 1)  { listener.onItemSelected(24); }
                if (actionId == 2)  { listener.onItemSelected(25); }
                if (actionId == 6)  { listener.onItemSelected(27); }
                if (actionId == 4)  { listener.onItemSelected(28); }
                if (actionId == 5)  { listener.onItemSelected(29); }
                if (actionId == 12) { listener.onItemSelected(55); }
                if (actionId == 13) { listener.onItemSelected(56); }
            }
        });
    }
    private void initModeMenu() {

        modeMenu = new LearnSelectPopup(this.context);
        modeMenu.setListener(new LearnSelectPopup.LearnSelectListener() {
            @Override
            public void onItemSelected(int itemId) {

                // Mode ids 1, 2, 3 map to commands 50, 51, 52; any other id is ignored.
                if (itemId == 1) { listener.onItemSelected(50); }
                else if (itemId == 2) { listener.onItemSelected(51); }
                else if (itemId == 3) { listener.onItemSelected(52); }

            }
        });
    }
    private void initQuizFileMenu() {

        quizFileMenu = new QuizFilePopup(this.context);
        quizFileMenu.setListener(new QuizFilePopup.QuizFileListener() {
            @Override
            public void onItemSelected(int itemId) {

                // Only item 1 sends a command, 76.
                if (itemId == 1) { listener.onItemSelected(76); }
            }
        });
    }
    private void initQuizResultMenu() {

        quizResultMenu = new QuizResultPopup(this.context);
        quizResultMenu.setListener(new QuizResultPopup.QuizResultListener() {
            @Override
            public void onItemSelected(int itemId) {

                // Items 1 and 2 send 73 and 74.
                if (itemId == 1) { listener.onItemSelected(73); }
                else if (itemId == 2) { listener.onItemSelected(74); }
            }
        });
    }

    /**
     * Has no ensure call of its own, so nothing shows until ensureModeMenu has run.
     */
    void showModeMenu(View root) {
        if (modeMenu != null)
            modeMenu.show(root);
    }
    /**
     * Each ensure method builds its popup only once, so repeated calls keep the same instance and
     * listener.
     */
    void ensureQuizFileMenu() {
        if (quizFileMenu != null)
            return;
        initQuizFileMenu();
    }
    void showQuizFileMenu(View root) {
        if (quizFileMenu != null)
            quizFileMenu.show(root);
    }
    void ensureQuizResultMenu() {
        if (quizResultMenu != null)
            return;
        initQuizResultMenu();
    }
    void showQuizResultMenu(View root) {
        if (quizResultMenu != null)
            quizResultMenu.show(root);
    }

    void ensureFileMenu() {
        if (fileMenu != null)
            return;
        initFileMenu();
    }
    void showFileMenu(View root) { if (fileMenu != null) fileMenu.showAt(root); }

    /**
     * Also skips creation when the root view is null, so a later show with that root does nothing.
     */
    void ensureListMenu(View root) {
        if (root == null || listMenu != null)
            return;
        initListMenu();
    }

    void showListMenu(View root) {
        if (listMenu != null)
            listMenu.show(root);
    }

    void ensureEditMenu() {
        if (editMenu != null)
            return;
        initEditMenu();
    }

    void showEditMenu(View root) {
        if (editMenu != null)
            editMenu.showAt(root);
    }

    void ensureViewMenu() {
        if (viewMenu != null)
            return;
        initViewMenu();
    }
    void showViewMenu(View root) {
        if (viewMenu != null)
            viewMenu.show(root);
    }

    void ensureSelectMenu() {
        if (selectMenu != null)
            return;
        initSelectMenu();
    }

    void showSelectMenu(View root) {
        if (selectMenu != null)
            selectMenu.show(root);
    }

    void ensureContextMenu() {
        if (contextMenu != null)
            return;
        initContextMenu();
    }
    /**
     * Passes the mode straight through to the popup's show call.
     */
    void showContextMenu(View view, int mode) {
        if (contextMenu != null)
            contextMenu.show(view, mode);
    }
    void ensureModeMenu() {
        if (modeMenu != null)
            return;
        initModeMenu();
    }

    /**
     * The next ensureModeMenu call builds and wires a new popup.
     */
    public void clearModeMenu() {
        modeMenu = null;
    }
}
