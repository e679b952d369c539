/*
 * A Kotlin Function type whose single method takes one value and returns one.
 */
package app.functions;

import kotlin.Function;

public interface UnaryFunction extends Function {
    Object apply(Object first);
}
