/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralnerex.android.commons;

public final class CommonsHolder {

}
