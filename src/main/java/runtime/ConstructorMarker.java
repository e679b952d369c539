package runtime;

// Tags the constructors of companion objects; no instance is ever made.
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
