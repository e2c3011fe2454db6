/*
 * Delegates link extraction to script modules. A ModelModule picks the module item for a URL, and
 * a ModuleEvaluator runs that item's code with the URL bound under "url", then reads back
 * "videoModels" as the media list. The parser is static and shared by all instances. It is built
 * on the first parse call unless setParser has supplied one.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import evaluator.ModuleEvaluator;
import evaluator.ModuleEvaluatorException;

import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;
import com.fenrelor.snapdownloader.app.ui.browser.model.ModelModule;
import com.fenrelor.snapdownloader.app.ui.browser.model.ModelModuleItem;

import java.util.ArrayList;

public class ModuleLinkProvider extends ILinkProvider {
    /**
     * Also read from the worker thread in getDownloadUrl, and setParser replaces it for every
     * provider at once.
     */
    private static ModelModule parser;

    private static final String VIDEO_MODELS = "videoModels";
    private static final String URL = "url";

    public static void setParser(ModelModule modelModule) {
        parser = modelModule;
    }

    public ModuleLinkProvider(OnMoviesGotListener onMoviesGotListener) {
        super(onMoviesGotListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        // A null parser, a URL with no module item or a ModuleEvaluatorException each yield an
        // empty list.
        if (parser != null) {
            ModelModuleItem moduleItem = parser.getModuleItem(url);
            if (moduleItem != null) {
                String code = parser.getCodeString(moduleItem);
                try {
                    ModuleEvaluator moduleEvaluator = new ModuleEvaluator();
                    moduleEvaluator.put(URL, url);
                    moduleEvaluator.load(code);
                    // The cast is unchecked. ParserTask treats the elements as MediaDownloadable,
                    // so the module code must fill "videoModels" with such objects.
                    return (ArrayList) moduleEvaluator.get(VIDEO_MODELS);
                } catch (ModuleEvaluatorException e) {
                    e.printStackTrace();
                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    public boolean parse(String url, String title, String domain) {
        // If ModelModule.build returns null, parse returns false and starts no task.
        if (parser == null) {
            setParser(ModelModule.build());
        }
        if (parser != null) {
            ModelModuleItem moduleItem = parser.getModuleItem(url);
            if (moduleItem != null) {
                // A matching module starts the task, but the method returns the item's force flag.
                // Callers can therefore get false after parsing has already begun.
                super.parse(url, title, domain);
                return moduleItem.isForce();
            }
        }
        return false;
    }
}
