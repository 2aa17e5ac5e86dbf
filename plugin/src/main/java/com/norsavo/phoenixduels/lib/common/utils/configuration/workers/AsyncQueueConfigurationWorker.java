package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * A worker whose saves are queued and written on its own background thread (see
 * AsyncQueueMultiWorker): close writes out the queue, open makes it usable again.
 */
public class AsyncQueueConfigurationWorker extends ConfigurationWorker {

    private final AsyncQueueMultiWorker queue;

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        super(plugin, configuration, fileName);
        this.queue = new AsyncQueueMultiWorker(plugin);
    }

    public void open() {
        queue.open();
    }

    public void close() {
        queue.close();
    }

    public void queueSave() {
        queue.queueSave(this);
    }
}
