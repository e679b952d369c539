package ranges;

public class RangeUtils {

    public static int atLeast(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
