package app.view;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.a1_2;

public abstract class BaseConstraintLayout
    extends ConstraintLayout
    implements a1_2 {

  /**
   * Static, so one value is shared by every subclass instance.
   */
  public static boolean sticky;

  protected BaseConstraintLayout () {
    super(null, null);
  }
}
