/*
 * Declares a package-private final class with no fields or methods.
 */
package com.ralnerex.android.http;

final class UnusedMarker {

}
