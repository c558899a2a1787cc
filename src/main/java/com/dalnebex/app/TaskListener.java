/*
 * Callbacks through which a background task hands back either a list or two strings.
 */
package com.dalnebex.app;

import java.util.LinkedList;

/**
 * Receives the result of a background task on the UI thread.
 */
public interface TaskListener {

    void processFinish(LinkedList output);

    void processFinish(String first, String second);
}
