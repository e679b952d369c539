/*
 * Shows contextual action bars inside a host container, one bar per kind (delete, rename, dark
 * delete, move, sort, alternate delete), each built from its own layout. Every bar holds a button
 * that sends a fixed command id to the shared item listener, a counter label, and an image button
 * that calls the subclass's onItemAction. A show method inflates the bar, wires it, adds it to the
 * container and scales the three parts in; the matching hide method removes it and clears its
 * field so it can be shown again. All bars share one active flag and one label reference, so
 * counter updates go to whichever bar was shown last.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

/**
 * Inherits the popup menus from MenuManager and the listener and scale animations from
 * MenuAnimator; subclasses supply onItemAction for the image button.
 */
public abstract class CabBar extends MenuManager {

    /**
     * Holds the same context the superclass constructor stores in the inherited context field.
     */
    protected Context context2;
    protected LayoutInflater inflater;
    /**
     * Each layout field is non-null only while its bar is in the container; the show and hide
     * methods use it as their guard against a second add or remove.
     */
    private RelativeLayout deleteLayout;
    private RelativeLayout deleteDarkLayout;
    private RelativeLayout moveLayout;
    private RelativeLayout deleteAltLayout;
    private RelativeLayout sortLayout;
    private RelativeLayout renameLayout;
    /**
     * Shared by all bars and reassigned to the item2 view of whichever bar was shown last.
     */
    private TextView label;
    ViewGroup container;
    /**
     * One flag for every bar; setCount and setLabel do nothing while it is false.
     */
    private boolean active;

    public boolean isActive() {
        return active;
    }

    CabBar(Context context, ViewGroup container) {
        super(context);
        this.context2 = context;
        this.container = container;
        inflater = LayoutInflater.from(context);
        active = false;
    }

    /**
     * Shows the zero-based count plus one, so 4 shows "5", while -1 shows "0".
     */
    public void setCount(int count) {
        if (active && label != null)
            label.setText(count != -1 ? String.valueOf(count + 1) : "0");
    }

    public void setLabel(String text) {
        if (active && label != null)
            label.setText(text);
    }

    void showDeleteBar() {

        if (deleteLayout != null)
            return;

        // Set before the counter is filled in, because setCount ignores calls while the flag is
        // false.
        active = true;

        // Sends command 1 to the listener before the bar is built; showRenameBar sends the same
        // command.
        listener.onItemSelected(1);
        // Inflated without attaching so the bar is added to the container only after its handlers
        // are set.
        deleteLayout = (RelativeLayout) inflater.inflate(R.layout.nav_item_cab_delete, container, false);

        Button part1 = deleteLayout.findViewById(R.id.item1);
        label = deleteLayout.findViewById(R.id.item2);
        ImageButton part3 = deleteLayout.findViewById(R.id.item3);

        part1.setOnClickListener(new ItemClickHandler(10));
        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(deleteLayout);
        // With delays of 250, 200 and 50 ms, the button grows in first, then the label, then the
        // image button.
        animateIn(part3, 250);
        animateIn(label, 200);
        animateIn(part1,50);
    }

    public abstract void onItemAction();

    void showRenameBar() {

        if (renameLayout != null)
            return;

        active = true;

        listener.onItemSelected(1);
        renameLayout = (RelativeLayout) inflater.inflate(R.layout.nav_item_cab_rename, container, false);

        Button part1 = renameLayout.findViewById(R.id.item1);
        label = renameLayout.findViewById(R.id.item2);
        ImageButton part3 = renameLayout.findViewById(R.id.item3);

        part1.setOnClickListener(new ItemClickHandler(11));
        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(renameLayout);
        animateIn(part3, 250);
        animateIn(label, 200);
        animateIn(part1,50);
    }

    /**
     * Type 104 picks the dark layout and every other type the plain delete layout.
     */
    void showDeleteDarkBar(int barType) {

        if (deleteDarkLayout != null)
            return;

        active = true;

        deleteDarkLayout = (RelativeLayout) inflater
                .inflate(barType == 104 ? R.layout.nav_item_cab_delete_dark : R.layout.nav_item_cab_delete, container, false);

        Button part1 = deleteDarkLayout.findViewById(R.id.item1);
        label = deleteDarkLayout.findViewById(R.id.item2);
        ImageButton part3 = deleteDarkLayout.findViewById(R.id.item3);

        // Type 100 sends command 17 and counts from the card index; type 104 sends 19 and counts
        // from the learn tray setting. Any other type leaves the button without a handler and the
        // label unset.
        if (barType == 100) {
            part1.setOnClickListener(new ItemClickHandler(17));
            setCount(AppSettings.getCardIndex());
        } else if (barType == 104) {
            part1.setOnClickListener(new ItemClickHandler(19));
            setCount(AppSettings.getCardLearnAblage());
        }

        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(deleteDarkLayout);
        animateIn(part3, 250);
        if (label != null)
            animateIn(label, 200);
        animateIn(part1, 50);
    }

