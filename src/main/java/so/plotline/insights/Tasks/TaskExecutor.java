/*
 * execute queues the task on one static worker thread and returns at once, so callers must not
 * expect the task to have run.
 */
package so.plotline.insights.Tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks one at a time, in order, off the main thread.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
