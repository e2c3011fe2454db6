/*
 * Turns one element selector into a JavaScript snippet that sets display to none on the matched
 * page element. The selector is an id, or a tag and/or class name plus a zero-based offset into
 * the matches. It is set through the public constructor or through builder() and the chainable
 * setters. getScriptCode fills the static templates' {$...} placeholders with String.replace and
 * joins the pieces.
 */
package com.fenrelor.snapdownloader.app.ui.browser.adblock;

import android.text.TextUtils;

public class RuleItem
{
    private static String BYID;
    private static String BYCLASS;
    private static String BYTAG;
    private static String INCLASS;
    private static String CLASS;
    private static String INDEX;
    private static String ID;
    private static String TAG;
    private static String VAR;
    private static String VAR1;
    private static String CR;
    private static String SEMI;
    private static String LIST_BODY;
    private static String ID_BODY;
    private static String DUMP;

    static {
        // String.replace swaps every occurrence, so a template that uses a placeholder twice, such
        // as LIST_BODY with {$INDEX}, gets the same value in both spots.
        RuleItem.BYID = ".getElementById(\"{$ID}\")";
        RuleItem.BYCLASS = ".getElementsByClassName(\"{$CLASS}\")";
        RuleItem.BYTAG = ".getElementsByTagName(\"{$TAG}\")";
        RuleItem.CLASS = "{$CLASS}";
        RuleItem.INDEX = "{$INDEX}";
        RuleItem.ID = "{$ID}";
        RuleItem.TAG = "{$TAG}";
        RuleItem.VAR = "var list; ";
        RuleItem.VAR1 = "list = document";
        RuleItem.CR = "\n";
        RuleItem.SEMI = ";";
        // The elements of the tag list that also are in the class list.
        RuleItem.INCLASS = RuleItem.SEMI + RuleItem.CR + "list = Array.prototype.filter.call(list, function(e) { return Array.prototype.indexOf.call(document.getElementsByClassName(\"{$CLASS}\"), e) >= 0; })";
        // Hides only the element at the offset, and only when the list holds more elements than
        // the offset.
        RuleItem.LIST_BODY = RuleItem.CR + "if (list && list.length > {$INDEX}) {" + RuleItem.CR + "list[{$INDEX}].style.display = \"none\";" + RuleItem.CR + "};" + RuleItem.CR;
        RuleItem.ID_BODY = RuleItem.CR + "if (document.getElementById(\"{$ID}\")) {" + RuleItem.CR + "document.getElementById(\"{$ID}\").style.display=\"none\";" + RuleItem.CR + "};";
        RuleItem.DUMP = RuleItem.CR + "if (list && list.length > {$INDEX}) {" + RuleItem.CR + "window.HtmlViewer.showHTML(list[{$INDEX}].outerHTML);" + RuleItem.CR + "} else {" + RuleItem.CR + "window.HtmlViewer.showHTML(\"Not found item\");" + RuleItem.CR + "}" + RuleItem.CR ;
    }

    private String id;
    private String className;
    private String tagName;
    /**
     * Zero-based index into the matched list; never used for id rules.
     */
    private int offset;

    /**
     * Empty strings make getScriptCode return "" until a setter fills a selector.
     */
    private RuleItem() {
        this.offset = 0;
        this.id = "";
        this.className = "";
        this.tagName = "";
        this.offset = 0;
    }

    /**
     * Offset stays 0, so the first match is hidden unless setOffset changes it.
     */
    public RuleItem(final String id, final String className, final String tagName) {
        super();
        this.offset = 0;
        this.id = id;
        this.className = className;
        this.tagName = tagName;
    }

    public static RuleItem builder() {
        return new RuleItem();
    }

    public String getClassName() {
        return this.className;
    }

    public String getId() {
        return this.id;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * With hasVar the snippet starts with "var list; ", otherwise it assigns list without
     * declaring it. E.g. tag "div", class "ad", offset 1 gives list =
     * document.getElementsByTagName("div"), then a filter of that list by class "ad", and hides
     * list[1] if at least two remain.
     */
    public String getScriptCode(final boolean hasVar) {
        String code = "";
        // TextUtils.isEmpty treats null as empty, so null selectors count as unset here.
        if (TextUtils.isEmpty(this.id) && TextUtils.isEmpty(this.className) && TextUtils.isEmpty(this.tagName)) {
            return code;
        }
        // An id takes precedence. Tag, class, offset and hasVar are then ignored; a page without
        // that id is left as it is.
        if (!TextUtils.isEmpty(this.id)) {
            code += RuleItem.ID_BODY.replace(RuleItem.ID, this.id);
            return code;
        }
        if (hasVar) {
            code += RuleItem.VAR;
        }
        code += RuleItem.VAR1;
        // Values are inserted verbatim inside double quotes, so they must not contain a double
        // quote. The tag lookup comes before the class lookup, which then keeps the tag's
        // elements that have the class.
        if (!TextUtils.isEmpty(this.tagName)) {
            code += RuleItem.BYTAG.replace(RuleItem.TAG, this.tagName);
        }
        if (!TextUtils.isEmpty(this.className)) {
            code += (TextUtils.isEmpty(this.tagName) ? RuleItem.BYCLASS : RuleItem.INCLASS).replace(RuleItem.CLASS, this.className);
        }
        code += RuleItem.SEMI;
        code += RuleItem.LIST_BODY.replace(RuleItem.INDEX, String.valueOf(this.offset));
        return code;
    }

    public String getTagName() {
        return this.tagName;
    }

    /**
     * Each setter returns this for chaining, e.g.
     * RuleItem.builder().setClassName("ad").setOffset(2).
     */
    public RuleItem setClassName(final String className) {
        this.className = className;
        return this;
    }

    public RuleItem setId(final String id) {
        this.id = id;
        return this;
    }

    public RuleItem setOffset(final int offset) {
        this.offset = offset;
        return this;
    }

    public RuleItem setTagName(final String tagName) {
        this.tagName = tagName;
        return this;
    }

}