    /**
     * Type 105 picks the dark move layout; type 102 sends command 16 with the card index count,
     * type 105 sends 18 with the learn tray count.
     */
    void showMoveBar(int barType) {

        if (moveLayout != null)
            return;

        active = true;

        moveLayout = (RelativeLayout) inflater
                .inflate(barType == 105 ? R.layout.nav_item_cab_move_dark : R.layout.nav_item_cab_move, container, false);

        Button part1 = moveLayout.findViewById(R.id.item1);
        label = moveLayout.findViewById(R.id.item2);
        ImageButton part3 = moveLayout.findViewById(R.id.item3);

        if (barType == 102) {
            part1.setOnClickListener(new ItemClickHandler(16));
            setCount(AppSettings.getCardIndex());
        } else if (barType == 105) {
            part1.setOnClickListener(new ItemClickHandler(18));
            setCount(AppSettings.getCardLearnAblage());
        }

        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(moveLayout);
        animateIn(part3, 250);
        if (label != null)
            animateIn(label, 200);
        animateIn(part1, 50);
    }

    /**
     * Unlike the other bars, command 45 is sent after the bar is added and animated.
     */
    void showSortBar() {

        if (sortLayout != null)
            return;

        active = true;

        sortLayout = (RelativeLayout) inflater.inflate(R.layout.nav_item_cab_sort, container, false);

        Button part1 = sortLayout.findViewById(R.id.item1);
        label = sortLayout.findViewById(R.id.item2);
        ImageButton part3 = sortLayout.findViewById(R.id.item3);

        part1.setOnClickListener(new ItemClickHandler(22));
        setCount(AppSettings.getCardIndex());

        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(sortLayout);

        animateIn(part3, 250);
        if (label != null)
            animateIn(label, 200);
        animateIn(part1, 50);

        listener.onItemSelected(45);
    }

    /**
     * Types 107 and 108 both send command 35 and count from the learn tray setting; other types
     * leave the button without a handler.
     */
    void showDeleteAltBar(int barType) {

        if (deleteAltLayout != null)
            return;

        active = true;

        deleteAltLayout = (RelativeLayout) inflater.inflate(R.layout.nav_item_cab_delete, container, false);

        Button part1 = deleteAltLayout.findViewById(R.id.item1);
        label = deleteAltLayout.findViewById(R.id.item2);
        ImageButton part3 = deleteAltLayout.findViewById(R.id.item3);

        if (barType == 107) {
            part1.setOnClickListener(new ItemClickHandler(35));
            setCount(AppSettings.getCardLearnAblage());
        } else if (barType == 108) {
            part1.setOnClickListener(new ItemClickHandler(35));
            setCount(AppSettings.getCardLearnAblage());
        }

        part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onItemAction(); }
        });

        container.addView(deleteAltLayout);
        animateIn(part3, 250);
        animateIn(label, 200);
        animateIn(part1,50);
    }

    /**
     * Only the delete and rename bars send command 2 when hidden, and only the sort bar sends 46;
     * the other hide methods notify nobody.
     */
    void hideDeleteBar() {
        if (deleteLayout == null)
            return;

        // Clears the shared flag even when a different bar is still shown, so its counter then
        // stops updating.
        active = false;
        listener.onItemSelected(2);
        container.removeView(deleteLayout);
        deleteLayout = null;

    }

    void hideRenameBar() {
        if (renameLayout == null)
            return;

        active = false;
        listener.onItemSelected(2);
        container.removeView(renameLayout);
        renameLayout = null;

    }

    void hideDeleteDarkBar() {
        if (deleteDarkLayout == null)
            return;

        active = false;
        container.removeView(deleteDarkLayout);
        deleteDarkLayout = null;
    }

    void hideMoveBar() {
        if (moveLayout == null)
            return;

        active = false;
        container.removeView(moveLayout);
        moveLayout = null;
    }

    void hideSortBar() {
        if (sortLayout == null)
            return;

        active = false;
        container.removeView(sortLayout);
        sortLayout = null;

        listener.onItemSelected(46);
    }

    void hideDeleteAltBar() {
        if (deleteAltLayout == null)
            return;

        active = false;
        container.removeView(deleteAltLayout);
        deleteAltLayout = null;
    }
}
