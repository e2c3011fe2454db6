/*
 * Gson-mapped entry holding a key that ModelModule matches against URLs, script and module text,
 * and two integer flags that the two helpers test.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

import com.google.gson.annotations.SerializedName;

public class ModelModuleItem {

  @SerializedName("key")
  public String key;

  @SerializedName("script")
  public String script;

  @SerializedName("module")
  public String module;

  @SerializedName("type")
  public int type = 0;

  @SerializedName("force")
  public int force = 0;

  public boolean isNormalApi() {
    return type == 0;
  }

  public boolean isForce() {
    return force > 0;
  }
}
