package app.functions;

import kotlin.Function;

/**
 * Declares no method and only tags a type as a Function.
 */
public interface Marker extends Function {
}
