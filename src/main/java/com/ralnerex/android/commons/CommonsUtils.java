/*
 * Declares an empty package-private final class with no members.
 */
package com.ralnerex.android.commons;

final class CommonsUtils {
}
