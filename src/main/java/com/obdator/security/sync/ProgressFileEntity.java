package com.obdator.security.sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * HttpEntity that reports the progress of a file uploaded through it.
 */
class ProgressFileEntity extends AbstractHttpEntity {

    private final File file;
    private TransferListener listener;

    public ProgressFileEntity(final File file, final String contentType, TransferListener listener) {
        super();
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        this.listener = listener;
        setContentType(contentType);
        if (this.listener != null) {
            // Reports the initial progress with the full content size.
            this.listener.reportProgress(0, this.file.length());
        }
    }

    /**
     * Each getContent and writeTo call opens a new stream on the file, so the body can be sent
     * again on a retry.
     */
    public boolean isRepeatable() {
        return true;
    }

    public long getContentLength() {
        return this.file.length();
    }

    @Override
    public InputStream getContent() {
        try {
            return new FileInputStream(this.file);

        } catch (Exception ex) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void writeTo(final OutputStream output) {
        try {
            if (output == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            final InputStream input = new FileInputStream(this.file);
            try {

                // The total is read at send time, so if the file changed size since construction,
                // progress uses the new length.
                long total = file.length();
                long transferred = 0;
                byte[] tmp = new byte[4096];
                int l;
                while ((l = input.read(tmp)) != -1) {
                    output.write(tmp, 0, l);
                    transferred += l;
                    if (listener != null) {
                        // shouldCancel() returning true cancels the upload. The IOException aborts the
                        // request after the current 4096-byte chunk has been written.
                        if (listener.shouldCancel()) {
                            throw new IOException("Canceled");
                        }
                        listener.reportProgress(transferred, total);
                    }
                }
                output.flush();
            } finally {
                input.close();
            }

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns false because the content is a file that can be re-read, not a one-shot stream.
     */
    public boolean isStreaming() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
