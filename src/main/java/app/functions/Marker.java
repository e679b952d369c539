package app.functions;

import core.FunctionBase;

/**
 * Declares no method and only tags a type as a FunctionBase.
 */
public interface Marker extends FunctionBase {
}
