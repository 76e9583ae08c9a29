/*
 * Writes a task's preloaded byte buffer to the file named in its PreloadInfo, on a
 * background-priority thread. The task supplies both through the callback interface and holds the
 * running thread while the write lasts. Afterwards the task is told the write completed or failed,
 * and on success preloadSize becomes the file's length.
 */
package com.quadeno.zalo.zmediaplayer;

import android.net.Uri;
import android.os.Process;

import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runnable ghi File phuc vu cho viec preload
 */
class WriteFileRunnable implements Runnable {
    static final int WRITE_FILE_STATE_ERROR = -1;
    static final int WRITE_FILE_STATE_COMPLETED = 1;

    private final TaskRunnableWriteFileMethods mMediaTask;

    interface TaskRunnableWriteFileMethods {
        byte[] getByteBuffer();
        PreloadInfo getMediaInfo();
        void handleWriteFileState(int state);
        void setWriteFileThread(Thread currentThread);
    }

    WriteFileRunnable(TaskRunnableWriteFileMethods media) {
        mMediaTask = media;
    }

    @Override
    public void run() {
        // Recorded so the task can interrupt this write; it is cleared again in finally.
        mMediaTask.setWriteFileThread(Thread.currentThread());

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        byte[] byteBuffer = mMediaTask.getByteBuffer();
        PreloadInfo mediaInfo = mMediaTask.getMediaInfo();
        File destFile = new File(Uri.parse(mediaInfo.preloadFilePath).getPath());

        try {
            // An interrupt here skips the write and sends no state to the task.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (!destFile.exists()) {
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
            }

            // The stream is not in append mode, so an existing file is overwritten with the
            // buffer.
            try (FileOutputStream fo = new FileOutputStream(destFile.getAbsolutePath())) {
                fo.write(byteBuffer);
            }
            mediaInfo.preloadSize = destFile.length();
            mMediaTask.handleWriteFileState(WRITE_FILE_STATE_COMPLETED);
        } catch (IOException e1) {
            mMediaTask.handleWriteFileState(WRITE_FILE_STATE_ERROR);
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            mMediaTask.setWriteFileThread(null);
            // Clears any pending interrupt flag so it doesn't carry over to later work on this
            // thread.
            Thread.interrupted();
        }
    }
}
