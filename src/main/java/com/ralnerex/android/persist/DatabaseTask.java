/*
 * execute does work on a given database and returns a T; onComplete receives a T.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

interface DatabaseTask<T> {
    T execute(final SQLiteDatabase database);

    void onComplete(final T arg);
}
