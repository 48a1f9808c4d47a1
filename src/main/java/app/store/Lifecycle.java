package app.store;

/**
 * Every store and state interface in this package shares this entry point.
 */
public interface Lifecycle {

    /**
     * Prepares the component for use.
     */
    void initialize();
}
