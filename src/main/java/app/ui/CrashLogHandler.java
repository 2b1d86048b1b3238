/*
 * Writes a crash report for an uncaught exception to a file as UTF-8 text. It then passes the same
 * thread and throwable to the previously installed handler, if there is one.
 */
package app.ui;

import java.io.File;
import java.io.PrintWriter;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final File file;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(File file, Thread.UncaughtExceptionHandler defaultHandler) { this.file = file; this.defaultHandler = defaultHandler; }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Write failures are swallowed so the previous handler still runs. PrintWriter truncates
        // the file, so each crash replaces the last report.
        try (PrintWriter pw = new PrintWriter(file, "UTF-8")) {
            pw.print(TvzUtils.buildCrashReport(thread.getName(), throwable));
        } catch (Exception ignored) {
        }
        Thread.UncaughtExceptionHandler systemHandler = defaultHandler;
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, throwable);
        }
    }
}
