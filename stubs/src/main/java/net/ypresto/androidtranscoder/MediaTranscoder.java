package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for android-transcoder's net.ypresto.androidtranscoder.MediaTranscoder. There are no
 * media codecs here, so a transcode copies the input to the output path unchanged, on a background
 * thread, and reports progress then completion (or the failure) to the listener on the main thread.
 * The input descriptor stays open; it belongs to the caller.
 */
public class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static MediaTranscoder instance;

    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    /**
     * outFormatStrategy is ignored and nothing is returned. The library uses the strategy for the
     * output formats and returns a Future that can cancel the job, so here onTranscodeCanceled is
     * never called.
     */
    public void transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                               MediaFormatStrategy outFormatStrategy, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new FileInputStream(inFileDescriptor);
                    OutputStream out = new FileOutputStream(outPath);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // One progress report of 1.0 at the end, where the library reports
                        // progress repeatedly while it works.
                        listener.onTranscodeProgress(1.0);
                        listener.onTranscodeCompleted();
                    }
                });
            }
        }, "MediaTranscoder");
        thread.setDaemon(true);
        thread.start();
    }
}
