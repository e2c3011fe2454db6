/*
 * Callback interface whose methods receive only the download id, so the implementer looks up the
 * download itself.
 */
package com.fenrelor.snapdownloader.app.ui.browser.download.listener;

/**
 * Row actions of the downloads list, each for the Fetch download id of its row.
 */
public interface ActionListener {

    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onRemoveDownload(int id);

    void onRetryDownload(int id);
}
