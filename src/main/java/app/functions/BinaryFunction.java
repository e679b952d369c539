package app.functions;

import core.FunctionBase;

/**
 * A two-argument function whose arguments and result are all untyped Objects.
 */
public interface BinaryFunction extends FunctionBase {
    Object apply(Object first, Object second);
}
