package com.fenrelor.snapdownloader.app.ui.browser.js_evaluator.interfaces;

/**
 * Receives the outcome of a JavaScript call, matched to its request by the id.
 */
public interface CallJavaResultInterface {

    /**
     * Called when a java script call is finished
     * @param message The message that is shared by javascript
     * @param id The unique key of that call
     */
    void jsCallFinished(String message, Integer id);

}
