// Stand-in for SmartRefreshLayout: makes the header every SmartRefreshLayout gets by default.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context);
}
