/*
 * Reads a text asset as UTF-8 and returns its lines concatenated with the line breaks removed. An
 * I/O failure returns whatever was read before it, or an empty string.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class AssetReader {

    public static String readAsset(Context context, String file) {
        BufferedReader reader = null;
        String data = "";

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file), "UTF-8"));
            String mLine;

            while ((mLine = reader.readLine()) != null) {
                // readLine drops line terminators, so an asset holding "a\nb" comes back as "ab".
                data += mLine;
            }
        } catch (IOException ignored) {
        } finally {
            // reader is still null when open fails, so only a reader that was opened gets closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return data;
    }
}
