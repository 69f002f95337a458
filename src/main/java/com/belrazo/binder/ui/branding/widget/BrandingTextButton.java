package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.branding.color.BrandingColors;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

/**
 * The type Branding text button.
 */
public class BrandingTextButton extends AppCompatButton {

    /**
     * Instantiates a new Branding text button.
     *
     * @param context the context
     */
    public BrandingTextButton(Context context) {
        super(context);
        applyBackground();
    }

    /**
     * Instantiates a new Branding text button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BrandingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    /**
     * Instantiates a new Branding text button.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BrandingTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground();
    }

    /**
     * This runs in the constructor after super, so the background from XML or style is already in
     * place. The pressed look is derived from that background.
     */
    private void applyBackground() {
        super.setTextColor(BrandingConfig.getInstance().getPrimaryColor());
        Drawable background = getBackground();
        Drawable pressedBackground;
        if (background == null) {
            Log.v("BrandingTextButton", "Background is null.");
            // With no background, the pressed state is a plain lightgray fill.
            pressedBackground = new ColorDrawable(getResources().getColor(R.color.lightgray));
        } else if (background instanceof ColorDrawable) {
            Log.v("BrandingTextButton", "Background is ColorDrawable.");
            int originColor = ((ColorDrawable) background).getColor();
            // A plain colour background gets a pressed colour from its own colour with a 0.15
            // overlay.
            int newColor = BrandingColors.withOverlay(originColor, 0.15F);
            pressedBackground = new ColorDrawable(newColor);
        } else {
            Log.v("BrandingTextButton", "Background is not ColorDrawable.");
            // Any other background is copied from its constant state and overdrawn in lightgray;
            // mutate keeps the filter off the shared state. SRC_ATOP keeps the copy's transparent
            // areas transparent.
            pressedBackground = background.getConstantState().newDrawable().mutate();
            pressedBackground.setColorFilter(getResources().getColor(R.color.lightgray), PorterDuff.Mode.SRC_ATOP);
        }

        StateListDrawable drawable = DrawableTintUtils.buildStateDrawable(background, pressedBackground);
        // setBackground needs API 16. Below that, the original background stays and there is no
        // pressed state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(drawable);
        }
    }
}
