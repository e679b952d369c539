/*
 * Holds a single int constant, menuRes, fixed at compile time.
 */
package app.resourceids;

public abstract class MenuIds {
    public static final int menuRes = 2131231293;
}
