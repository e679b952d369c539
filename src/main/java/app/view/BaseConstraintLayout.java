/*
 * An abstract ConstraintLayout that declares NestedScrollingParent3 and leaves its methods to
 * subclasses; sticky is a static flag shared across all instances.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout
    extends ConstraintLayout
    implements NestedScrollingParent3 {

  public static boolean sticky;

  protected BaseConstraintLayout (Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
