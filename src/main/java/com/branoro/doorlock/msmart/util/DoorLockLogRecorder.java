/*
 * Buffers formatted log lines in an in-memory queue and appends them to a timestamped file in a
 * folder on external storage. Callers use log, which builds a header from a stack frame and
 * enqueues the entry. Each enqueue posts a flush message to one background HandlerThread, whose
 * handler drains the queue into the file. Writes wait until twenty entries have piled up; once a
 * flush has run with storage mounted, every later message writes whatever is pending.
 */
package com.branoro.doorlock.msmart.util;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DoorLockLogRecorder {
    public static  final String LOG_DIR_NAME = "DoorLockSDKLog";

    public static final String LOG_FILE_PREFIX="DoorLock_Meiju_";

    public class LogEntry {
        public String msg;
        public String logHeader;
    }

    /**
     * Current log file name, set at the first flush and replaced on rollover; until then every
     * flush appends to the same file.
     */
    public String fileName;

    public final int batchSize = 20;
    /**
     * Stays false until a flush has passed the storage check; while false the handler writes
     * nothing below batchSize, so 19 queued entries wait for the 20th.
     */
    public boolean ready= false;

    /**
     * Shared between calling threads, which put, and the handler thread, which takes in
     * flushEntries.
     */
    public BlockingQueue<LogEntry> queue = new LinkedBlockingQueue<LogEntry>();
    public Looper looper = null;
    public LogHandler handler = null;
    public final int flushMessage = 1;

    public class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == flushMessage) {
                // A full batch is written even before ready; with 45 queued, 20 are written here
                // and later messages, one per enqueue, drain the rest.
                if (queue.size() >= batchSize) {
                    flushEntries(batchSize);
                } else if (ready && !queue.isEmpty()) {
                    flushEntries(queue.size());
                }
            }
        }
    }

    public static DoorLockLogRecorder instance = null;

    public DoorLockLogRecorder() {
    }

    public static DoorLockLogRecorder getInstance() {
        if (instance == null) {
            instance = new DoorLockLogRecorder();
        }
        return instance;
    }

    private boolean isStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    private File createLogFile() throws IOException {
        // If mkdirs fails, createNewFile below throws IOException, which flushEntries catches and
        // prints.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if(TextUtils.isEmpty(fileName)){
            // The name carries the first flush time to the second and is reused by later flushes.
            fileName =LOG_FILE_PREFIX+DoorLockTimeUtil.getFormatTime(System.currentTimeMillis(),"yyyy-MM-dd HH-mm-ss")+".log";
        }
        File logFile = new File(dir.getAbsolutePath() + File.separator + fileName);
        if (!logFile.exists()) {
            logFile.createNewFile();
        } else {
            // Start a new file once the current one exceeds 20 MB
            if (logFile.length() > 20971520L) {
                // 20971520 is 20 × 1024 × 1024 bytes; the new name takes the current time, so the
                // full file is left as it is.
                fileName=LOG_FILE_PREFIX+DoorLockTimeUtil.getFormatTime(System.currentTimeMillis(),"yyyy-MM-dd HH-mm-ss")+".log";
                logFile = new File(dir.getAbsolutePath() + File.separator + fileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            }
        }
        return logFile;
    }

    private String buildLogHeader(String tag, StackTraceElement traceElement) {
        String fullClassName = traceElement.getClassName();
        // Strips the package, so com.x.Foo becomes Foo; with no dot lastIndexOf gives -1 and the
        // whole name is kept.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        int lineNumber = traceElement.getLineNumber();
        String methodName = traceElement.getMethodName();
        String logTime = DoorLockTimeUtil.getNowTime();
        // Gives for example [time]-[Foo.bar(Line:42)]-[tag].
        return String.format("[%s]-[%s.%s(Line:%d)]-[%s]", logTime, className, methodName, lineNumber, tag);
    }

    /**
     * The header is built on the calling thread, so its timestamp is the time of the call rather
     * than of the write.
     */
    public void log(StackTraceElement traceElement, String tag, String msg) {
        String logHeader = buildLogHeader(tag, traceElement);

        LogEntry entry = new LogEntry();
        entry.logHeader = logHeader;
        entry.msg = msg;
        enqueue(entry);
    }

    private synchronized void markReady() {
        this.ready = true;
    }

    private void enqueue(LogEntry entry) {
        try {
            // put does not wait on this unbounded queue; on interrupt the trace is printed and the
            // entry is dropped.
            queue.put(entry);
            ensureHandler();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void ensureHandler() {
        // Starts one background thread on first use; getLooper blocks until that thread's looper
        // exists.
        if (looper == null) {
            HandlerThread thread = new HandlerThread("B2bDoorLockLogExThread-" + "Default");
            thread.start();
            this.looper = thread.getLooper();
        }
        if (handler == null) {
            handler = new LogHandler(looper);
        }
        // Sent on every enqueue, so the handler rechecks the queue once per entry.
        handler.sendEmptyMessage(flushMessage);
    }

    private void flushEntries(int maxSize) {
        // Returning here skips markReady, so without storage entries stay queued and ready is left
        // unchanged.
        if (!isStorageMounted()) {
            return;
        }
        BufferedWriter writer = null;
        try {
            File logFile = createLogFile();
            // Caps the count at entries already queued: maxSize 20 with 7 queued writes 7.
            int size = maxSize > queue.size() ? queue.size() : maxSize;
            for (int i = 0; i < size; i++) {
                LogEntry logEntry = queue.take();
                if (writer == null) {
                    // Opened in append mode only once an entry has been taken, and closed in
                    // finally.
                    writer = new BufferedWriter(new FileWriter(logFile, true));
                }
                writer.append(logEntry.logHeader).append(" ");
                writer.append(logEntry.msg);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after any flush that passed the storage check, even a failed one, allowing
            // small batches from then on.
            markReady();
        }
    }
}
