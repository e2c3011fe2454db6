/*
 * Reads HLS-style playlist text and turns its variant entries into MediaDownloadable items. The
 * text is cut at every #EXT-X tag. Each piece that holds an http or https URL gives a quality name
 * from NAME and a file URL from PROGRESSIVE-URI, both read with extractBetween.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.util.ArrayList;

public final class M3u8Parser {

    /**
     * Returns the text after the first from and before the next to. An empty from starts at the
     * beginning, an empty to runs to the end, and a missing marker yields an empty string.
     */
    private static String extractBetween(String str, String from, String to) {
        if (!TextUtils.isEmpty(from)) {
            if (!str.contains(from)) {
                return "";
            }
            str = str.substring(str.indexOf(from) + from.length());
        }

        if (!TextUtils.isEmpty(to)) {
            if (!str.contains(to)) {
                return "";
            }
            str = str.substring(0, str.indexOf(to));
        }

        return str;
    }

    public static ArrayList<MediaDownloadable> parseMediaList(String fileContent) {
        ArrayList<MediaDownloadable> list = new ArrayList<>();
        ArrayList<String> definitionTags = new ArrayList<>();

        // one entry per distinct quality name; parts without a URL are skipped
        String[] parts = fileContent.split("#EXT-X");
        for (int i = 0; i < parts.length; i++) {
            String singleFileContent = parts[i];
            if (!singleFileContent.contains("https://") && !singleFileContent.contains("http://")) {
                continue;
            }

            // For NAME="720p@30" this gives 720p@30, which the next step cuts to 720p. A part
            // without NAME gives an empty name.
            String definitionInfo = extractBetween(singleFileContent, "NAME=\"", "\"");
            if (definitionInfo.contains("@")) {
                definitionInfo = extractBetween(definitionInfo, "", "@");
            }
            // The first entry of each quality name wins; later parts with the same name, including
            // a repeated empty name, are dropped.
            if (definitionTags.contains(definitionInfo)) {
                continue;
            }
            String mediaUrl = extractBetween(singleFileContent, "PROGRESSIVE-URI=\"", "\"");
            // The file name's extension, without the host, any query or the '#' fragment.
            String ext = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);

            definitionTags.add(definitionInfo);

            list.add(new MediaDownloadable(mediaUrl, ext, MediaDownloadable.Quality.fromHeight(definitionInfo), true));
        }

        return list;
    }
}
