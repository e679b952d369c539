/*
 * Shows help inside one fragment as an index page plus thirteen content pages, numbered 2 to 15,
 * each inflated lazily into its own field. Every switch goes through showPage and switchPage,
 * which first animates the outgoing content page away and then inflates and adds the new one; the
 * end of the hide animation removes the view and clears its field, so the page is inflated fresh
 * next time. When the layout has a separate list container the index sits there for good and pages
 * fade out; otherwise the index lies under the pages in one container and pages slide sideways.
 * The chosen page is stored in AppSettings as page number minus one, reopened when the view is
 * built, and reported to the host through HelpPageListener.
 */
package de.selrilor.vokabeltrainer.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.about.LicenseDialog;
import de.selrilor.vokabeltrainer.R;
import app.vocab.AppSettings;

public class HelpFragment extends Fragment {
    /**
     * Implemented by the host context; it is called after a tap on an index entry and after
     * navigateBackToIndex shows the index, but not by restoreProgress or a direct showPage call.
     */
    public interface HelpPageListener {
        void onHelpPageChanged();
    }

    /**
     * No-op listener used while detached, so handlers that fire after onDetach reach nothing.
     */
    private static HelpPageListener defaultListener = new HelpPageListener() {
        @Override
        public void onHelpPageChanged() {
        }
    };
    private HelpPageListener listener = defaultListener;
    /**
     * Page number now shown: 2 for the index, 3 to 15 for content pages, and -1 until the first
     * showPage of a new view.
     */
    private int currentPage;
    /**
     * False until the first showPage of the current view; a content page created while it is false
     * is added without sliding in.
     */
    private boolean pageShown;
    /**
     * Single-pane guard: a tap on an index entry clears it and removePage sets it again, so the
     * index ignores taps until the open page has finished leaving.
     */
    private boolean itemsClickable;
    /**
     * Decides where the index is placed and whether outgoing pages fade or slide.
     */
    private boolean twoPane;

    /**
     * Holds the content pages, and in single-pane layouts the index as well.
     */
    private FrameLayout container;
    /**
     * List container of the two-pane layout; null when the layout has none.
     */
    private FrameLayout containerList;

    /**
     * Each page field is null while its page is not in a container; a create method fills it and
     * removePage clears it.
     */
    private ScrollView indexPage;
    private ScrollView iconPage;
    private ScrollView writePage;
    private ScrollView movePage;
    private ScrollView sortPage;
    private ScrollView learnCardPage;
    private ScrollView textToSpeechPage;
    private ScrollView csvPage;
    private ScrollView voktoolPage;
    private ScrollView licensePage;
    private ScrollView changelogPage;
    private ScrollView projectPage;
    private ScrollView learnSelectPage;
    private ScrollView learnNavPage;
    /**
     * Taken from the activity in onCreateView and used by all create methods.
     */
    private LayoutInflater inflater;

    public HelpFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host context must implement HelpPageListener; otherwise this cast throws
        // ClassCastException.
        listener = (HelpPageListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op listener so a late callback does not reach the detached host.
        listener = defaultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_hilfe, container, false);
        this.container = rootView
                .findViewById(R.id.hilfe_container);
        this.containerList = rootView
                .findViewById(R.id.hilfe_containerList);

        /*
         * If there is a separate list container we assume a two-pane (tablet) view.
         */
        twoPane = containerList != null;

