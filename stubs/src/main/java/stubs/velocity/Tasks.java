// Stand-in for Velocity's scheduler, as the running proxy needs it.
package stubs.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One timer thread hands due tasks to a growing pool, so a task that blocks delays no other, as
 * on the real proxy. Each plugin's pending tasks are kept for {@link #tasksByPlugin}.
 */
final class Tasks implements Scheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("velocity-timer"));
    private final ExecutorService runner = Executors.newCachedThreadPool(daemon("velocity-task"));
    private final Map<Object, Set<ScheduledTask>> byPlugin = new ConcurrentHashMap<>();

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    ExecutorService runner() {
        return runner;
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder() {
            private long delay;
            private long repeat;

            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                delay = unit.toMillis(time);
                return this;
            }

            @Override
            public TaskBuilder repeat(long time, TimeUnit unit) {
                repeat = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                Set<ScheduledTask> tasks = byPlugin.computeIfAbsent(plugin, key -> ConcurrentHashMap.newKeySet());
                Task task = new Task(tasks);
                tasks.add(task);
                Runnable run = () -> runner.execute(() -> {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        System.err.println("Task of " + plugin.getClass().getSimpleName() + " failed");
                        e.printStackTrace();
                    } finally {
                        if (repeat == 0) {
                            tasks.remove(task);
                        }
                    }
                });
                task.future = repeat > 0 ? timer.scheduleAtFixedRate(run, delay, repeat, TimeUnit.MILLISECONDS)
                        : timer.schedule(run, delay, TimeUnit.MILLISECONDS);
                return task;
            }
        };
    }

    @Override
    public Collection<ScheduledTask> tasksByPlugin(Object plugin) {
        return new ArrayList<>(byPlugin.getOrDefault(plugin, Set.of()));
    }

    void shutdown() {
        timer.shutdownNow();
        runner.shutdownNow();
    }

    private static final class Task implements ScheduledTask {
        private final Set<ScheduledTask> owner;
        private volatile Future<?> future;

        private Task(Set<ScheduledTask> owner) {
            this.owner = owner;
        }

        @Override
        public void cancel() {
            owner.remove(this);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
