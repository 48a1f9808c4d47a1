package app.store;

import app.storage.Context2;

abstract class LifecycleBase implements Lifecycle {

    protected final Context2 context;

    LifecycleBase(Context2 context) {
        this.context = context;
    }

    /**
     * Final, so subclasses load only through loadState; each call loads again.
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
