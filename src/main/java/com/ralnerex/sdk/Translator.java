/*
 * Turns a phrase into translated text; login and several request builders take one.
 */
package com.ralnerex.sdk;

public interface Translator {

    public String translate(String phrase);

}
