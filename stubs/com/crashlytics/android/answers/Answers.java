package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Answers analytics kit (no registry serves it). It keeps the events it is given
 * in memory and sends nothing.
 */
public class Answers {

    private static Answers instance;
    private final List<CustomEvent> events = new ArrayList<>();

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
