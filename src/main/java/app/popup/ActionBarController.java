/*
 * Drives a four-button bar. The first three buttons select items 0 to 2 directly, and the fourth
 * opens an OverflowPopup whose four entries map to items 3 to 6. Every selection goes through
 * selectItem, which hides the soft keyboard, reports the index to the SelectionListener, dims all
 * buttons to 0.6 alpha and raises the active one to full opacity. If the bar has not been laid out
 * yet, the selection waits for the container's next pre-draw pass. The overflow popup is built
 * once in the constructor and reused for every tap.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

public class ActionBarController  {
    private Context context;
    private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private InputMethodManager inputMethod;
    /**
     * Starts as a no-op so selectItem can run before setListener is called.
     */
    private SelectionListener listener;
    /**
     * Non-null only while a deferred selection waits for the next pre-draw; runWhenLaidOut uses it
     * to queue at most one selection.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewGroup container;
    private OverflowPopup overflowMenu;

    public ActionBarController(Context context, ViewGroup container, ImageButton first, ImageButton second, ImageButton third, ImageButton fourth) {
        this.listener = new SelectionListener() {
            @Override
            public void onItemSelected(int index) {
            }
        };
        this.context = context;
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        preDrawListener = null;

        this.container = container;
        firstButton = first;
        secondButton = second;
        thirdButton = third;
        fourthButton = fourth;
        // Starts dimmed like the other unselected buttons; nothing is fully opaque until the first
        // selectItem call.
        fourthButton.setAlpha((float) 0.6);

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(0, true);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(1, true);
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(2, true);
            }
        });

        // Built before the fourth button's click handler is attached, so showOverflowMenu finds it
        // on the first tap.
        ensureOverflowMenu();
        fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverflowMenu(view);
            }
        });
    }

    private void createOverflowMenu() {
        overflowMenu = new OverflowPopup(context);
        overflowMenu.setListener(new OverflowPopup.OverflowListener() {
            @Override
            public void onItemSelected(int index) {
                if(index == 0){
                    selectItem(3,false);
                }
                if(index == 1){
                    selectItem(4,false);
                }
                if(index == 2){
                    selectItem(5,false);
                }
                if(index == 3){
                    selectItem(6,false);
                }
            }
        });
    }

    private void hideKeyboard(View focus) {
        // The system service lookup can yield null, and then keyboard hiding is skipped.
        if (inputMethod == null) {
            return;
        }
        if (inputMethod.isActive()) {
            // Only the window token of the passed view is used; selectItem passes the third
            // button.
            inputMethod.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private void ensureOverflowMenu() {
        if (overflowMenu == null) {
            createOverflowMenu();
        }
    }

    private void showOverflowMenu(View anchor) {
        if (overflowMenu != null) {
            overflowMenu.show(anchor);
        }
    }

    // waits until layout was done
    private void runWhenLaidOut(final int index, final boolean slide) {
        // If a deferred selection is already pending, this call is dropped, so the first queued
        // index wins until the listener has fired.
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so it fires once, and is cleared so a later
                    // selection can be queued again. Returning true lets that frame draw.
                    container.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    preDrawListener = null;
                    selectItem(index, slide);
                    return true;
                }
            };
            container.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public void selectItem(int index, boolean slideIndicator) {
        if (thirdButton == null) return;
        // A width of 0 is taken to mean the bar has not been measured yet, so the selection is
        // replayed from the next pre-draw instead of being shown now.
        if (thirdButton.getWidth()==0) {
            runWhenLaidOut(index, slideIndicator);
            return;
        }
        // Fallback: an index outside 0 to 6 still highlights the first button but calls no
        // listener.
        View activeButton = firstButton;
        hideKeyboard(thirdButton);

        if (index == 0) {
            activeButton = firstButton;
            listener.onItemSelected(0);
        }
        if (index == 1) {
            activeButton = secondButton;
            listener.onItemSelected(1);
        }

        if (index == 2) {
            activeButton = thirdButton;
            listener.onItemSelected(2);
        }
        // overflow menu entries highlight the fourth button
        if (index == 3) {
            activeButton = fourthButton;
            listener.onItemSelected(3);
        }

        if (index == 4) {
            activeButton = fourthButton;
            listener.onItemSelected(4);
        }

        if (index == 5) {
            activeButton = fourthButton;
            listener.onItemSelected(5);
        }
        if (index == 6) {
            activeButton = fourthButton;
            listener.onItemSelected(6);
        }

        // All four are dimmed first so only the button chosen above ends at full opacity; indexes
        // 3 to 6 all light the fourth button.
        firstButton.setAlpha((float) 0.6);
        secondButton.setAlpha((float) 0.6);
        thirdButton.setAlpha((float) 0.6);
        fourthButton.setAlpha((float) 0.6);
        activeButton.setAlpha(1);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    // callback for selection
    public interface SelectionListener {
        void onItemSelected(int index);
    }
}
