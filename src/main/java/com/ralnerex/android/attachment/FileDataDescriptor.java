package com.ralnerex.android.attachment;

import android.util.Log;

import com.ralnerex.sdk.util.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Provides a file's contents and size as an InputSource.
 */
public final class FileDataDescriptor implements InputSource {

    private final File file;
    private InputStream stream;
    private int length = -1;

    public FileDataDescriptor(File file) {
        this.file = file;
    }

    @Override
    public final InputStream openStream() {
        // Each call opens the file anew, so a retried upload reads it from the start. If opening
        // fails, null is returned.
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            stream = null;
            Log.e("UriDataDescriptor", "Error opening inputstream from uri: " + file, ex);
        }
        return stream;
    }

    @Override
    public final int length() {
        // The size is read once, so later changes to the file are not seen. A missing file reports
        // 0.
        if (length == -1) {
            length = (int)file.length();
        }
        return length;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileDataDescriptor other = (FileDataDescriptor)obj;
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        }
        else if (!file.equals(other.file)) {
            return false;
        }
        // Equality and the hash include the cached stream and length, so they change after
        // each openStream() and after length() is first called.
        if (stream == null) {
            if (other.stream != null) {
                return false;
            }
        }
        else if (!stream.equals(other.stream)) {
            return false;
        }
        return length == other.length;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        result = prime * result + ((stream == null) ? 0 : stream.hashCode());
        result = prime * result + length;
        return result;
    }
}
