/*
 * Byte storage keyed by a string id: write, read, check, delete, and read back as an object.
 */
package com.ralnerex.util;

public interface Storage {

    public void delete(String sid);

    public boolean write(String sid, byte[] buffer);

    public byte[] read(String sid);

    public boolean contains(String sid);

    public Object readObject(String sid);
}
