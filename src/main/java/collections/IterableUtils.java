package collections;

import core.Tuples;
import core.ValuePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IterableUtils {

    // Pairs the elements at the same position; the shorter list ends the result.
    public static List<ValuePair> zip(List first, Collection second) {
        List<ValuePair> pairs = new ArrayList<>();
        Iterator a = first.iterator();
        Iterator b = second.iterator();
        while (a.hasNext() && b.hasNext()) {
            pairs.add(Tuples.pairOf(a.next(), b.next()));
        }
        return pairs;
    }
}
