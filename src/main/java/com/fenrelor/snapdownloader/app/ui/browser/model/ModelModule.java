package com.fenrelor.snapdownloader.app.ui.browser.model;

import lib.strings.pool.StringPool;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.settings.SettingsStore;
import com.fenrelor.snapdownloader.app.utils.AesDecryptor;
import com.fenrelor.snapdownloader.app.utils.CollectionUtils;

import java.util.ArrayList;

/**
 * Holds the module list saved as JSON in settings. Each item pairs a key, matched against a URL,
 * with its code text.
 */
public class ModelModule {

  @SerializedName("modules")
  public ArrayList<ModelModuleItem> modules;

  private static final String KK_MODULE = StringPool.get(18);

  private static final String COMMENT_START = StringPool.get(15);

  private static final String COMMENT_END = StringPool.get(16);

  private static final String EMPTY = StringPool.get(17);

  /**
   * Returns the module text of the first item with the reserved key, or null if there is none.
   */
  private String getImports() {
    for (final ModelModuleItem item : getModules()) {
      if (item.key.equals(StringPool.get(12))) {
        return item.module;
      }
    }
    return null;
  }

  // Wrapped parts are unwrapped and decoded before the imports and the module are joined.
  public String getCodeString(final ModelModuleItem item) {
    String imports = getImports();
    if (imports != null && imports.startsWith(StringPool.get(0))
        && imports.endsWith(StringPool.get(1))) {
      imports = AesDecryptor.decrypt(imports
          .replace(StringPool.get(2), StringPool.get(3))
          .replace(StringPool.get(4), StringPool.get(5)));
    }

    String module = item.module;
    if (module != null && module.startsWith(StringPool.get(6))
        && module.endsWith(StringPool.get(7))) {
      module = AesDecryptor.decrypt(module
          .replace(StringPool.get(8), StringPool.get(9))
          .replace(StringPool.get(10), StringPool.get(11)));
    }

    return imports + module;
  }

  /**
   * Returns the first item whose key occurs anywhere in the url, so list order decides between
   * overlapping keys. Gives null when the list is null or empty, or when nothing matches.
   */
  public ModelModuleItem getModuleItem(String url) {
    if (CollectionUtils.isEmpty(modules)) return null;
    for (final ModelModuleItem item : modules) {
      if (url.contains(item.key)) {
        return item;
      }
    }
    return null;
  }

  public ArrayList<ModelModuleItem> getModules() {
    return modules;
  }

  /**
   * Any failure, including an empty setting (Gson returns null for it) or malformed JSON, yields
   * an empty instance whose modules field is null.
   */
  public static ModelModule build() {
    String jsonArrayString = null;
    try {
      final SettingsStore settings = AppSettings.get();
      jsonArrayString = settings.prefs.getString(StringPool.get(13), "");
      final ModelModule modules =
          new Gson().fromJson(jsonArrayString, ModelModule.class);
      if (modules == null) {
        throw new NullPointerException();
      }
      return modules;
    } catch (final Exception e) {
      return new ModelModule();
    }
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background.
   */
  public void update() {
    final SettingsStore settings = AppSettings.get();
    final String key = StringPool.get(14);
    SettingsStore.checkKey(key);
    final String json = new Gson().toJson(this);
    SettingsStore.checkKey(key);
    if (json == null) {
      throw new NullPointerException();
    }
    settings.prefs.edit().putString(key, json).apply();
  }
}
