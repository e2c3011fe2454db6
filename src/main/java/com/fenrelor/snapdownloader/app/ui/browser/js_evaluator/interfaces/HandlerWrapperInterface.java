/*
 * Abstraction for posting a Runnable to run later, typically on a handler.
 */
package com.fenrelor.snapdownloader.app.ui.browser.js_evaluator.interfaces;

public interface HandlerWrapperInterface {
    void post(Runnable action);
}
