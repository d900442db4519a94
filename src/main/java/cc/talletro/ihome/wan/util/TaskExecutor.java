package cc.talletro.ihome.wan.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background threads: one pool for single tasks and one for repeated tasks, each
 * repeated task kept under its Runnable so it can be removed.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService executor;

    private final ScheduledExecutorService scheduler;

    private final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    private TaskExecutor() {
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NetSDK-task");
                thread.setDaemon(true);
                return thread;
            }
        };
        executor = Executors.newCachedThreadPool(daemons);
        scheduler = Executors.newScheduledThreadPool(2, daemons);
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * A task added again replaces its earlier schedule.
     */
    public void addScheduled(Runnable task, long delay, long period, TimeUnit unit) {
        ScheduledFuture<?> old = scheduled.put(task, scheduler.scheduleAtFixedRate(task, delay, period, unit));
        if (old != null) {
            old.cancel(false);
        }
    }

    public void removeScheduled(Runnable task) {
        ScheduledFuture<?> future = scheduled.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }
}
