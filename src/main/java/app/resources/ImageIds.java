/*
 * Holds three int constants, fixed at compile time and inlined where used.
 */
package app.resources;

public abstract class ImageIds {
    public static final int logoRes = 2131230951;
    public static final int bannerRes = 2131231205;
    public static final int iconRes = 2131231298;
}
