/*
 * Declares a single no-argument callback for daemon code to run.
 */
package app.daemon;

public interface DaemonCallback {
    void run();
}
