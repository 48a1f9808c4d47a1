/*
 * Base for stores backed by one Storage, where initialize does nothing but call the subclass's
 * loadState.
 */
package app.store;

import app.storage.Storage;

abstract class LifecycleBase implements Lifecycle {

    protected final Storage storage;

    LifecycleBase(Storage storage) {
        this.storage = storage;
    }

    /**
     * Being final, this leaves loadState as the only thing subclasses customize.
     */
    @Override
    public final void initialize() {
        loadState();
    }

    /**
     * Loads persisted state into memory.
     */
    protected abstract void loadState();
}
