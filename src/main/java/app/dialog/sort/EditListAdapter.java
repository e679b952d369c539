package app.dialog.sort;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vocab.AppSettings;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

/**
 * List of one store for the edit tab. Row 0 is a header with the list name; entry i is row i + 1.
 * The adapter keeps its own list and applies each change the way CardList does, so both stay in
 * step.
 */
class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.ItemHolder> {

  /**
   * Receives the index into items, which is the row position minus one for the header.
   */
  interface OnItemSelected {
    void onItemSelect(int position);
  }

  private static final int TYPE_HEADER = 0;
  private static final int TYPE_ITEM = 1;

  private final ArrayList<Word> items;
  private final String rootNodeText;
  private int selectedPosition;
  private float textSize;

  /**
   * Does nothing until a listener is set, so taps and moves before that are harmless.
   */
  private OnItemSelected listener = new OnItemSelected() {
    @Override
    public void onItemSelect(int position) {
    }
  };

  // The list kind does not change the rows; both lists look the same.
  EditListAdapter(ArrayList<Word> items, int selectedPosition, boolean isArchiveList, String rootNodeText) {
    this.items = items;
    this.selectedPosition = selectedPosition;
    this.rootNodeText = rootNodeText;
    // Font setting 1 gives 16 dp, 3 gives 24, 4 gives 28; 2 and any other value keep 20.
    textSize = 20;
    int fontSize = AppSettings.getFontEditList();
    if (fontSize == 1) textSize = 16;
    if (fontSize == 3) textSize = 24;
    if (fontSize == 4) textSize = 28;
  }

  void setOnItemSelectedListener(OnItemSelected listener) {
    this.listener = listener;
  }

  /**
   * Takes an entry index; both the old and the new row are refreshed so only one row shows as
   * activated.
   */
  void setSelectedPosition(int position) {
    int old = selectedPosition;
    selectedPosition = position;
    notifyItemChanged(old + 1);
    notifyItemChanged(position + 1);
  }

  /**
   * Mode 0 inserts at the top, 2 appends, 1 inserts at index (only at 0 or inside the list, as in
   * CardList). A sole placeholder entry is dropped first. The new entry becomes the selected one.
   */
  void insertItem(int index, Word word, int addMode) {
    // A lone placeholder is dropped before adding, so the new entry is not listed beside the empty
    // one.
    if (items.size() == 1 && items.get(0).placeholder) {
      items.remove(0);
    }
    if (addMode == 0) {
      items.add(0, word);
    } else if (addMode == 2) {
      items.add(word);
    } else if (addMode == 1 && (index == 0 || index < items.size())) {
      items.add(index, word);
    }
    selectedPosition = index;
    notifyDataSetChanged();
  }

  void replaceItem(int index, Word word) {
    // An index at or past the end is ignored.
    if (index < items.size()) {
      items.set(index, word);
      notifyItemChanged(index + 1);
    }
  }

  /**
   * Removes the entry; the last one is replaced by a placeholder. Returns the new selected
   * position, the entry before the removed one (or 0).
   */
  int removeItem(int index) {
    if (index >= 0 && index < items.size()) {
      // The list never becomes empty: the last entry is swapped for a placeholder, so at least one
      // entry row always remains.
      if (items.size() > 1) {
        items.remove(index);
      } else {
        Word word = new Word("", "", "", "", "");
        word.placeholder = true;
        items.set(0, word);
      }
    }
    // Removing entry 3 selects 2; removing entry 0 selects 0.
    selectedPosition = Math.max(index - 1, 0);
    notifyDataSetChanged();
    return selectedPosition;
  }

  /**
   * Swaps two entries, as CardList.move does; the selection follows the moved entry and is
   * reported like a tap.
   */
  void moveItem(int from, int to) {
    // This swaps the two entries; the entries between them keep their places.
    Word word = items.get(from);
    items.set(from, items.get(to));
    items.set(to, word);
    selectedPosition = to;
    notifyItemChanged(from + 1);
    notifyItemChanged(to + 1);
    listener.onItemSelect(to);
  }

  private static String join(String... parts) {
    StringBuilder sb = new StringBuilder();
    for (String part : parts) {
      // Empty parts are skipped: ("a", "", "b") gives "a; b", and all empty parts give "".
      if (!part.isEmpty()) {
        if (sb.length() > 0) sb.append("; ");
        sb.append(part);
      }
    }
    return sb.toString();
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_HEADER : TYPE_ITEM;
  }

  @Override
  public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layout = viewType == TYPE_HEADER ? R.layout.edit_liste_header : R.layout.edit_liste_item;
    View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    return new ItemHolder(v, viewType);
  }

  @Override
  public void onBindViewHolder(ItemHolder holder, int position) {
    // The header holder has only vokabelView, so the entry fields must not be touched here.
    if (position == 0) {
      holder.vokabelView.setText(rootNodeText);
      return;
    }
    Word word = items.get(position - 1);
    // The shown number is 1-based and equals the row position.
    holder.countView.setText(String.valueOf(position));
    holder.vokabelView.setText(join(word.vok1, word.vok2));
    holder.meaningView.setText(join(word.mean1, word.mean2, word.mean3));
    holder.itemView.setActivated(position - 1 == selectedPosition);
  }

  @Override
  public int getItemCount() {
    // One extra row for the header.
    return items.size() + 1;
  }

  class ItemHolder extends RecyclerView.ViewHolder {
    TextView countView, vokabelView, meaningView;

    ItemHolder(View itemView, int viewType) {
      super(itemView);
      if (viewType == TYPE_HEADER) {
        vokabelView = itemView.findViewById(R.id.edit_listHeader);
        return;
      }
      countView = itemView.findViewById(R.id.edit_count);
      vokabelView = itemView.findViewById(R.id.edit_itemVok);
      meaningView = itemView.findViewById(R.id.edit_itemMean);
      // Sizes are set once, when the holder is created; meanings are 2 dp smaller, 18 for the
      // default 20.
      vokabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      meaningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is -1 while the adapter is being updated; pos > 0 also keeps the header
          // from being selected.
          int pos = getBindingAdapterPosition();
          if (pos > 0) {
            setSelectedPosition(pos - 1);
            listener.onItemSelect(pos - 1);
          }
        }
      });
    }
  }
}
