package core;

public class Tuples {

    public static ValuePair pairOf(Object first, Object second) {
        return new ValuePair(first, second);
    }
}
