package com.rennovia.smallrichman.view;

import android.content.Context;

/**
 * The project's own name for the options picker; it is the same picker as
 * com.bigkoo.pickerview.OptionsPickerView, whose members and OnOptionsSelectListener it inherits.
 */
public class OptionsPickerView<T> extends com.bigkoo.pickerview.OptionsPickerView<T> {

    public OptionsPickerView(Context context) {
        super(context);
    }
}
