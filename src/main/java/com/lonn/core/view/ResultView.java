/*
 * Bare View subclass with only the code constructor; it adds no drawing and no state.
 */
package com.lonn.core.view;

import android.content.Context;
import android.view.View;

public class ResultView extends View {

    public ResultView(Context context) {
        super(context);
    }
}
