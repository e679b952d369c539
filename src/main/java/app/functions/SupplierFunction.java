/*
 * A Kotlin Function type whose single method takes nothing and returns a value.
 */
package app.functions;

import kotlin.Function;

public interface SupplierFunction extends Function {
    Object get();
}
