/*
 * Persists and restores resumable download tasks through an index file named dl.index, kept in a
 * per-task directory under a base directory. open reads the header at offset 0, the title and
 * source at BLOCK_SIZE and, for chunked tasks, start/end pairs after them, then builds a
 * SingleFileTask or ChunkedFileTask from the FLAG_SINGLE bit. initialize prepares the directory
 * and file for a new task. start schedules run on the executor, which waits until pause or stop,
 * then writes the index and closes the stream.
 */
package com.elnoren.download.book.task;

import android.util.Log;

import com.elnoren.core.util.PriorityRunnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state both task kinds share; fields are package-private so open and the subclasses
 * assign them directly.
 */
public abstract class DownloadTask2 extends PriorityRunnable.DefaultPrioritizedRunnable implements DownloadItem {

    private static final String TAG = "a";

    /**
     * Byte offset of the title in the index; the header before it takes only 16 bytes (a long and
     * two ints), so the rest of the first block is left unwritten.
     */
    static final int BLOCK_SIZE = 256;

    /**
     * Values returned by getType, separate from the flag bits stored in the index.
     */
    public static final int TYPE_CHUNKED = 0;
    public static final int TYPE_SINGLE = 1;
    /**
     * Bit of the stored flags that marks a single-file task; the chunked task keeps its own
     * FLAG_READY in bit 0.
     */
    static final int FLAG_SINGLE = 2;

    private static final int VERSION = 1;

    /**
     * Written as the first eight bytes of the index and read back by open to pick the subclass.
     */
    long flags = 0;
    String title;
    String source;

    /**
     * Volatile because run polls it on the executor thread while start and stop change it from
     * other threads; it starts true so the first start call schedules the task.
     */
    volatile boolean paused = true;
    /**
     * Set only by stop while the task is running; run passes it to close after its loop ends.
     */
    boolean deleteOnClose = false;

    int pageCount;
    /**
     * Null until open or initialize sets it; the getters return 0 in that case.
     */
    AtomicInteger doneCount;

    ExecutorService executor;

    File indexPath;
    File baseDir;

    /**
     * Random-access handle on indexPath; writeIndex writes through it and close releases it.
     */
    RandomAccessFile indexStream;

    /**
     * Returns null when the item directory or its dl.index is missing, or when the header, the
     * seek or either string cannot be read. With keepOpen false the stream is closed in the
     * finally block before the caller gets the task, so the task's indexStream is then closed.
     */
    public static DownloadTask2 open(File baseDir, String indexName, boolean keepOpen) {
        File item = new File(baseDir, indexName);
        if (!item.exists()) return null;

        File indexFile = new File(item, "dl.index");
        if (!indexFile.exists()) return null;

        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(indexFile, "rw");
        } catch (FileNotFoundException e) {
            return null;
        }

