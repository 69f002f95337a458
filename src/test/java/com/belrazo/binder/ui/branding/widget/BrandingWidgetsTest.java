/*
 * Robolectric tests checking that branded widgets take their colours from the current theme as
 * their pressed, enabled and checked states change. The first test builds one activity holding a
 * button, text views and a radio group. It reads back the background colours and the add colour of
 * the LightingColorFilters on backgrounds and compound drawables. The second test checks that
 * pressing a text button with a bitmap background puts a filter on the button's own drawable,
 * while a drawable loaded from resources has none.
 */
package com.belrazo.binder.ui.branding.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.color.BrandingColors;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrandingWidgetsTest extends AppTest {

    @Test
    public void controlsDrawInTheBrandingColoursForTheirStates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        MeetBgButton button = new MeetBgButton(activity);
        BrandingTextView text = new BrandingTextView(activity);
        root.addView(button);
        root.addView(text);
        activity.setContentView(root);
        BrandingConfig.Theme theme = BrandingConfig.current();

        assertEquals(theme.accentColor(), backgroundColor(button));
        button.setPressed(true);
        // The pressed colour is expected to equal BrandingColors.withOverlay of the accent colour
        // with 0.15.
        assertEquals(BrandingColors.withOverlay(theme.accentColor(), 0.15f), backgroundColor(button));
        button.setPressed(false);
        // Pressed is cleared first, so only the disabled state decides the background.
        button.setEnabled(false);
        // The disabled look is read from the background's LightingColorFilter add colour, not from
        // a GradientDrawable colour.
        assertEquals(theme.dimmedColor(), ((LightingColorFilter) button.getBackground().getCurrent().getColorFilter()).getColorAdd());

        assertEquals(theme.primaryColor(), text.getCurrentTextColor());
        BrandingTextView other = new BrandingTextView(activity);
        root.addView(other);
        text.setCompoundDrawablesWithIntrinsicBounds(com.belrazo.mepwl.R.drawable.ic_scan, 0, 0, 0);
        other.setCompoundDrawablesWithIntrinsicBounds(com.belrazo.mepwl.R.drawable.ic_scan, 0, 0, 0);
        // refreshDrawableState re-runs the state update, so the icon set just above reflects
        // text's current state.
        text.refreshDrawableState();
        // Disabling other must leave text's icon at the primary colour, so each view keeps its own
        // tint of the same drawable.
        other.setEnabled(false);
        assertEquals(theme.primaryColor(), ((LightingColorFilter) text.getCompoundDrawables()[0].getColorFilter()).getColorAdd());
        text.setEnabled(false);
        assertEquals(theme.dimmedColor(), text.getCurrentTextColor());

        RadioGroup group = new RadioGroup(activity);
        BrandingRadioButton first = new BrandingRadioButton(activity);
        BrandingRadioButton second = new BrandingRadioButton(activity);
        // The ids let RadioGroup.check select the first button by id.
        first.setId(1);
        second.setId(2);
        first.setCompoundDrawablesWithIntrinsicBounds(com.belrazo.mepwl.R.drawable.ic_presence_available_indicator, 0, 0, 0);
        second.setCompoundDrawablesWithIntrinsicBounds(com.belrazo.mepwl.R.drawable.ic_presence_available_indicator, 0, 0, 0);
        group.addView(first);
        group.addView(second);
        root.addView(group);
        // Checking 1 leaves 2 unchecked: the checked icon takes the primary colour and the
        // unchecked icon the dimmed colour.
        group.check(1);
        assertEquals(theme.primaryColor(), ((LightingColorFilter) first.getCompoundDrawables()[0].getColorFilter()).getColorAdd());
        assertEquals(theme.dimmedColor(), ((LightingColorFilter) second.getCompoundDrawables()[0].getColorFilter()).getColorAdd());
    }

    @Test
    public void aTextButtonGreysOnlyItsOwnPressedCopyOfABitmapBackground() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrandingTextButton button = new BrandingTextButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/ic_scan").build());
        // Before pressing, neither the button's background nor a drawable loaded from resources
        // carries a filter.
        assertNull(button.getBackground().getCurrent().getColorFilter());
        assertNull(activity.getResources().getDrawable(com.belrazo.mepwl.R.drawable.ic_scan).getColorFilter());
        button.setPressed(true);
        assertNotNull(button.getBackground().getCurrent().getColorFilter());
    }

    private static int backgroundColor(MeetBgButton button) {
        // getCurrent returns the drawable for the present state, read as a GradientDrawable whose
        // colour list default is the fill.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
