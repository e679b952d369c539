package core;

// Marks a type as a function type.
public interface FunctionBase {
}
