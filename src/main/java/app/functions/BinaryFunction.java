/*
 * A Kotlin Function type whose single method takes two values and returns one.
 */
package app.functions;

import kotlin.Function;

public interface BinaryFunction extends Function {
    Object apply(Object first, Object second);
}
