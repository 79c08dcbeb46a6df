/*
 * Gives tasks a do-nothing onComplete, so read-only tasks override only execute.
 */
package com.ralnerex.android.persist;

abstract class BaseDatabaseTask<T> implements DatabaseTask<T> {
    @Override
    public void onComplete(final T result) {
        // empty on purpose
    }
}