        this.inflater = LayoutInflater.from(getActivity());
        // A new view has no page yet, so the first switchPage hides nothing.
        currentPage = -1;
        pageShown = false;
        // Index taps start enabled; a guard left over from an earlier view would otherwise block
        // them.
        itemsClickable = true;
        // A view built again on the same instance starts without the pages of the old view.
        indexPage = iconPage = writePage = movePage = sortPage = learnCardPage = textToSpeechPage = null;
        csvPage = voktoolPage = licensePage = changelogPage = projectPage = learnSelectPage = learnNavPage = null;
        // The index comes first so it exists beneath any restored page and pageShown is already
        // true; the restored page therefore slides in, though with no distance if the container is
        // not laid out yet and its width is still 0.
        showPage(2);
        restoreProgress();
        return rootView;
    }

    /**
     * Reopen the help page that was shown last.
     */
    private void restoreProgress() {
        // The setting holds page number minus one: 1 stands for the index and, for example, 4
        // reopens page 5. Values outside 2 to 14 leave just the index shown.
        final int helpPage = AppSettings.getHelpPage();
        if (helpPage == 2)
            showPage(3);
        if (helpPage == 3)
            showPage(4);
        if (helpPage == 4)
            showPage(5);
        if (helpPage == 5)
            showPage(6);
        if (helpPage == 6)
            showPage(7);
        if (helpPage == 7)
            showPage(8);
        if (helpPage == 8)
            showPage(9);
        if (helpPage == 9)
            showPage(10);
        if (helpPage == 10)
            showPage(11);
        if (helpPage == 11)
            showPage(12);
        if (helpPage == 12)
            showPage(13);
        if (helpPage == 13)
            showPage(14);
        if (helpPage == 14)
            showPage(15);
    }

    /**
     * Check whether the back button is allowed.
     *
     * @return <code>true</code> if back button can be used<br>
     * <code>false</code> if the index page was shown instead
     */
    boolean navigateBackToIndex() {
        // In two-pane layouts the index is always visible, so back is never taken over here.
        if (twoPane)
            return true;
        if (currentPage == 2)
            return true;
        // Hides the open page by switching to the index, and storing 1 makes restoreProgress open
        // only the index next time.
        showPage(2);
        AppSettings.setHelpPage(1);
        listener.onHelpPageChanged();
        return false;
    }

    /**
     * pageShown is set after the switch, so content pages created from here on slide in.
     */
    void showPage(int pageIndex) {
        switchPage(pageIndex);
        pageShown = true;
    }

    /**
     * The outgoing page is hidden before the new one is created; reselecting the page already
     * shown leaves it in place.
     */
    private void switchPage(int pageIndex) {
        // Nothing is hidden on the first call of a view (-1) or when the same page is chosen
        // again; page 2 has no branch, so the index is never hidden and stays under the content
        // pages.
        if (currentPage != -1 && currentPage != pageIndex) {
            if (currentPage == 3)
                hideIconPage();
            if (currentPage == 4)
                hideWritePage();
            if (currentPage == 5)
                hideMovePage();
            if (currentPage == 6)
                hideSortPage();
            if (currentPage == 7)
                hideLearnCardPage();
            if (currentPage == 8)
                hideTextToSpeechPage();
            if (currentPage == 9)
                hideCsvPage();
            if (currentPage == 10)
                hideVoktoolPage();
            if (currentPage == 11)
                hideLicensePage();
            if (currentPage == 12)
                hideChangelogPage();
            if (currentPage == 13)
                hideProjectPage();
            if (currentPage == 14)
                hideLearnSelectPage();
            if (currentPage == 15)
                hideLearnNavPage();
        }
        // A page whose field is still set is not inflated again, because its create method returns
        // at once.
        if (pageIndex == 2)
            createIndexPage();
        if (pageIndex == 3)
            createIconPage();
        if (pageIndex == 4)
            createWritePage();
        if (pageIndex == 5)
            createMovePage();
        if (pageIndex == 6)
            createSortPage();
        if (pageIndex == 7)
            createLearnCardPage();
        if (pageIndex == 8)
            createTextToSpeechPage();
        if (pageIndex == 9)
            createCsvPage();
        if (pageIndex == 10)
            createVoktoolPage();
        if (pageIndex == 11)
            createLicensePage();
        if (pageIndex == 12)
            createChangelogPage();
        if (pageIndex == 13)
            createProjectPage();
        if (pageIndex == 14)
            createLearnSelectPage();
        if (pageIndex == 15)
            createLearnNavPage();
        currentPage = pageIndex;
    }

    /**
     * Any fragment already under the tag DialogLicense is removed in the same transaction that
     * shows the new dialog, so repeated taps leave one; the back stack entry lets back undo that
     * transaction.
     */
    private void showLicenseDialog() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        final Fragment prev = fragmentManager.findFragmentByTag("DialogLicense");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        new LicenseDialog().show(fragmentTransaction, "DialogLicense");
    }

    private void createLicensePage() {
        if (licensePage != null)
            return;
        // The container is passed as parent only for layout params; attaching happens in the
        // addView below.
        licensePage = (ScrollView) inflater.inflate(R.layout.hilfe_about,
                container, false);

        final Button impressum_licensebtn0 = licensePage
                .findViewById(R.id.impressum_licensebtn0);
        final Button impressum_licensebtn1 = licensePage
                .findViewById(R.id.impressum_licensebtn1);
        final Button impressum_licensebtn2 = licensePage
                .findViewById(R.id.impressum_licensebtn2);
        // All three buttons open the same license dialog.
        impressum_licensebtn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }
        });
        impressum_licensebtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }
        });
        impressum_licensebtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }
        });

        // Added last, so in the frame container it draws above earlier children, including the
        // single-pane index.
        container.addView(licensePage);
        if (pageShown)
            slideIn(licensePage);
    }

    /**
     * Inflated once per showing, added to the container, and slid in once a page has been shown.
     */
    private void createChangelogPage() {
        if (changelogPage != null)
            return;
        changelogPage = (ScrollView) inflater.inflate(
                R.layout.hilfe_changelog, container, false);
        container.addView(changelogPage);
        if (pageShown)
            slideIn(changelogPage);
    }

    /**
     * Same lifecycle as the other plain pages: the field guard stops a second inflate while the
     * page is still in the container.
     */
    private void createCsvPage() {
        if (csvPage != null)
            return;
        csvPage = (ScrollView) inflater.inflate(R.layout.hilfe_csv, container,
                false);
        container.addView(csvPage);
        if (pageShown)
            slideIn(csvPage);
    }

    private void createIconPage() {
        if (iconPage != null)
            return;
        iconPage = (ScrollView) inflater.inflate(R.layout.hilfe_icon,
                container, false);
        container.addView(iconPage);
        if (pageShown)
            slideIn(iconPage);
    }

    /**
     * In two-pane layouts the index goes to the list container, otherwise to the content
     * container; the inflate parent matches, so the layout params suit the container it is added
     * to.
     */
    private void createIndexPage() {
        if (indexPage != null)
            return;
        if (twoPane)
            indexPage = (ScrollView) inflater.inflate(R.layout.hilfe_index, containerList, false);
        else
            indexPage = (ScrollView) inflater.inflate(R.layout.hilfe_index, container, false);

        // The entries map to fixed pages: item1 to item8 open pages 3 to 10, item0 opens 12, and
        // item10 to item12 open 13 to 15.
        final View item1 = indexPage.findViewById(R.id.item1);
        final View item2 = indexPage.findViewById(R.id.item2);
        final View item3 = indexPage.findViewById(R.id.item3);
        final View item4 = indexPage.findViewById(R.id.item4);
        final View item5 = indexPage.findViewById(R.id.item5);
        final View item6 = indexPage.findViewById(R.id.item6);
        final View item7 = indexPage.findViewById(R.id.item7);
        final View item8 = indexPage.findViewById(R.id.item8);
        final View item0 = indexPage.findViewById(R.id.item0);
        final View item10 = indexPage.findViewById(R.id.item10);
        final View item11 = indexPage.findViewById(R.id.item11);
        final View item12 = indexPage.findViewById(R.id.item12);
        // Each handler ignores the tap while a single-pane page is open, shows its page, stores
        // page minus one (here 3 as 2) for restoreProgress, then notifies the host. In two-pane
        // layouts itemsClickable stays true, so the list keeps working.
        item1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(3);
                    AppSettings.setHelpPage(2);
                    listener.onHelpPageChanged();
                }
            }
        });
        item2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(4);
                    AppSettings.setHelpPage(3);
                    listener.onHelpPageChanged();
                }
            }
        });
        item3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(5);
                    AppSettings.setHelpPage(4);
                    listener.onHelpPageChanged();
                }
            }
        });
        item4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(6);
                    AppSettings.setHelpPage(5);
                    listener.onHelpPageChanged();
                }
            }
        });
        item5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(7);
                    AppSettings.setHelpPage(6);
                    listener.onHelpPageChanged();
                }
            }
        });
        item6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(8);
                    AppSettings.setHelpPage(7);
                    listener.onHelpPageChanged();
                }
            }
        });
        item7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(9);
                    AppSettings.setHelpPage(8);
                    listener.onHelpPageChanged();
                }
            }
        });
        item8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(10);
                    AppSettings.setHelpPage(9);
                    listener.onHelpPageChanged();
                }
            }
        });
        // Opens page 12 and stores 11, which restoreProgress maps back to page 12.
        item0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(12);
                    AppSettings.setHelpPage(11);
                    listener.onHelpPageChanged();
                }
            }
        });
        item10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(13);
                    AppSettings.setHelpPage(12);
                    listener.onHelpPageChanged();
                }
            }
        });
        item11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(14);
                    AppSettings.setHelpPage(13);
                    listener.onHelpPageChanged();
                }
            }
        });
        item12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsClickable) {
                    if (!twoPane)
                        itemsClickable = false;
                    showPage(15);
                    AppSettings.setHelpPage(14);
                    listener.onHelpPageChanged();
                }
            }
        });
        // The index is never removed later, so it is added once per view.
        if (twoPane)
            containerList.addView(indexPage);
        else
            container.addView(indexPage);
    }

    /**
     * Like the other content pages, it lives only between its create call and the end of its hide
     * animation.
     */
    private void createLearnCardPage() {
        if (learnCardPage != null)
            return;
        learnCardPage = (ScrollView) inflater.inflate(R.layout.hilfe_learncard,
                container, false);
        container.addView(learnCardPage);
        if (pageShown)
            slideIn(learnCardPage);
    }

    private void createLearnNavPage() {
        if (learnNavPage != null)
            return;
        learnNavPage = (ScrollView) inflater.inflate(R.layout.hilfe_learnnav,
                container, false);
        container.addView(learnNavPage);
        if (pageShown)
            slideIn(learnNavPage);
    }

    private void createLearnSelectPage() {
        if (learnSelectPage != null)
            return;
        learnSelectPage = (ScrollView) inflater.inflate(
                R.layout.hilfe_learnselect, container, false);
        container.addView(learnSelectPage);
        if (pageShown)
            slideIn(learnSelectPage);
    }

    private void createMovePage() {
        if (movePage != null)
            return;
        movePage = (ScrollView) inflater.inflate(R.layout.hilfe_move,
                container, false);
        container.addView(movePage);
        if (pageShown)
            slideIn(movePage);
    }

    private void createProjectPage() {
        if (projectPage != null)
            return;
        projectPage = (ScrollView) inflater.inflate(R.layout.hilfe_project,
                container, false);
        container.addView(projectPage);
        if (pageShown)
            slideIn(projectPage);
    }

    private void createSortPage() {
        if (sortPage != null)
            return;
        sortPage = (ScrollView) inflater.inflate(R.layout.hilfe_sort,
                container, false);
        container.addView(sortPage);
        if (pageShown)
            slideIn(sortPage);
    }

    private void createTextToSpeechPage() {
        if (textToSpeechPage != null)
            return;
        textToSpeechPage = (ScrollView) inflater.inflate(
                R.layout.hilfe_texttospeech, container, false);
        container.addView(textToSpeechPage);
        if (pageShown)
            slideIn(textToSpeechPage);
    }

    private void createVoktoolPage() {
        if (voktoolPage != null)
            return;
        voktoolPage = (ScrollView) inflater.inflate(R.layout.hilfe_voktool,
                container, false);
        container.addView(voktoolPage);
        if (pageShown)
            slideIn(voktoolPage);
    }

    private void createWritePage() {
        if (writePage != null)
            return;
        writePage = (ScrollView) inflater
                .inflate(R.layout.hilfe_write, container, false);
        container.addView(writePage);
        if (pageShown)
            slideIn(writePage);
    }

    /**
     * Waits 100 ms, fades to alpha 0 over 250 ms and then removes the page by number; used in
     * two-pane layouts.
     */
    private void fadeOutAndRemove(View view, final int pageIndex) {
        view.animate().setStartDelay(100).setDuration(250).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // removePage resolves the page number to its field, so the view leaves the
                        // container and the field is cleared for the next inflate.
                        removePage(pageIndex);
                    }
                });
    }

    /**
     * Puts the page one container width to the right and moves it back to 0 over 250 ms; with
     * width 720 it starts at translationX 720. Alpha is set to 1 so the page starts fully visible.
     */
    private void slideIn(View view) {
        view.setAlpha(1);
        view.setTranslationX(container.getWidth());
        view.animate().translationX(0).setDuration(250);
    }

    /**
     * Moves the page right by its own width over 250 ms and then removes it, which in single-pane
     * layouts uncovers the index beneath.
     */
    private void slideOutAndRemove(View view, final int pageIndex) {
        final int width = view.getWidth();
        view.animate().translationX(width).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removePage(pageIndex);
                    }
                });
    }

    /**
     * Two-pane pages fade in place because the index stays beside them; single-pane pages slide
     * off.
     */
    private void hidePage(View view, int pageIndex) {
        if (twoPane)
            fadeOutAndRemove(view, pageIndex);
        else
            slideOutAndRemove(view, pageIndex);
    }

    /**
     * Runs at the end of a hide animation; clearing the field lets the next create call inflate
     * the page again.
     */
    private void removePage(int pageIndex) {
        if (pageIndex == 3) {
            container.removeView(iconPage);
            iconPage = null;
        }
        if (pageIndex == 4) {
            container.removeView(writePage);
            writePage = null;
        }
        if (pageIndex == 5) {
            container.removeView(movePage);
            movePage = null;
        }
        if (pageIndex == 6) {
            container.removeView(sortPage);
            sortPage = null;
        }
        if (pageIndex == 7) {
            container.removeView(learnCardPage);
            learnCardPage = null;
        }
        if (pageIndex == 8) {
            container.removeView(textToSpeechPage);
            textToSpeechPage = null;
        }
        if (pageIndex == 9) {
            container.removeView(csvPage);
            csvPage = null;
        }
        if (pageIndex == 10) {
            container.removeView(voktoolPage);
            voktoolPage = null;
        }
        if (pageIndex == 11) {
            container.removeView(licensePage);
            licensePage = null;
        }
        if (pageIndex == 12) {
            container.removeView(changelogPage);
            changelogPage = null;
        }
        if (pageIndex == 13) {
            container.removeView(projectPage);
            projectPage = null;
        }
        if (pageIndex == 14) {
            container.removeView(learnSelectPage);
            learnSelectPage = null;
        }
        if (pageIndex == 15) {
            container.removeView(learnNavPage);
            learnNavPage = null;
        }
        // Re-enables index taps blocked by a single-pane entry tap, now that the page is gone.
        itemsClickable = true;
    }

    /**
     * The null check skips a page that is not in the container, so switching away starts no
     * animation.
     */
    private void hideIconPage() {
        if (iconPage == null)
            return;
        hidePage(iconPage, 3);
    }

    /**
     * Page 15 is the page opened by item12 and stored as 14.
     */
    private void hideLearnNavPage() {
        if (learnNavPage == null)
            return;
        hidePage(learnNavPage, 15);
    }

    private void hideWritePage() {
        if (writePage == null)
            return;
        hidePage(writePage, 4);
    }

    private void hideMovePage() {
        if (movePage == null)
            return;
        hidePage(movePage, 5);
    }

    private void hideSortPage() {
        if (sortPage == null)
            return;
        hidePage(sortPage, 6);
    }

    private void hideLearnCardPage() {
        if (learnCardPage == null)
            return;
        hidePage(learnCardPage, 7);
    }

    private void hideTextToSpeechPage() {
        if (textToSpeechPage == null)
            return;
        hidePage(textToSpeechPage, 8);
    }

    private void hideCsvPage() {
        if (csvPage == null)
            return;
        hidePage(csvPage, 9);
    }

    private void hideVoktoolPage() {
        if (voktoolPage == null)
            return;
        hidePage(voktoolPage, 10);
    }

    /**
     * Page 11 is hidden like the others, ending in removePage(11).
     */
    private void hideLicensePage() {
        if (licensePage == null)
            return;
        hidePage(licensePage, 11);
    }

    private void hideChangelogPage() {
        if (changelogPage == null)
            return;
        hidePage(changelogPage, 12);
    }

    private void hideProjectPage() {
        if (projectPage == null)
            return;
        hidePage(projectPage, 13);
    }

    /**
     * Page 14 is the page opened by item11 and stored as 13.
     */
    private void hideLearnSelectPage() {
        if (learnSelectPage == null)
            return;
        hidePage(learnSelectPage, 14);
    }
}
