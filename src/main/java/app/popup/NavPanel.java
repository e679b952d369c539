/*
 * Drives a navigation bar whose visible items depend on a numeric state id. navigate removes the
 * views tied to the current id, then inflates or re-adds the views for the new id and stores it as
 * currentId. Most items are inflated again on each show after a hide, while the two kartei items
 * and the help item are inflated once and toggled with shown flags. Ids 100, 102, 104, 105 and 110
 * go to bar helpers inherited from CabBar and are never stored in lastId, so onItemAction can
 * return to the last non-bar state. Tab switches and select-mode changes swap between paired ids,
 * and the help button's label follows the help page kept in AppSettings.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

public class NavPanel extends CabBar {
    /**
     * State id now displayed; -1 means nothing has been shown yet, which makes navigate skip its
     * hide step on the first call.
     */
    private int currentId = -1;
    /**
     * Return target for onItemAction: the last id left behind that is not a bar id from
     * isTopLevelId. It stays -1 until navigate first leaves a state, and going to -1 shows nothing
     * because no branch in navigate matches it.
     */
    private int lastId = -1;
    /**
     * The kartei and help items keep their inflated view after a hide, so these flags, not null
     * checks, record whether each one is attached to container; this keeps their show and hide
     * calls repeatable.
     */
    private boolean karteiVokShown = false;
    private boolean karteiAblageShown = false;
    private boolean helpShown = false;

    /**
     * Each item field holds the inflated layout while it is shown; apart from the kartei and help
     * items, the hide helpers reset it to null, so the next show inflates and wires a fresh copy.
     */
    private RelativeLayout karteiVokItem;
    private RelativeLayout karteiAblageItem;
    private RelativeLayout lernenVokItem;
    private RelativeLayout lernenSelectItem;
    private RelativeLayout lernenUnselectItem;
    private RelativeLayout lernenDateiItem;
    private RelativeLayout lernenQuizVokItem;
    private RelativeLayout lernenUnselectVokItem;
    private RelativeLayout lernenAblageItem;
    private RelativeLayout dateiItem;
    private RelativeLayout settingsItem;
    private RelativeLayout helpItem;
    private RelativeLayout impressumItem;
    private RelativeLayout editablagePhoneItem;
    private RelativeLayout editAddItem;
    private RelativeLayout editVokTabletItem;
    private RelativeLayout editSaveItem;
    private RelativeLayout textSpeakItem;

    /**
     * Points into the lernen select layout and is assigned only in showLernenSelect; until then
     * setSelectCount does nothing.
     */
    private TextView countText;
    /**
     * Found once when helpItem is first inflated; setHelpButton ignores calls while it is still
     * null, for example updateHelpButton before any showHelp.
     */
    private Button helpButton;

    public NavPanel(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    /**
     * The nulling hide helpers return early when their item is not inflated, so navigate can call
     * them for any old id without tracking whether the matching show ever ran.
     */
    private void hideDatei() {
        if (dateiItem == null) {
            return;
        }
        container.removeView(dateiItem);
        dateiItem = null;
    }

    private void hideEditablagePhone() {
        if (editablagePhoneItem == null) {
            return;
        }
        container.removeView(editablagePhoneItem);
        editablagePhoneItem = null;
    }

    private void hideEditSave() {
        if (editSaveItem == null) {
            return;
        }
        container.removeView(editSaveItem);
        editSaveItem = null;
    }

    private void hideEditAdd() {
        if (editAddItem == null) {
            return;
        }
        container.removeView(editAddItem);
        editAddItem = null;
    }

    private void hideEditVokTablet() {
        if (editVokTabletItem == null) {
            return;
        }
        container.removeView(editVokTabletItem);
        editVokTabletItem = null;
    }

    /**
     * Unlike the nulling helpers, this only detaches helpItem and clears helpShown, keeping the
     * view and its click listener for the next showHelp.
     */
    private void hideHelp() {
        if (!helpShown) {
            return;
        }
        if (helpItem != null) {
            container.removeView(helpItem);
            helpShown = false;
        }
    }

    private void hideImpressum() {
        if (impressumItem == null) {
            return;
        }
        container.removeView(impressumItem);
        impressumItem = null;
    }

    /**
     * Detaches but keeps karteiAblageItem; the next showKarteiAblage reuses it and its ItemTag
     * instead of inflating again.
     */
    private void hideKarteiAblage() {
        if (!karteiAblageShown) {
            return;
        }
        if (karteiAblageItem != null) {
            container.removeView(karteiAblageItem);
            karteiAblageShown = false;
        }
    }

    private void hideKarteiVok() {
        if (!karteiVokShown) {
            return;
        }
        if (karteiVokItem != null) {
            container.removeView(karteiVokItem);
            karteiVokShown = false;
        }
    }

    private void hideLernenAblage() {
        if (lernenAblageItem == null) {
            return;
        }
        container.removeView(lernenAblageItem);
        lernenAblageItem = null;
    }

    private void hideLernenVok() {
        if (lernenVokItem == null) {
            return;
        }
        container.removeView(lernenVokItem);
        lernenVokItem = null;
    }

    private void hideLernenDatei() {
        if (lernenDateiItem == null) {
            return;
        }
        container.removeView(lernenDateiItem);
        lernenDateiItem = null;
    }

    private void hideLernenUnselect() {
        if (lernenUnselectItem == null) {
            return;
        }
        container.removeView(lernenUnselectItem);
        lernenUnselectItem = null;
    }

    private void hideLernenQuizVok() {
        if (lernenQuizVokItem == null) {
            return;
        }
        container.removeView(lernenQuizVokItem);
        lernenQuizVokItem = null;
    }

    private void hideLernenSelect() {
        if (lernenSelectItem == null) {
            return;
        }
        container.removeView(lernenSelectItem);
        lernenSelectItem = null;
    }

    private void hideLernenUnselectVok() {
        if (lernenUnselectVokItem == null) {
            return;
        }
        container.removeView(lernenUnselectVokItem);
        lernenUnselectVokItem = null;
    }

    /**
     * settingsItem is shared by ids 216 and 223 to 226, so navigate calls this when leaving any of
     * them.
     */
    private void hideSettings() {
        if (settingsItem == null) {
            return;
        }
        container.removeView(settingsItem);
        settingsItem = null;
    }

    private void hideTextSpeak() {
        if (textSpeakItem == null) {
            return;
        }
        container.removeView(textSpeakItem);
        textSpeakItem = null;
    }

    @Override
    public void onItemAction() {
        // Return to the last remembered menu
        int previousId = currentId;
        // previousId was captured before this call because navigate overwrites currentId. Example:
        // from 208, go(100) stores 208 in lastId; here go(208) hides the bar, keeps lastId at 208
        // since 100 is a bar id, re-shows the kartei vok item, then reports 44 because previousId
        // 100 is not 110.
        go(lastId);

        // Leaving the sort bar (110) goes back without reporting 44; any other previous id,
        // including -1 or a non-bar state, reports it.
        if (previousId != 110) {
            listener.onItemSelected(44);
        }
    }

    /**
     * Runs the hide step for the old id, then updates lastId, then the show step for the new id.
     * This order keeps old and new views from sitting in container together and lets a shared
     * field such as settingsItem be re-inflated for the new id. Calling it with the current id
     * hides and re-shows the same item and, for a non-bar id, sets lastId to that same id.
     */
    private void navigate(int id) {

        // 1. Hide unnecessary entries (based on the current element's id)
        if (currentId != -1) {
            // At most one branch matches a given id; an id with no branch removes nothing here.
            if (currentId == 205) {
                hideDatei();
            }
            if (currentId == 208) {
                hideKarteiVok();
            }
            if (currentId == 209) {
                hideKarteiAblage();
            }
            if (currentId == 206) {
                hideLernenVok();
            }
            if (currentId == 207) {
                hideLernenAblage();
            }
            if (currentId == 210) {
                hideEditAdd();
            }
            if (currentId == 211) {
                hideEditSave();
            }
            if (currentId == 213) {
                hideEditablagePhone();
            }
            // 100 and 104 share the delete dark bar, 102 and 105 the move bar, and 107 and 108 the
            // delete alt bar; the show step passes the id on to these bars.
            if (currentId == 100) {
                hideDeleteDarkBar();
            }
            if (currentId == 104) {
                hideDeleteDarkBar();
            }
            if (currentId == 102) {
                hideMoveBar();
            }
            if (currentId == 105) {
                hideMoveBar();
            }
            if (currentId == 110) {
                hideSortBar();
            }
            if (currentId == 106) {
                hideRenameBar();
            }
            if (currentId == 109) {
                hideDeleteBar();
            }
            if (currentId == 107) {
                hideDeleteAltBar();
            }
            if (currentId == 108) {
                hideDeleteAltBar();
            }
            if (currentId == 219) {
                hideImpressum();
            }
            if (currentId == 220) {
                hideTextSpeak();
            }
            if (currentId == 215) {
                hideHelp();
            }
            if (currentId == 216) {
                hideSettings();
            }
            if (currentId == 217) {
                hideEditVokTablet();
            }
            if (currentId == 221) {
                hideLernenSelect();
            }
            if (currentId == 222) {
                hideLernenUnselectVok();
            }
            // 223 to 226 reuse settingsItem like 216, so leaving any of them detaches it and
            // clears the field, which lets showSettings inflate the layout that matches the next
            // id.
            if (currentId == 223) {
                hideSettings();
            }
            if (currentId == 224) {
                hideSettings();
            }
            if (currentId == 225) {
                hideSettings();
            }
            if (currentId == 226) {
                hideSettings();
            }
            if (currentId == 227) {
                hideLernenQuizVok();
            }
            if (currentId == 228) {
                hideLernenUnselect();
            }
            if (currentId == 229) {
                hideLernenDatei();
            }
        }

        // Bar ids are skipped so lastId keeps pointing at the state underneath a bar: 206 to 110
        // stores 206, then 110 to 206 leaves it at 206 instead of 110. On the first call currentId
        // is -1, so lastId stays -1.
        if (!isTopLevelId(currentId)) {
            lastId = currentId;
        }

        // 2. Show necessary entries (based on the next element's id)
        if (id == 205) {
            showDatei();
        }
        if (id == 208) {
            showKarteiVok();
        }
        if (id == 209) {
            showKarteiAblage();
        }
        if (id == 206) {
            showLernenVok();
        }
        if (id == 207) {
            showLernenAblage();
        }
        if (id == 210) {
            showEditAdd();
        }
        if (id == 211) {
            showEditSave();
        }
        if (id == 213) {
            showEditablagePhone();
        }
        // Paired bar ids pass the id through, so one bar helper can tell 100 from 104 and 102 from
        // 105.
        if (id == 100) {
            showDeleteDarkBar(id);
        }
        if (id == 104) {
            showDeleteDarkBar(id);
        }
        if (id == 102) {
            showMoveBar(id);
        }
        if (id == 105) {
            showMoveBar(id);
        }
        if (id == 110) {
            showSortBar();
        }
        if (id == 106) {
            showRenameBar();
        }
        if (id == 109) {
            showDeleteBar();
        }
        if (id == 107) {
            showDeleteAltBar(id);
        }
        if (id == 108) {
            showDeleteAltBar(id);
        }
        if (id == 219) {
            showImpressum();
        }
        if (id == 220) {
            showTextSpeak();
        }
        if (id == 215) {
            showHelp();
        }
        // Settings entries pass their id because showSettings picks both layout and title from it.
        if (id == 216) {
            showSettings(216);
        }
        if (id == 217) {
            showEditVokTablet();
        }
        if (id == 221) {
            showLernenSelect();
        }
        if (id == 222) {
            showLernenUnselectVok();
        }
        if (id == 223) {
            showSettings(223);
        }
        if (id == 224) {
            showSettings(224);
        }
        if (id == 225) {
            showSettings(225);
        }
        if (id == 226) {
            showSettings(226);
        }
        if (id == 227) {
            showLernenQuizVok();
        }
        if (id == 228) {
            showLernenUnselect();
        }
        if (id == 229) {
            showLernenDatei();
        }

        // 3. Set currentId to current id
        currentId = id;
    }

    /**
     * With showBackIcon the label gets a leading back arrow and the button becomes clickable;
     * otherwise the icon is cleared and clicks are disabled.
     */
    private void setHelpButton(String text, boolean showBackIcon) {
        if (helpButton != null) {
            helpButton.setText(text);
            if (showBackIcon) {
                helpButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back), null, null, null);
                helpButton.setClickable(true);
            } else {
                helpButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                helpButton.setClickable(false);
            }
        }
    }

    /**
     * Bar ids that navigate never stores in lastId. 106, 107, 108 and 109 also go to bar helpers
     * but are not listed, so they are remembered like ordinary states.
     */
    private boolean isTopLevelId(int id) {
        return id == 100
                || id == 102
                || id == 110
                || id == 104
                || id == 105;
    }

    /**
     * Returns early while dateiItem is attached, so a repeated show neither inflates nor adds a
     * second copy; the action button reports code 12 through an ItemClickHandler.
     */
    private void showDatei() {
        if (dateiItem != null) {
            return;
        }
        // Inflating with attachToRoot false gives the layout the container's layout params without
        // adding it; addView below attaches it once the listeners are set.
        dateiItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_datei, container, false);
        ImageButton menuButton = dateiItem.findViewById(R.id.item1);
        ImageButton actionButton = dateiItem.findViewById(R.id.item2);

        actionButton.setOnClickListener(new ItemClickHandler(12));
        ensureFileMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileMenu(v);
            }
        });

        container.addView(dateiItem);
        animateIn(actionButton, 200L);
        animateInOvershoot(menuButton, 350L);
    }

    private void showEditablagePhone() {
        if (editablagePhoneItem != null) {
            return;
        }
        editablagePhoneItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_editablage_phone, container, false);
        ImageButton menuButton = editablagePhoneItem.findViewById(R.id.item1);
        ImageButton selectButton = editablagePhoneItem.findViewById(R.id.item2);
        Button backButton = editablagePhoneItem.findViewById(R.id.item4);

        ensureEditMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMenu(v);
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the move-bar id from the saved list choice: 105 when
                // getEditListAblageSelected is true, else 102. Entering the bar from here stores
                // 213 in lastId, so onItemAction later re-shows this item, and onTabSwitch can
                // swap 102 and 105 meanwhile.
                go(AppSettings.getEditListAblageSelected() ? 105 : 102);
            }
        });
        backButton.setOnClickListener(new ItemClickHandler(20));

        container.addView(editablagePhoneItem);
        animateIn(selectButton, 200L);
        animateInOvershoot(menuButton, 350L);
    }

    private void showEditSave() {
        if (editSaveItem != null) {
            return;
        }
        editSaveItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_editsave_phone, container, false);
        Button firstButton = editSaveItem.findViewById(R.id.item1);
        Button secondButton = editSaveItem.findViewById(R.id.item2);

        firstButton.setOnClickListener(new ItemClickHandler(14));
        secondButton.setOnClickListener(new ItemClickHandler(15));

        container.addView(editSaveItem);
        animateIn(secondButton, 250L);
        animateIn(firstButton, 50L);
    }

    private void showEditAdd() {
        if (editAddItem != null) {
            return;
        }
        editAddItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_editadd_phone, container, false);
        ImageButton menuButton = editAddItem.findViewById(R.id.item1);
        ImageButton actionButton = editAddItem.findViewById(R.id.item2);
        Button extraButton = editAddItem.findViewById(R.id.item4);

        // The menu button here opens the select menu, while the edit-vok tablet item uses the view
        // menu; both items' action buttons report code 13.
        ensureSelectMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectMenu(v);
            }
        });
        actionButton.setOnClickListener(new ItemClickHandler(13));
        extraButton.setOnClickListener(new ItemClickHandler(21));

        container.addView(editAddItem);
        animateIn(actionButton, 200L);
        animateInOvershoot(menuButton, 350L);
    }

    private void showEditVokTablet() {
        if (editVokTabletItem != null) {
            return;
        }
        editVokTabletItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_editvok_tablet, container, false);
        ImageButton menuButton = editVokTabletItem.findViewById(R.id.item1);
        ImageButton actionButton = editVokTabletItem.findViewById(R.id.item2);

        ensureViewMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewMenu(v);
            }
        });
        actionButton.setOnClickListener(new ItemClickHandler(13));

        container.addView(editVokTabletItem);
        animateIn(actionButton, 350L);
        animateInOvershoot(menuButton, 500L);
    }

    /**
     * Inflates and wires helpItem on first use; later calls reuse it and only re-attach it while
     * helpShown is false.
     */
    private void showHelp() {
        if (helpItem == null) {
            helpItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_help, container, false);
            helpButton = helpItem.findViewById(R.id.item1);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click reports 43, resets the stored help page to 1 and relabels the
                    // button, which turns it back into the plain non-clickable title.
                    listener.onItemSelected(43);
                    AppSettings.setHelpPage(1);
                    updateHelpButton();
                }
            });

            ItemTag tag = new ItemTag();
            tag.mainView = helpButton;
            helpItem.setTag(tag);
        }

        // With helpShown true the item is already attached, and adding a view that already has a
        // parent would throw.
        if (helpShown) {
            return;
        }
        // Relabelled after setOnClickListener, which marks a view clickable, so setHelpButton sets
        // the final clickable state for the current page; it also runs before attaching so the
        // item appears with the right label.
        updateHelpButton();

        container.addView(helpItem);
        helpShown = true;
    }

    /**
     * On tablets the title stays plain whatever the page. On phones page 1 gives the plain title
     * without arrow, pages 2 to 14 each show their own label with a back arrow and a clickable
     * button, and any other value leaves the button as it was. Can be called after
     * AppSettings.setHelpPage to refresh the label, and does nothing before helpItem exists.
     */
    public void updateHelpButton() {
        if (AppSettings.getIsTablet()) {
            setHelpButton(context.getString(R.string.nav_overflowmenu_hilfe), false);
        }
        else {
            int helpPage = AppSettings.getHelpPage();
            if (helpPage == 1) {
                setHelpButton(context.getString(R.string.nav_overflowmenu_hilfe), false);
            }
            if (helpPage == 2) {
                setHelpButton(context.getString(R.string.help_idx_01), true);
            }
            if (helpPage == 3) {
                setHelpButton(context.getString(R.string.help_idx_02), true);
            }
            if (helpPage == 4) {
                setHelpButton(context.getString(R.string.help_idx_03), true);
            }
            if (helpPage == 5) {
                setHelpButton(context.getString(R.string.help_idx_04), true);
            }
            if (helpPage == 6) {
                setHelpButton(context.getString(R.string.help_idx_05), true);
            }
            if (helpPage == 7) {
                // Example: page 7 shows the nav_overflowmenu_textinsprache text with the arrow,
                // and tapping it returns to page 1 and the plain title.
                setHelpButton(context.getString(R.string.nav_overflowmenu_textinsprache), true);
            }
            if (helpPage == 8) {
                setHelpButton(context.getString(R.string.help_idx_07), true);
            }
            if (helpPage == 9) {
                setHelpButton(context.getString(R.string.nav_hilfe_voktool), true);
            }
            if (helpPage == 10) {
                setHelpButton(context.getString(R.string.nav_hilfe_uber), true);
            }
            if (helpPage == 11) {
                setHelpButton(context.getString(R.string.help_idx_00), true);
            }
            if (helpPage == 12) {
                setHelpButton(context.getString(R.string.help_idx_10), true);
            }
            if (helpPage == 13) {
                setHelpButton(context.getString(R.string.help_idx_06), true);
            }
            if (helpPage == 14) {
                setHelpButton(context.getString(R.string.help_idx_11), true);
            }
        }
    }

    /**
     * The impressum and text-speak items have no listeners; they are only inflated and attached.
     */
    private void showImpressum() {
        if (impressumItem != null) {
            return;
        }
        impressumItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_impressum, container, false);

        container.addView(impressumItem);
    }

    /**
     * Split into a one-time build and an attach step: the layout, menu listeners and ItemTag are
     * created on first use, and a later call with karteiAblageShown false only re-adds the same
     * view and replays the menu button animation.
     */
    private void showKarteiAblage() {
        if (karteiAblageItem == null) {
            karteiAblageItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_kartei_ablage, container, false);
            ImageButton menuButton = karteiAblageItem.findViewById(R.id.item1);
            Button itemButton = karteiAblageItem.findViewById(R.id.item3);

            ensureContextMenu();
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context menu is opened with 1 for both kartei items, 2 for the lernen
                    // vok and ablage items, and 3 for the lernen quiz vok item.
                    showContextMenu(v, 1);
                }
            });
            ensureListMenu(itemButton);
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showListMenu(v);
                }
            });

            ItemTag tag = new ItemTag();
            tag.mainView = menuButton;
            tag.thirdView = itemButton;
            karteiAblageItem.setTag(tag);
        }

        if (karteiAblageShown) {
            return;
        }

        // The tag supplies the buttons found at inflation time, since the locals above are out of
        // scope on a re-show.
        ItemTag tag = (ItemTag) karteiAblageItem.getTag();

        container.addView(karteiAblageItem);
        karteiAblageShown = true;

        animateInOvershoot(tag.mainView, 350L);
    }

    private void showKarteiVok() {
        if (karteiVokItem == null) {
            karteiVokItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_kartei_vok, container, false);
            ImageButton menuButton = karteiVokItem.findViewById(R.id.item1);
            ImageButton speakButton = karteiVokItem.findViewById(R.id.item2);
            Button itemButton = karteiVokItem.findViewById(R.id.item3);

            ensureContextMenu();
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContextMenu(v, 1);
                }
            });
            // The speak button reports 36 here and in showLernenVok; the quiz vok item's speak
            // button reports 71 instead.
            speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(36);
                }
            });
            ensureListMenu(itemButton);
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showListMenu(v);
                }
            });

            ItemTag tag = new ItemTag();
            tag.mainView = menuButton;
            tag.secondView = speakButton;
            tag.thirdView = itemButton;
            karteiVokItem.setTag(tag);
        }

        if (karteiVokShown) {
            return;
        }

        ItemTag tag = (ItemTag) karteiVokItem.getTag();

        container.addView(karteiVokItem);
        karteiVokShown = true;

        // Uses the stored speak and menu buttons from the tag; thirdView is kept in the tag but
        // not animated.
        animateIn(tag.secondView, 200L);
        animateInOvershoot(tag.mainView, 350L);
    }

    private void showLernenAblage() {
        if (lernenAblageItem != null) {
            return;
        }
        lernenAblageItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_ablage, container, false);
        ImageButton menuButton = lernenAblageItem.findViewById(R.id.item1);
        Button itemButton = lernenAblageItem.findViewById(R.id.item3);

        ensureContextMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(v, 2);
            }
        });
        ensureListMenu(itemButton);
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListMenu(v);
            }
        });

        container.addView(lernenAblageItem);
        animateInOvershoot(menuButton, 350L);
    }

    private void showLernenVok() {
        if (lernenVokItem != null) {
            return;
        }
        lernenVokItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_vok, container, false);
        ImageButton menuButton = lernenVokItem.findViewById(R.id.item1);
        ImageButton speakButton = lernenVokItem.findViewById(R.id.item2);
        Button itemButton = lernenVokItem.findViewById(R.id.item3);

        ensureContextMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(v, 2);
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(36);
            }
        });
        ensureListMenu(itemButton);
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListMenu(v);
            }
        });

        container.addView(lernenVokItem);
        animateIn(speakButton, 200L);
        animateInOvershoot(menuButton, 350L);
    }

    private void showLernenDatei() {
        if (lernenDateiItem != null) {
            return;
        }
        lernenDateiItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_datei, container, false);
        ImageButton menuButton = lernenDateiItem.findViewById(R.id.item0);
        Button firstButton = lernenDateiItem.findViewById(R.id.item1);
        ImageButton actionButton = lernenDateiItem.findViewById(R.id.item3);

        ensureQuizFileMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuizFileMenu(v);
            }
        });
        firstButton.setOnClickListener(new ItemClickHandler(75));
        actionButton.setOnClickListener(new ItemClickHandler(77));

        container.addView(lernenDateiItem);
        animateIn(actionButton, 250L);
        animateIn(menuButton, 50L);
    }

    private void showLernenUnselect() {
        if (lernenUnselectItem != null) {
            return;
        }
        lernenUnselectItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_unselect, container, false);
        ImageButton menuButton = lernenUnselectItem.findViewById(R.id.item0);
        ImageButton actionButton = lernenUnselectItem.findViewById(R.id.item3);

        ensureQuizResultMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuizResultMenu(v);
            }
        });
        actionButton.setOnClickListener(new ItemClickHandler(72));

        container.addView(lernenUnselectItem);
        animateIn(actionButton, 250L);
        animateIn(menuButton, 50L);
    }

    private void showLernenQuizVok() {
        if (lernenQuizVokItem != null) {
            return;
        }
        lernenQuizVokItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_quiz_vok, container, false);
        ImageButton menuButton = lernenQuizVokItem.findViewById(R.id.item1);
        ImageButton speakButton = lernenQuizVokItem.findViewById(R.id.item2);
        Button itemButton = lernenQuizVokItem.findViewById(R.id.item3);

        ensureContextMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(v, 3);
            }

        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(71);
            }
        });
        ensureListMenu(itemButton);
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListMenu(v);
            }
        });

        container.addView(lernenQuizVokItem);
        animateIn(speakButton, 200L);
        animateInOvershoot(menuButton, 350L);
    }

    private void showLernenSelect() {
        if (lernenSelectItem != null) {
            return;
        }
        lernenSelectItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_select, container, false);
        ImageButton menuButton = lernenSelectItem.findViewById(R.id.item0);
        Button learnButton = lernenSelectItem.findViewById(R.id.item1);
        // Kept in a field so setSelectCount can update the number shown in this item while state
        // 221 is displayed.
        countText = lernenSelectItem.findViewById(R.id.item2);
        ImageButton actionButton = lernenSelectItem.findViewById(R.id.item3);

        ensureModeMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeMenu(v);
            }
        });
        // The select and unselect-vok items both report 49 from their action button; the select
        // item also has a learn button reporting 47.
        learnButton.setOnClickListener(new ItemClickHandler(47));
        actionButton.setOnClickListener(new ItemClickHandler(49));

        container.addView(lernenSelectItem);
        animateIn(actionButton, 250L);
        animateIn(countText, 200L);
        animateIn(learnButton, 50L);
        animateIn(menuButton, 50L);
    }

    private void showLernenUnselectVok() {
        if (lernenUnselectVokItem != null) {
            return;
        }
        // Reuses the nav_item_lernen_unselect layout of showLernenUnselect but has its own field
        // and handlers (mode menu, code 49), so states 222 and 228 are shown and hidden
        // independently.
        lernenUnselectVokItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_lernen_unselect, container, false);
        ImageButton menuButton = lernenUnselectVokItem.findViewById(R.id.item0);
        ImageButton actionButton = lernenUnselectVokItem.findViewById(R.id.item3);

        ensureModeMenu();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeMenu(v);
            }
        });
        actionButton.setOnClickListener(new ItemClickHandler(49));

        container.addView(lernenUnselectVokItem);
        animateIn(actionButton, 250L);
        animateIn(menuButton, 50L);
    }

    /**
     * Returns early while a settings item is attached, so the id only matters on a fresh inflate;
     * navigate clears settingsItem when leaving 216 or 223 to 226. Id 216 gets the plain layout
     * with no click handler, and the others get nav_item_settingsall with a title chosen by id and
     * a button reporting 68.
     */
    private void showSettings(int id) {
        if (settingsItem != null) {
            return;
        }
        if (id == 216) {
            settingsItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_settings, container, false);
        } else {
            settingsItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_settingsall, container, false);
            ImageButton settingsButton = settingsItem.findViewById(R.id.item2);
            TextView titleText = settingsItem.findViewById(R.id.item1);

            if (id == 223) {
                titleText.setText(context.getString(R.string.nav_sett_edit));
            }
            if (id == 224) {
                titleText.setText(context.getString(R.string.nav_sett_learncard));
            }
            if (id == 225) {
                titleText.setText(context.getString(R.string.nav_sett_learnlist));
            }
            if (id == 226) {
                titleText.setText(context.getString(R.string.nav_sett_learnquiz));
            }

            settingsButton.setOnClickListener(new ItemClickHandler(68));
        }
        container.addView(settingsItem);
    }

    private void showTextSpeak() {
        if (textSpeakItem != null) {
            return;
        }
        textSpeakItem = (RelativeLayout) inflater.inflate(R.layout.nav_item_textspeak, container, false);

        container.addView(textSpeakItem);
    }

    /**
     * Entry point for state changes with no check on the id: an id with no branch just hides the
     * current item and becomes currentId with nothing shown.
     */
    public void go(int id) {
        navigate(id);
    }

    /**
     * Swaps only while the panel is active and in one of the paired bars: tab 1 maps 104 to 100
     * and 105 to 102, tab 2 maps 100 to 104 and 102 to 105. Other tabs and states are left alone,
     * and because all four ids are bar ids the swap never changes lastId.
     */
    public void onTabSwitch(int selectedTab) {
        // Switch the list menus to match the selected tab
        if (isActive()) {
            if (selectedTab == 1) {
                if (currentId == 104) {
                    go(100);
                } else if (currentId == 105) {
                    go(102);
                }
            } else if (selectedTab == 2) {
                if (currentId == 100) {
                    go(104);
                } else if (currentId == 102) {
                    go(105);
                }
            }
        }
    }

    /**
     * Returns -1 before the first go call.
     */
    public int getCurrentId() {
        return currentId;
    }

    /**
     * String.valueOf is needed because setText(int) would treat the count as a string resource id.
     */
    public void setSelectCount(int count) {
        if (countText != null) {
            countText.setText(String.valueOf(count));
        }
    }

    /**
     * Moves between 221 and 222 only when one of them is current; for example false at 221 goes to
     * 222 and stores 221 in lastId. A call from any other state, or one matching the current mode,
     * does nothing.
     */
    public void setSelectMode(boolean mode) {
        if (!mode) {
            if (currentId == 221) {
                go(222);
            }
        } else {
            if (currentId == 222) {
                go(221);
            }
        }
    }

    /**
     * Holds an item's child buttons so a later re-show can animate them without another
     * findViewById; unset slots stay null, such as secondView on the kartei ablage item.
     */
    private static class ItemTag {
        public View mainView;
        public View secondView;
        public View thirdView;
    }
}
