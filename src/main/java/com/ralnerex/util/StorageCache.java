package com.ralnerex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File-backed cache in which each key is one file in storageDir, named by the hex MD5 of the key.
 * File modification times serve as last-access times.
 */
public class StorageCache {

    private File storageDir;
    private int maxStorage;
    private int ensureTestTrigger;

    /**
     * Creates a new instance of a persistent data cache (storage);
     *
     * @param storageCapacity - maximum capacity in bytes
     */
    public StorageCache(final int storageCapacity, final File dir) {
        this.maxStorage = storageCapacity;
        this.storageDir = dir;
    }

    /**
     * Caches the data as file.
     * The cache will be purged automatically with LRU policy when a limit of the file size is being reached.
     *
     * @param key  - resource identifier
     * @param data - raw byte array which will be written into a file
     * @return true if storage succeeded
     */
    public boolean put(String key, byte[] data) {

        boolean success = true;
        String fileName = md5(key);
        // A null name means hashing failed, and put reports false.
        if (fileName != null) {
            File dpFile = new File(storageDir, fileName);
            // An existing file is kept as is. put does not overwrite it and still returns true.
            if (!dpFile.exists()) {
                // The capacity check runs on the first new file and then on every tenth one.
                if (ensureTestTrigger++ % 10 == 0) {
                    ensureCapacity();
                }
                File tmp = new File(storageDir, fileName + ".tmp");
                try {
                    writeData(tmp, data);
                    if (!tmp.renameTo(dpFile)) {
                        throw new IOException("rename failed");
                    }
                } catch (IOException ignore) {
                    // Removes the partly written file so that a later get does not return
                    // truncated data.
                    tmp.delete();
                    return false;
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Removes the entry for key.
     *
     * @param key - resource identifier
     */
    public void remove(String key) {

        String fileName = md5(key);
        if (fileName != null) {
            File dpFile = new File(storageDir, fileName);
            if (dpFile.exists()) {
                dpFile.delete();
            }
        }
    }

    /**
     * Returns the cached raw data for the input key parameter
     *
     * @param key - resource identifier
     * @return the raw data when found in the cache, or null when not found (or when removed due to cache constraints)
     */
    public byte[] get(String key) {

        String fileName = md5(key);

        if (fileName != null) {
            File dpFile = new File(storageDir, fileName);
            if (dpFile.exists()) {
                try {
                    byte[] data = readData(dpFile);

                    // Touching the file marks it as recently used, which keeps it out of the next
                    // eviction.
                    dpFile.setLastModified(System.currentTimeMillis());
                    return data;
                } catch (IOException e) {
                    // An unreadable file is dropped and treated as a miss.
                    dpFile.delete();
                }
            }
        }
        return null;
    }

    /**
     * Determines whether the Cache contains the cached value
     *
     * @param key -  the resource identifier
     * @return true if the Cache contains an Entry
     */
    public boolean exists(String key) {

        boolean retValue = false;
        String fileName = md5(key);
        if (fileName != null) {
            File dpFile = new File(storageDir, fileName);
            retValue = dpFile.exists();
        }
        return retValue;
    }

    /**
     * Checks if the capacity of the cache has been exceeded.
     * If this is the case a certain percentage of the cache gets removed
     */
    private void ensureCapacity() {

        int size = dirSize();
        if (size > maxStorage) {
            File[] files = storageDir.listFiles();
            // Sorts by modification time, newest first, so the oldest files are at the end.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(final File a, final File b) {

                    long aModified = a.lastModified();
                    long bModified = b.lastModified();
                    return bModified < aModified ? -1 : (bModified > aModified ? 1 : 0);
                }
            });
            int total = files.length;
            // Deletes from the end of the array, oldest first: a tenth of the files, and more
            // until the cache is back within capacity.
            for (int i = total - 1; i >= 0 && (i >= total - (total / 10) || size > maxStorage); i--) {
                File f = files[i];
                size -= f.length();
                f.delete();
            }
        }
    }

    private int dirSize() {

        int size = 0;
        final File[] files = storageDir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.length();
        }
        return size;
    }

    public void clear() {

        final File[] files = storageDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    private byte[] readData(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int length = (int) file.length();
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            // read can return fewer bytes than asked for, so the loop continues until the buffer
            // is full.
            while (offset < length) {
                offset += bis.read(data, offset, length - offset);
            }

            return data;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Writes the data from the byte array to the file specified.
     *
     * @param file the file to write to
     * @param data the data as a byte array
     */
    private void writeData(File file, byte[] data) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(data);
            // Flushes the buffer before close, so that a write failure surfaces as an IOException
            // to put.
            bos.flush();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private String md5(final String value) {

        String retValue = null;
        try {
            // the key is hashed so that it can be used as a file name
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] digest = md.digest(value.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive. Leading zero digits are dropped, so names can be
            // shorter than 32 characters.
            retValue =  new BigInteger(1, digest).toString(16);

        } catch (final NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
        } catch (final UnsupportedEncodingException ignored) {
            ignored.printStackTrace();
        }

        // null when MD5 or UTF-8 is unavailable. Every caller then treats the key as absent.
        return retValue;
    }
}
