/*
 * Delivers one stop signal to whichever task is current, including a task installed after stop.
 * stop runs the callback outside the lock while running is true, and setTask waits for that
 * callback to finish before swapping tasks, so a new task is never installed mid-callback.
 */
package app.locale;

public final class TaskGuard {

    public StoppableTask task;
    public boolean stopped;
    public boolean running;

    public final void stop() {
        StoppableTask activeTask;
        synchronized (this) {
            if (this.stopped) {
                return;
            }
            this.stopped = true;
            this.running = true;
            activeTask = this.task;
        }
        try {
            if (activeTask != null) {
                activeTask.onStop();
            }
        } finally {
            synchronized (this) {
                this.running = false;
                notifyAll();
            }
        }
    }

    public final void setTask(StoppableTask newTask) {
        synchronized (this) {
            // Wait until a stop in progress has finished notifying its task.
            while (this.running) {
                // Interrupts are swallowed and the wait repeats.
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (this.task == newTask) {
                return;
            }
            this.task = newTask;
            if (!this.stopped || newTask == null) {
                return;
            }
        }
        // A task set after stop is stopped at once, outside the lock.
        newTask.onStop();
    }
}
