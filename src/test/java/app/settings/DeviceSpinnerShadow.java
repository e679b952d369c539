package app.settings;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's own AbsSpinner shadow calls the selection listener at once inside setSelection,
 * on top of the platform's own call after layout. This shadow leaves setSelection to the platform,
 * so a spinner reports one selection as on a device.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinnerShadow extends ShadowAdapterView {
}
