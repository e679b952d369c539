package app.dialog.sort;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.selrilor.vokabeltrainer.R;

/** Hosts the edit fragment and answers the sort dialog as the app's activity does. */
public class EditTestActivity extends AppCompatActivity implements SortDialogFragment.SortDialogListener {
  EditFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void applySort(int sortMode, int sortOption, boolean force) {
    if (force) fragment.sortListPanel(sortMode, sortOption);
  }

  @Override
  public void setDeleteMode(boolean deleteMode) {
    fragment.setListShuffle(deleteMode);
  }
}
