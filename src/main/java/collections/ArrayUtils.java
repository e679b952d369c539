package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    public static List toList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
