/*
 * Starts a new thread for each call. Any exception from the task is printed and dropped, so the
 * caller never hears of failures.
 */
package com.telmezo.ltoffice.util;

/** Runs a block off the main thread. */
public class AsyncUtils {
    public interface Task<T> {
        void run(T context) throws Exception;
    }

    public static <T> void doAsync(T context, Task<T> task) {
        new Thread(() -> {
            try {
                task.run(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
