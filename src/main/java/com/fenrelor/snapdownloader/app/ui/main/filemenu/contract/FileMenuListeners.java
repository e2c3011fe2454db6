/*
 * Declares the four actions a file menu can request on a ModelFile, each taking the file the user
 * acted on.
 */
package com.fenrelor.snapdownloader.app.ui.main.filemenu.contract;

import com.fenrelor.snapdownloader.app.model.ModelFile;

public final class FileMenuListeners {
    public interface FileActionListener {
        void addToPlayList(ModelFile modelFile);

        void confirmDelete(ModelFile modelFile);

        void showLocation(ModelFile modelFile);

        void showPlayListPicker(ModelFile modelFile);
    }
}
