package app.core;

/** Told how far a transfer has got. */
public interface ProgressCallback {
    void onProgress(long bytesDone, long bytesTotal);
}
