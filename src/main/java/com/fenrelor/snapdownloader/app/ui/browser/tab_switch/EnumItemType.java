/*
 * Marks which of two kinds an item is; only the constant names are defined here.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch;

enum EnumItemType {
    // Item是图片
    Bitmap,
    // Item是矩形
    Rectangle
}
