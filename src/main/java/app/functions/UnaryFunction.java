package app.functions;

import core.FunctionBase;

/**
 * A one-argument function whose argument and result are both untyped Objects.
 */
public interface UnaryFunction extends FunctionBase {
    Object apply(Object first);
}
