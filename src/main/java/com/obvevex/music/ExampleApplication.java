package com.obvevex.music;

import android.app.Application;

/**
 * The application, reachable from code that has no context of its own.
 */
public class ExampleApplication extends Application {

    private static ExampleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ExampleApplication getInstance() {
        return instance;
    }
}
