package com.ralnerex.android.commons.cache;

import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.util.Storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A file-based LRU cache.
 *
 * This class should be thread-safe. Only the sorting in trimDirectory and the timestamp update in read are
 * synchronized - the cache itself (and the operations such as get, delete, etc..) do not require synchronization
 * as a single operation does not depend on a previous one.
 */
public final class FileCache implements Storage {

    /**
     * -1 turns off trimming entirely.
     */
    private final int maxBytes;
    
    /**
     * Counts only writes that create a new file. Trimming runs on the 1st, 11th, 21st of these
     * writes, and so on.
     */
    protected int writeCount;
    protected final File directory;
    private final EvictionListener listener;
    /**
     * Appended to the key before hashing, so caches with different suffixes get different file
     * names in one directory.
     */
    protected final String keySuffix;
    private final String extension;

    /**
     * Create a file cache with the given file storage capacity in bytes.
     * @param maxBytes The maximum number of bytes to consume for this cache. Set to -1 for no trimming.
     * @param directory The directory to store cached files in. Note: all files that exist in this folder will be
     *            considered 'cache entries'.
     */
    public FileCache(final int maxBytes, final File directory) {
        this(maxBytes, directory, null);
    }

    /**
     * Create a file cache with the given file storage capacity in bytes.
     * @param maxBytes The maximum number of bytes to consume for this cache.
     * @param directory The directory to store cached files in. Note: all files that exist in this folder will be
     *            considered 'cache entries'.
     * @param extension File extension for the cached files. May be <code>null</code> for no extension.
     */
    public FileCache(final int maxBytes, final File directory, final String extension) {
        this(null, maxBytes, directory, extension);
    }

    /**
     * Create a file cache with the given file storage capacity in bytes.
     * @param keySuffix Used as a suffix for the key.
     * @param maxBytes The maximum number of bytes to consume for this cache.
     * @param directory The directory to store cached files in. Note: all files that exist in this folder will be
     *            considered 'cache entries'.
     * @param extension File extension for the cached files. May be <code>null</code> for no extension.
     */
    public FileCache(final String keySuffix, final int maxBytes, final File directory, final String extension) {
        this(keySuffix, maxBytes, directory, extension, null);
    }

    /**
     * Create a file cache with the given file storage capacity in bytes. A given listener will be notified when
     * the cache writes files.
     * @param keySuffix Used as a suffix for the key.
     * @param maxBytes The maximum number of bytes to consume for this cache.
     * @param directory The directory to store cached files in. Note: all files that exist in this folder will be
     *            considered 'cache entries'.
     * @param extension File extension for the cached files. May be <code>null</code> for no extension.
     * @param listener A listener object. May be <code>null</code> for no listener.
     */
    public FileCache(final String keySuffix, final int maxBytes, final File directory, final String extension, final EvictionListener listener) {
        this.maxBytes = maxBytes;
        this.directory = directory;
        if (keySuffix != null) {
            this.keySuffix = keySuffix;
        } else {
            this.keySuffix = "";
        }
        this.extension = extension;
        this.listener = listener;
    }

    /**
     * This will remove the oldest files when the size is exceeded, removing several at once is more efficient,
     * so this doesn't need to be called too often.
     */
    private void trimDirectory() {
        if (maxBytes != -1) {
            int byteCount = 0;
            // Every file in the directory counts toward the total, including ones this cache did
            // not write.
            final File [] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (final File file : files) {
                byteCount += file.length();
            }
            if (byteCount > maxBytes) {
                // sort files from newest to oldest
                final File [] sorted = files;
                // Same lock as the timestamp update in read, so a read cannot change a file's time
                // while the sort is comparing it.
                synchronized (this) {
                    Arrays.sort(sorted, new NewestFirstComparator(this));
                }
                final int count = sorted.length;
                // delete roughly the oldest tenth
                for (int i = count - 1; i >= (count - Math.max(1, count / 10)); i--) {
                    sorted[i].delete();
                }
            }
        }
    }

