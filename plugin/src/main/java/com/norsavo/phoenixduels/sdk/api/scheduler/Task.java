package com.norsavo.phoenixduels.sdk.api.scheduler;

/**
 * A scheduled task. Cancelling stops a task that has not run yet and ends a repeating one.
 */
public interface Task {

    void cancel();
}
