/*
 * Maps framework text widget classes to the theme attribute that names their default style, filled
 * once in the constructor. Lookups are by exact class, so a subclass such as a custom button is
 * not found under Button.class and get returns null for it.
 */
package com.fenrelor.snapdownloader.app.ui.browser.tab_switch.calligraphy;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * The theme attribute holding each text widget's default style, keyed by the widget's class.
 * CalligraphyFactory resolves that style in the theme to read the font attribute from it; a class
 * with no entry falls back to textAppearance.
 */
class DefaultStyleAttrMap extends HashMap<Class<? extends TextView>, Integer> {

    DefaultStyleAttrMap() {
        put(TextView.class, android.R.attr.textViewStyle);
        put(Button.class, android.R.attr.buttonStyle);
        put(EditText.class, android.R.attr.editTextStyle);
        put(AutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        // Shares autoCompleteTextViewStyle with AutoCompleteTextView rather than having an
        // attribute of its own here.
        put(MultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        put(CheckBox.class, android.R.attr.checkboxStyle);
        put(RadioButton.class, android.R.attr.radioButtonStyle);
        put(ToggleButton.class, android.R.attr.buttonStyleToggle);
        put(CheckedTextView.class, android.R.attr.checkedTextViewStyle);
    }
}
