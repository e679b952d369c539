package app.functions;

import core.FunctionBase;

/**
 * A function with no arguments whose untyped result must be cast by the caller.
 */
public interface SupplierFunction extends FunctionBase {
    Object get();
}
