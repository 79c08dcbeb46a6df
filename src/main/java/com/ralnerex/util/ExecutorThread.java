/*
 * Worker thread for a TaskScheduler. It runs tasks from takeTask until takeTask returns null,
 * which ends the thread.
 */
package com.ralnerex.util;

final class ExecutorThread extends Thread {

    final TaskScheduler executor;

    ExecutorThread(TaskScheduler executor, String name) {
        super(name);
        this.executor = executor;
    }

    public final void run() {
        Runnable task = null;

        try {
            do {
                task = executor.takeTask();
                if (task == null) {
                    return;
                }
                task.run();
            } while (true);
        } finally {
            // task is non-null here only when a task threw, so a replacement worker is started
            // before the exception ends this thread.
            if (task != null) {
                synchronized (executor) {
                    executor.thread = null;
                    executor.ensureThread();
                }
            }
        }
    }
}
