/*
 * Helpers for stopping and pausing threads that restore the caller's interrupt flag after catching
 * InterruptedException.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {
    }

    public static void closeThread(Thread thread) {
        closeThread(thread, 1000L);
    }

    /**
     * Interrupts a live thread and then waits up to millis for it to end, or without limit when
     * millis is not positive. The other overload waits 1000 ms, and the thread may still be
     * running when a timed wait returns.
     */
    public static void closeThread(Thread thread, long millis) {
        if (thread != null) {
            String theName = thread.getName();
            if (thread.isAlive()) {
                thread.interrupt();
            }
            try {
                if (millis > 0L) {
                    thread.join(millis);
                } else {
                    thread.join();
                }
            } catch (InterruptedException e) {
                LOG.trace("Thread {} close interrupted", theName, e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Becomes false as soon as an interrupt is requested, even while the thread still runs.
     */
    public static boolean threadAlive(Thread thread) {
        return thread != null && thread.isAlive() && !thread.isInterrupted();
    }

    /**
     * False only when interrupted. A non-positive duration returns true at once.
     */
    public static boolean sleep(long millis) {
        if (millis > 0L) {
            try {
                Thread.sleep(millis);

            } catch (InterruptedException e) {
                LOG.trace("Interrupted sleep {}", millis, e);
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
