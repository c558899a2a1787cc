/*
 * Reload progress callback; MainActivity.reloadData posts each message to the main thread before
 * it touches any views.
 */
package com.brivetor.player;

/**
 * Receives the progress of a data reload; called on the worker thread. finished is true on the
 * last message.
 */
public interface ResponseHandler {

    void postUpdate(String message, boolean finished);
}
