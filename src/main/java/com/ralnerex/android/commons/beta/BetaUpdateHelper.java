/*
 * Empty final class; BetaUpdateNotifier creates and holds one instance.
 */
package com.ralnerex.android.commons.beta;

public final class BetaUpdateHelper {}
