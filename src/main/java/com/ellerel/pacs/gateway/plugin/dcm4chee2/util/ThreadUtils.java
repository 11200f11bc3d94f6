package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {

    }

    /**
     * Interrupts thread and waits up to 1000 milliseconds for it to finish.
     *
     * @param t Thread to cancel
     */
    public static void closeThread(Thread t) {
        closeThread(t, 1000);
    }

    /**
     * Interrupts thread and waits for it to finish.
     *
     * @param t             Thread to cancel
     * @param stopThreadGap maximum time in milliseconds to wait for the thread to finish; if not positive, waits
     *                      without limit
     */
    public static void closeThread(Thread t, long stopThreadGap) {
        if (t != null) {
            String theName = t.getName();
            // A thread that is not alive is not interrupted, but the join still runs and returns
            // at once. After a timed join the thread may still be running; nothing reports that.
            if (t.isAlive()) {
                t.interrupt();
            }
            try {
                // join(0) would wait forever, so non-positive values go to the unlimited join
                // explicitly.
                if (stopThreadGap > 0) {
                    t.join(stopThreadGap);
                } else {
                    t.join();
                }
            } catch (InterruptedException e) {
                LOG.trace("Thread {} close interrupted", theName, e);
                // Restores the caller's interrupt flag, because catching InterruptedException
                // clears it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @param t instance of thread or null
     * @return true if thread instance is not null and thread is alive and it is not interrupt requested
     */
    public static boolean threadAlive(Thread t) {
        // A thread that has been interrupted but is still running counts as not alive, so a thread
        // already sent closeThread is treated as stopping.
        return t != null && t.isAlive() && !t.isInterrupted();
    }

    /**
     * Sleeps for {@code millis}, if thread was interrupted, restores interrupt flag and returns false.
     *
     * @param millis time in milliseconds to sleep, if zero or negative value - will be ignored.
     * @return true if succeeded to sleep, false if interrupted during sleep
     */
    public static boolean sleep(long millis) {
        // Zero or negative returns true at once, without looking at the interrupt flag.
        if (millis > 0) {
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