    /**
     * Reads a file and returns the data in a byte array.
     * @param file The file to read.
     * @return the file contents
     * @throws IOException if reading fails
     */
    private static byte [] readFile(final File file) throws IOException {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int offset = 0;
            // The buffer is sized from the file length taken before reading. read may return fewer
            // bytes than asked, so the loop continues until numBytes are filled.
            final int numBytes = (int) file.length();
            final byte [] buffer = new byte[(int) file.length()];
            while (offset < numBytes) {
                offset += in.read(buffer, offset, numBytes - offset);
            }
            return buffer;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    /**
     * A null extension leaves the name unchanged. Otherwise it is appended after a dot.
     */
    private String withExtension(final String filename) {
        String withExtension = filename;
        if ((extension != null) && (filename != null)) {
            withExtension = filename + '.' + extension;
        }
        return withExtension;
    }

    /**
     * Looks for a file matching a key in this cache.
     * @param key A unique key that identifies the data of the file.
     * @return the file or <code>null</code> if no file is associated with the given key.
     */
    private File findFile(final String key) {
        File file = null;
        // The file name is the MD5 hex of key plus suffix. A null hash is treated as no file.
        final String filename = AndroidUtils.md5Hex(key + keySuffix);
        if (filename != null) {
            file = new File(directory, withExtension(filename));
            if (!file.exists()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Deletes the file associated with the given key.
     * @param key A unique key that identifies the data of the file.
     */
    public final void delete(final String key) {
        final String filename = AndroidUtils.md5Hex(key + keySuffix);
        if (filename != null) {
            final File file = new File(directory, withExtension(filename));
            if (file.exists()) {
                file.delete();
                if (listener != null) {
                    // deletions are not reported to the listener
                }
            }
        }
    }

    public final boolean write(final String key, final byte [] data) {
        boolean stored = false;
        final String filename = AndroidUtils.md5Hex(key + keySuffix);
        if (filename != null) {
            final File file = new File(directory, withExtension(filename));
            // An existing file is never overwritten. The method still returns true and the old
            // contents stay.
            if (!file.exists()) {
                // Trimming happens before the new file exists, so the new file is never a deletion
                // candidate.
                if (writeCount++ % 10 == 0) {
                    trimDirectory();
                }

                File temp = null;
                try {
                    temp = File.createTempFile(filename, ".tmp", directory);
                    // We've got a temporary file reserved for our own use. Any exception at this point
                    // would leave a zero-length file in place. Delete the file in case of an exception, to make sure
                    // it's definitely no longer there.
                    BufferedOutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(temp));
                        out.write(data);
                        out.flush();
                    } finally {
                        if (out != null) {
                            try {
                                // The data was already flushed, so a failing close does not count
                                // as a failed write.
                                out.close();
                            } catch (final IOException ignore) {
                                // ignore the close exception and continue
                            }
                        }
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed");
                    }

                    if (listener != null) {
                        listener.onFileWritten(file);
                    }
                } catch (final IOException e) {
                    // If we don't delete the file, it will cause length and order calculations to be wrong.
                    if (temp != null) {
                        temp.delete();
                    }
                    // Returns false only when creating or writing the file threw.
                    return stored;
                }
            }
            // Also reached when the file already existed.
            stored = true;
        }
        return stored;
    }

    /**
     * Reads the file associated with a key
     * @param key A unique key that identifies the data of the file.
     * @return a byte[] or <code>null</code>
     */
    public final byte [] read(final String key) {
        final String filename = AndroidUtils.md5Hex(key + keySuffix);
        if (filename != null) {
            final File file = new File(directory, withExtension(filename));
            if (file.exists()) {
                try {
                    byte [] data = readFile(file);
                    // Same lock as the sort in trimDirectory.
                    synchronized (this) {
                        // a modification time of Epoch marks the file as stale
                        if (file.lastModified() == 0) {
                            file.delete();
                        } else {
                            // Touching the file makes it the newest, so trimDirectory treats reads
                            // as use. This is what makes the cache LRU.
                            file.setLastModified(System.currentTimeMillis());
                        }
                        return data;
                    }
                } catch (final IOException e) {
                    // An unreadable file is deleted and the method returns null.
                    file.delete();
                }
            }
        }
        return null;
    }

    public final boolean contains(final String key) {
        final File file = findFile(key);
        // A file whose modification time is 0 counts as absent.
        if ((file != null) && (file.lastModified() != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the File itself, or null, not its contents.
     */
    public final Object readObject(final String key) {
        return findFile(key);
    }
}
