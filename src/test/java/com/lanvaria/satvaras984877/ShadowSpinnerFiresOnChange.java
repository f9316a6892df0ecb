package com.lanvaria.satvaras984877;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * As on a device, a spinner tells its listener of a selection only when the selection changes;
 * Robolectric's own shadow tells it every time, so two spinners kept in step call each other for ever.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerFiresOnChange extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        if (position != realSpinner.getSelectedItemPosition()) {
            super.setSelection(position);
        }
    }
}
