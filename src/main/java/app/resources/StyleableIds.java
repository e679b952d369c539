/*
 * Collects int arrays of attribute ids, mixing platform android.R.attr constants with literal ids,
 * along with small int constants holding 0, 1, 2 and 0, 1. An entry's position in its array is its
 * index, so reordering an array shifts the index of every later entry.
 */
package app.resources;

public abstract class StyleableIds {
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;
    public static final int altIndexFirst = 0;
    public static final int altIndexSecond = 1;
    /**
     * Positions 0 to 2 hold the platform color, alpha and lStar attributes, and positions 3 and 4
     * hold literal ids.
     */
    public static final int[] ColorStateListItem = new int[] {
            android.R.attr.color,
            android.R.attr.alpha,
            android.R.attr.lStar,
            2130903083,
            2130903298
    };
    /**
     * All seven entries are literal ids, with no platform attributes.
     */
    public static final int[] FontFamily = new int[] {
            2130903263,
            2130903264,
            2130903265,
            2130903266,
            2130903267,
            2130903268,
            2130903269
    };
    /**
     * The first five entries are platform font attributes and the last five are literal ids.
     */
    public static final int[] FontFamilyFont = new int[] {
            android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings,
            2130903261,
            2130903270,
            2130903271,
            2130903272,
            2130903594
    };
    /**
     * name sits at index 0, id at 1 and tag at 2.
     */
    public static final int[] Fragment = new int[] {
            android.R.attr.name,
            android.R.attr.id,
            android.R.attr.tag
    };
    /**
     * Both entries here also appear in Fragment, in the same relative order.
     */
    public static final int[] FragmentContainerView = new int[] {
            android.R.attr.name,
            android.R.attr.tag
    };
    /**
     * All twelve entries are platform attributes; centerColor sits at index 7, after tileMode.
     */
    public static final int[] GradientColor = new int[] {
            android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.type,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.gradientRadius,
            android.R.attr.tileMode,
            android.R.attr.centerColor,
            android.R.attr.startX,
            android.R.attr.startY,
            android.R.attr.endX,
            android.R.attr.endY
    };
    /**
     * color is at index 0 and offset at index 1.
     */
    public static final int[] GradientColorItem = new int[] {
            android.R.attr.color,
            android.R.attr.offset
    };
}
