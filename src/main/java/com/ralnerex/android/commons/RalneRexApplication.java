package com.ralnerex.android.commons;

import android.app.Application;

/**
 * Base class of the application object; the app's own setup lives in its subclass.
 */
public class RalneRexApplication extends Application {
}
