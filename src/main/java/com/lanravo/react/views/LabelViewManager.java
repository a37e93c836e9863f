/*
 * Registers the SKZLabel React view type, creates a LabelView for each instance and passes each
 * JavaScript prop to the matching LabelView setter. Prop defaults come from the annotations, such
 * as 10 for fontSize, 1 line and a minimum scale of 0.25. Span text from React layout reaches the
 * view through updateExtraData before the inherited handling runs.
 */
package com.lanravo.react.views;

import android.graphics.PointF;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import androidx.core.widget.TextViewCompat;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextUpdate;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.ReactTextViewManager;

public class LabelViewManager extends ReactTextViewManager {
    public static final String REACT_CLASS = "SKZLabel";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public LabelView createViewInstance(ThemedReactContext context) {
        return new LabelView(context);
    }

    @ReactProp(defaultBoolean = true, name = "adjustsFontSizeToFit")
    public void setAdjustsFontSizeToFit(LabelView view, boolean value) {
        // Sets the platform's uniform auto-size or turns it off to match the flag, and also sets
        // the view's own fit flag.
        int type = value ? TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM : TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE;
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view,type);
        view.setAdjustsFontSizeToFit(value);
    }

    @ReactProp(name = "color", customType = "Color")
    public void setColor(LabelView view, int value) {
        view.setTextColor(value);
    }

    @ReactProp(name = "fontSize", defaultFloat = 10)
    public void setFontSize(LabelView view, float value) {
        // Converted to pixels and rounded up, e.g. 10dp at density 2.75 gives 27.5, which becomes
        // 28, and passed on as pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Math.ceil(PixelUtil.toPixelFromDIP(value)));
    }

    @ReactProp(name = "gradientAngle", defaultFloat = 0)
    public void setGradientAngle(LabelView view, float value) {
        view.setGradientAngle(value);
    }

    @ReactProp(name = "gradientColors", customType = "ColorArray")
    public void setGradientColors(LabelView view, ReadableArray value) {
        // Copies the color array into a plain int array, because the view's gradient needs an
        // int[].
        int[] copy = new int[value.size()];
        for (int i = 0; i < value.size(); i++) {
            copy[i] =  value.getInt(i);
        }
        view.setGradientColors(copy);
    }

    @ReactProp(name = "minimumFontScale", defaultFloat = 0.25f)
    public void setMinimumFontScale(LabelView view, float value) {
        view.setMinTextScale(value);
    }

    @ReactProp(name = "numberOfLines", defaultInt = 1)
    public void setNumberOfLines(LabelView view, int value) {
        // A count of 1 selects single-line mode. Any other count turns it off and sets a line cap,
        // and 0 maps to Integer.MAX_VALUE so there is no practical limit.
        if (value == 1) {
            view.setSingleLine(true);
        } else {
            view.setSingleLine(false);
            view.setMaxLines(value == 0 ? Integer.MAX_VALUE : value);
        }
    }

    @ReactProp(customType = "Color", name = "selectionColor")
    public void setSelectionColor(LabelView view, int value) {
        // ignored
    }

    @ReactProp(name = "strokeColor", customType = "Color")
    public void setStrokeColor(LabelView view, int value) {
        // The stroke color prop is already a color value, so it goes to the setter that does no
        // resource lookup.
        view.setStrokeColorToColor(value);
    }

    @ReactProp(defaultFloat = 0, name = "strokeSize")
    public void setStrokeWidth(LabelView view, float value) {
        view.setStrokeWidth(value);
    }

    @ReactProp(name = "text")
    public void setText(LabelView view, String value) {
        view.setText(value);
    }

    @ReactProp(customType = "Color", name = "textInnerShadowColor")
    public void setTextInnerShadowColor(LabelView view, int value) {
        view.setInnerShadowColor(value);
    }

    @ReactProp(customType = "Point", name = "textInnerShadowOffset")
    public void setTextInnerShadowOffset(LabelView view, ReadableMap value) {
        // The point arrives as a map with x and y numbers, which are narrowed to float.
        view.setInnerShadowOffset(new PointF((float) value.getDouble("x"), (float) value.getDouble("y")));
    }

    @ReactProp(defaultFloat = 0, name = "textInnerShadowRadius")
    public void setTextInnerShadowRadius(LabelView view, float value) {
        view.setInnerShadowBlur(value);
    }

    @ReactProp(name = "textShadowColor", customType = "Color")
    public void setTextShadowColor(LabelView view, int value) {
        view.setTextShadowColor(value);
    }

    @Override
    public void updateExtraData(ReactTextView view, Object extraData) {
        ((LabelView) view).setSpannableStringBuilder((SpannableStringBuilder) ((ReactTextUpdate) extraData).getText());
        super.updateExtraData(view, extraData);
    }
}
