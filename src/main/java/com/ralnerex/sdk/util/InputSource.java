package com.ralnerex.sdk.util;

import java.io.InputStream;

/**
 * Content to upload: a stream over it and its size in bytes.
 */
public interface InputSource {

    InputStream openStream();

    int length();

}
