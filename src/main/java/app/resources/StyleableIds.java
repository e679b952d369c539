package app.resources;

/**
 * The index constants give positions inside the arrays below, and both sets start at zero.
 */
public abstract class StyleableIds {
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;
    public static final int altIndexFirst = 0;
    public static final int altIndexSecond = 1;
    /**
     * Entries are addressed by position, so inserting or reordering one changes what every
     * following index refers to.
     */
    public static final int[] attrsCompound = new int[] {
            16843173,
            16843551,
            16844359,
            2130903083,
            2130903298
    };
    public static final int[] attrsSwitch = new int[] {
            2130903263,
            2130903264,
            2130903265,
            2130903266,
            2130903267,
            2130903268,
            2130903269
    };
    public static final int[] attrsToolbar = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903261,
            2130903270,
            2130903271,
            2130903272,
            2130903594
    };
    public static final int[] attrsPopup = new int[] {
            16842755,
            16842960,
            16842961
    };
    /**
     * Both entries here also appear in attrsPopup, in the same relative order.
     */
    public static final int[] attrsSpinner = new int[] {
            16842755,
            16842961
    };
    public static final int[] attrsText = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] attrsLabel = new int[] {
            16843173,
            16844052
    };
}
