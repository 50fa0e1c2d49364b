package com.fr.io.sync;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs the pushes of cache changes to the sub repository. While hung up it queues them, and
 * resume runs the queue in order.
 */
public class CacheSyncExecutor {

    private static final CacheSyncExecutor INSTANCE = new CacheSyncExecutor();

    private final Queue<Runnable> pending = new ArrayDeque<>();

    private boolean hungUp;

    public static CacheSyncExecutor getInstance() {
        return INSTANCE;
    }

    public synchronized void execute(Runnable task) {
        if (hungUp) {
            pending.add(task);
        } else {
            task.run();
        }
    }

    public synchronized void hangup() {
        hungUp = true;
    }

    /**
     * A task that throws stays at the head of the queue.
     */
    public synchronized void resume() {
        hungUp = false;
        while (!pending.isEmpty()) {
            pending.peek().run();
            pending.poll();
        }
    }
}