        // Set only once the task is fully built, so the finally block closes the stream on every
        // early return.
        boolean opened = false;
        try {
            long flags;
            AtomicInteger doneCount;
            int pageCount;

            try {
                flags = raf.readLong();
                doneCount = new AtomicInteger(raf.readInt());
                pageCount = raf.readInt();
            } catch (IOException e) {
                return null;
            }

            try {
                // Skips the rest of the 256-byte header block to reach the title.
                raf.seek(BLOCK_SIZE);
            } catch (IOException e) {
                return null;
            }

            String title;
            String source;
            try {
                title = raf.readUTF();
                source = raf.readUTF();
            } catch (IOException e) {
                return null;
            }

            DownloadTask2 task;
            // Only the FLAG_SINGLE bit decides the kind: stored flags of 3 give 3 & 2 = 2, a
            // single-file task, while flags of 1 give 0, a chunked one.
            if ((((int) flags) & FLAG_SINGLE) == 0) {
                Chunk[] chunks = new Chunk[1];
                int cc = 0;
                // Reads start/end pairs until any exception, such as reaching end of file; cc
                // counts the pairs stored.
                while (true) {
                    try {
                        Chunk tmp = new Chunk();
                        tmp.start = new AtomicInteger(raf.readInt());
                        tmp.end = raf.readInt();
                        chunks[cc] = tmp;
                        cc++;
                    } catch (Exception e) {
                        break;
                    }
                }

                ChunkedFileTask chunkedTask = new ChunkedFileTask();
                task = chunkedTask;
                chunkedTask.chunkCount = cc;
                chunkedTask.chunks = chunks;
            } else {
                task = new SingleFileTask();
            }

            // executor is left unset here, so setExecutor must be called before start.
            task.title = title;
            task.source = source;
            task.flags = flags;
            task.doneCount = doneCount;
            task.pageCount = pageCount;
            task.indexPath = indexFile;
            task.baseDir = baseDir;
            task.indexStream = raf;

            opened = true;
            return task;
        } finally {
            if (!keepOpen || !opened) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls paused every 500 ms; once pause or stop sets it, writes the index once, leaves the
     * loop and closes the stream, deleting the index file when stop was called with true. An
     * interrupt is only logged and polling goes on; if paused is already true when run begins, it
     * only closes.
     */
    @Override
    public void run() {
        while (!paused) {
            do {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } while (!paused);

            try {
                if (indexStream != null) {
                    writeIndex();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        try {
            close(deleteOnClose);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Clears paused before submitting so the scheduled run enters its loop; calling it again while
     * running does nothing.
     */
    void start() {
        if (paused) {
            paused = false;
            executor.execute(this);
        }
    }

    void pause() {
        stop(false);
    }

    /**
     * Has no effect unless the task is running, so a delete request on an already paused task is
     * ignored.
     */
    synchronized void stop(boolean delete) {
        if (!paused) {
            paused = true;
            deleteOnClose = delete;
        }
    }

    /**
     * Deletes only the dl.index file, not its directory, and only when delete is true.
     */
    void close(boolean delete) throws IOException {
        if (indexStream != null) {
            indexStream.close();
        }

        if (delete) {
            indexPath.delete();
        }
    }

    public void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Null becomes empty because writeUTF in writeIndex cannot write null.
     */
    @Override
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Writes the current state in the layout open reads back; indexStream must be open.
     */
    abstract void writeIndex() throws IOException;

    /**
     * baseDir must be set first, since the task directory is created under it.
     */
    abstract void initialize(String index) throws IOException;

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public int getThreadCount() {
        return 5;
    }

    /**
     * Task kind with no chunk list; its index holds only the header, title and source.
     */
    static class SingleFileTask extends DownloadTask2 implements SingleItem {

        @Override
        public int getPageCount() {
            return pageCount;
        }

        @Override
        public int getDoneCount() {
            return doneCount == null ? 0 : doneCount.get();
        }

        /**
         * A null name becomes a directory called "null" through String.valueOf; any earlier stream
         * is closed before the new one is opened.
         */
        @Override
        void initialize(String name) throws IOException {
            if (indexStream != null) {
                indexStream.close();
            }

            File dir = new File(baseDir, String.valueOf(name));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            indexPath = new File(dir, "dl.index");
            if (!indexPath.exists()) {
                indexPath.createNewFile();
            }
            indexStream = new RandomAccessFile(indexPath, "rw");
            doneCount = new AtomicInteger();
            pageCount = 0;

            // Bit 1 is FLAG_SINGLE, so open reads this file back as a single-file task.
            flags |= FLAG_SINGLE;

            // Writing the header at once lets open read the file back even if the task never runs.
            writeIndex();
        }

        @Override
        void writeIndex() throws IOException {
            // header: flags, done count, page count; title and source follow at BLOCK_SIZE
            indexStream.seek(0);
            indexStream.writeLong(flags);
            indexStream.writeInt(doneCount.get());
            indexStream.writeInt(pageCount);

            indexStream.seek(BLOCK_SIZE);
            // writeUTF prefixes each string with its two-byte length, which readUTF in open uses
            // to find where source starts.
            indexStream.writeUTF(title);
            indexStream.writeUTF(source);
        }

        @Override
        public int getType() {
            return TYPE_SINGLE;
        }
    }

    /**
     * Task kind whose index also lists start/end page pairs after the source string.
     */
    static class ChunkedFileTask extends DownloadTask2 implements ChunkedItem {

        /**
         * Bit 0 of flags, set once chunks are laid out; isInitialized reads it.
         */
        private static final long FLAG_READY = 0x01;

        private int chunkCount;
        private Chunk[] chunks = new Chunk[1];

        /**
         * Passes isReady false, so the directory and file are created and counts reset, but no
         * chunk is built and nothing is written.
         */
        @Override
        void initialize(String name) throws IOException {
            initChunks(name, 0, false);
        }

        /**
         * With isReady true, sets FLAG_READY, lays out chunks over count pages and writes the
         * index.
         */
        private void initChunks(String name, int count, boolean isReady) throws IOException {
            if (indexStream != null) {
                indexStream.close();
            }

            File dir = new File(baseDir, name);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            indexPath = new File(dir, "dl.index");
            if (!indexPath.exists()) {
                indexPath.createNewFile();
            }
            indexStream = new RandomAccessFile(indexPath, "rw");
            doneCount = new AtomicInteger();
            pageCount = count;

            if (isReady) {
                flags |= FLAG_READY;
            }
            flags |= 0L;

            if (!isReady) {
                return;
            }

            // a single chunk covering all pages
            int size = (count / 1) + 1;
            int start = 0;
            int end = size;

            do {
                if (end > count) {
                    end = count;
                }
                Chunk chunk = new Chunk();
                chunk.start = new AtomicInteger(start);
                chunk.end = end;
                chunks[chunkCount++] = chunk;
                start = end + 1;
                end += size;
            } while (start < count);

            writeIndex();
        }

        boolean isInitialized() {
            return (flags & FLAG_READY) != 0;
        }

        /**
         * Same header as the single-file task, then each chunk's current start and its end as two
         * ints, in array order, matching the order open reads them back.
         */
        @Override
        synchronized void writeIndex() throws IOException {
            indexStream.seek(0);
            indexStream.writeLong(flags);
            indexStream.writeInt(doneCount.get());
            indexStream.writeInt(pageCount);

            indexStream.seek(BLOCK_SIZE);
            indexStream.writeUTF(title);
            indexStream.writeUTF(source);

            for (int i = 0; i < chunkCount; i++) {
                indexStream.writeInt(chunks[i].start.get());
                indexStream.writeInt(chunks[i].end);
            }
        }

        @Override
        public int getDoneCount() {
            return doneCount == null ? 0 : doneCount.get();
        }

        @Override
        public int getPageCount() {
            return pageCount;
        }

        @Override
        public int getType() {
            return TYPE_CHUNKED;
        }
    }

    /**
     * One page range of a chunked task: start is held in an AtomicInteger and read with get when
     * the index is written; end is a plain int fixed at creation.
     */
    private static class Chunk {
        AtomicInteger start;
        int end;
    }
}
