/*
 * Has no methods; MediaScanner accepts an instance in its constructor.
 */
package com.ralnerex.android.commons.mediascan;

public interface MediaScanListener {
}
