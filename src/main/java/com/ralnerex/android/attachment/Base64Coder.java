package com.ralnerex.android.attachment;

/**
 * Base class for encoders and decoders.
 */
abstract class Base64Coder {

    /**
     * The output buffer.
     */
    public byte[] buffer;

    /**
     * The number of bytes in the output buffer.
     */
    public int outputLength;

    /**
     * Encode/decode another block of input data. The output buffer is provided
     * by the caller, and must be preallocated to the appropriate length.
     *
     * @param input the input array
     * @param offset the offset into the array
     * @param len the length of data to process
     * @param finish true if this is the final call to process for this
     *     object.  Will finalize the coder state and include any final
     *     bytes in the output.
     *
     * @return false if the coder encountered an illegal value, true otherwise.
     */
    public abstract boolean process(
            byte[] input, int offset, int len, boolean finish);

    /**
     * @return the maximum number of bytes a call to process() could produce
     * for the given number of input bytes.  This may be an overestimate.
     *
     * @param len the number of input bytes that will be passed to
     * process().
     */
    public abstract int maxOutputSize(int len);
}
