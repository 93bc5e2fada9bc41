// Stand-in for BungeeCord's task scheduler (the proxy's part behind the served TaskScheduler interface).
package stubs.bungee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * As in BungeeCord, every task runs on its own thread: it waits out the delay, then runs, and a
 * repeating one waits the period after each run, so runs of one task never overlap.
 */
final class Scheduler implements TaskScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Bungee task");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void cancel(int id) {
        Task task = tasks.get(id);
        // An unknown id is ignored here, while BungeeCord rejects it with an
        // IllegalArgumentException.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin plugin) {
        int count = 0;
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                task.cancel();
                count++;
            }
        }
        return count;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        // BungeeCord rejects a null owner or task, but this stub does not check either.
        Task scheduled = new Task(ids.incrementAndGet(), owner, task, unit.toMillis(delay), unit.toMillis(period));
        tasks.put(scheduled.id, scheduled);
        threads.execute(scheduled);
        return scheduled;
    }

    @Override
    public Unsafe unsafe() {
        // BungeeCord returns an Unsafe whose getExecutorService gives a plugin's executor, but
        // this stub throws.
        throw new UnsupportedOperationException("TaskScheduler.unsafe");
    }

    private final class Task implements ScheduledTask, Runnable {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long delay;
        private final long period;
        private boolean cancelled;
        private boolean inBody;
        private Thread thread;

        Task(int id, Plugin owner, Runnable task, long delay, long period) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.delay = delay;
            this.period = period;
        }

        @Override
        public void run() {
            synchronized (this) {
                thread = Thread.currentThread();
            }
            try {
                Thread.sleep(delay);
                while (enter()) {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        ProxyServer.getInstance().getLogger().log(Level.WARNING,
                                "Task " + id + " of " + owner.getDescription().getName() + " encountered an exception", t);
                    }
                    synchronized (this) {
                        inBody = false;
                    }
                    if (period <= 0) {
                        break;
                    }
                    Thread.sleep(period);
                }
            } catch (InterruptedException e) {
                // cancelled while waiting
            } finally {
                tasks.remove(id);
                synchronized (this) {
                    thread = null;
                }
                Thread.interrupted();
            }
        }

        private synchronized boolean enter() {
            inBody = !cancelled;
            return inBody;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Runnable getTask() {
            return task;
        }

        @Override
        public synchronized void cancel() {
            cancelled = true;
            // A run under way is left to finish; only the waits are cut short.
            if (thread != null && !inBody) {
                thread.interrupt();
            }
            tasks.remove(id);
        }
    }
}
