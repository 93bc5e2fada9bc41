// Stand-in for the Spigot server's scheduler (org.bukkit.scheduler.BukkitScheduler, implemented by the host).
package stubs.spigot;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * One main thread runs every synchronous task in order, with delays and periods in ticks of 50 ms;
 * asynchronous tasks run on workers. A task's exception is logged and, as on Spigot, does not stop
 * a repeating task.
 */
final class Scheduler implements BukkitScheduler {
    private static final long TICK = 50;
    private volatile Thread mainThread;
    private final ScheduledThreadPoolExecutor main = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "Server thread");
        mainThread = t;
        return t;
    });
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private final Map<Plugin, List<Future<?>>> tasks = new ConcurrentHashMap<>();

    boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the work on the main thread (at once when already on it) and waits for it. */
    <T> T onMain(Callable<T> work) throws Exception {
        if (isMainThread()) {
            return work.call();
        }
        try {
            return main.submit(work).get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ex ? ex : new RuntimeException(e.getCause());
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return track(plugin, workers.submit(guard(plugin, task)));
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return track(plugin, main.schedule(guard(plugin, task), Math.max(0, delay) * TICK, TimeUnit.MILLISECONDS));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return track(plugin, main.scheduleAtFixedRate(guard(plugin, task), Math.max(0, delay) * TICK,
                Math.max(1, period) * TICK, TimeUnit.MILLISECONDS));
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        // Unlike Bukkit, this does not check whether the plugin is enabled.
        Future<T> future = main.submit(task);
        tasks.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>()).add(future);
        return future;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        List<Future<?>> own = tasks.remove(plugin);
        if (own != null) {
            own.forEach(f -> f.cancel(false));
        }
    }

    /** Lets due main-thread work finish, drops delayed and repeating tasks, and ends both pools. */
    void shutdown() {
        main.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        main.shutdown();
        workers.shutdownNow();
        try {
            main.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Bukkit refuses a task from a disabled plugin with IllegalPluginAccessException; this stub
     * schedules it anyway.
     */
    private BukkitTask track(Plugin plugin, Future<?> future) {
        List<Future<?>> own = tasks.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>());
        own.removeIf(Future::isDone);
        own.add(future);
        return new Task(future);
    }

    private static Runnable guard(Plugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                LogManager.getLogger("Server").warn("Task of " + plugin.getName() + " generated an exception", t);
            }
        };
    }

    /** A scheduled task; Bukkit's task id and cancel are not called by the plugin. */
    private record Task(Future<?> future) implements BukkitTask {
    }
}
