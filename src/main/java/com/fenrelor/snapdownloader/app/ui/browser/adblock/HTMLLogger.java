/*
 * Receives HTML text from page JavaScript through a JavascriptInterface method and writes it to
 * the Android log under the tag "--HTML--", one entry per line, cutting long lines into pieces of
 * at most 4000 characters.
 */
package com.fenrelor.snapdownloader.app.ui.browser.adblock;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class HTMLLogger {
    private Context ctx;

    public HTMLLogger(Context ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void showHTML(String html) {
        int off = 0;
        int buffer = 4000;

        int step = 0;
        int size = html.length();

        String segment;
        while (off < size) {
            // find the end of the current line
            step = html.indexOf('\n', off);
            if (step == -1) {
                step = size;
            }

            // log the line in chunks of at most 4000 characters
            do {
                // E.g. a 9000-character line logs 0–4000, 4000–8000 and 8000–9000; an empty line
                // still logs one empty entry.
                segment = html.substring(off, Math.min(step, off + buffer));
                Log.i("--HTML--", segment);
                off += buffer;
            } while (off < step);

            off = step + 1;
        }
    }
}
