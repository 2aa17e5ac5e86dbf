package com.norsavo.phoenixduels.managers.matchs;

/**
 * A part of the match engine that is loaded, ticked every server tick and unloaded.
 */
public interface ExecutorLifecycle {

    void load();

    void tick();

    void unload();
}
