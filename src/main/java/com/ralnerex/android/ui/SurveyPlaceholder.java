/*
 * Empty package-private class with no fields or methods, only a no-argument constructor.
 */
package com.ralnerex.android.ui;

final class SurveyPlaceholder {
   SurveyPlaceholder() {
   }
}
