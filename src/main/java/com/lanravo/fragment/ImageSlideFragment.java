/*
 * Builds one onboarding slide page whose image and texts are chosen by an integer index.
 * newInstance stores the index in the fragment arguments, and onCreateView reads it back. onCreate
 * runs first: it loads the two themed typefaces from assets and reads the virtual-currency flag,
 * and onCreateView needs all three. onCreateView maps index 0, 1 or 2 to a drawable and a pair of
 * strings, shows the image with rounded corners, and fills the text views. setupTheme then colours
 * both texts.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

public class ImageSlideFragment extends Fragment {
    private TextView mHeadingTitleText;
    private TextView mDescriptionText;

    // Application context of the parent activity
    private Context mContext;

    private String mTitle;
    private String mDescription;
    private int mImgIndex = -1;
    /**
     * Static, so every instance shares it; each onCreate overwrites it with the current
     * preference, and only slide index 2 reads it.
     */
    private static boolean isVirtualCurrency;

    /**
     * Bundle key that newInstance writes the slide index under and onCreateView reads it from.
     */
    public final static String IMAGE_SLIDE_INDEX = "com.lanravo.fragment.ImageSlideFragment.ImgIndex";

    private Typeface themedFontTitle;
    private Typeface themedFontRegular;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ImageSlideFragment newInstance(int imgIndex) {
        // Putting the index in the arguments, not a field, lets it survive when the system
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putInt(ImageSlideFragment.IMAGE_SLIDE_INDEX, imgIndex);

        ImageSlideFragment fragment = new ImageSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Empty constructor, required as per Fragment docs
    public ImageSlideFragment() {
    }

    /**
     * Adjust the alpha value of an existing ARGB color value.
     *
     * @param origColor          Original color in ARGB format ex(0xAARRGGBB)
     * @param percentOpacity Desired alpha opacity ex( .8f for 80% alpha)
     * @return New ARGB color with alpha adjusted color
     */
    private int adjustAlpha(int origColor, float percentOpacity) {
        // Scales the existing alpha instead of replacing it: alpha 200 with 0.8f gives
        // round(160.0) = 160, and 255 with 0.5f gives round(127.5) = 128, while the RGB channels
        // stay unchanged.
        int alpha = Math.round(Color.alpha(origColor) * percentOpacity);
        int red = Color.red(origColor);
        int green = Color.green(origColor);
        int blue = Color.blue(origColor);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        isVirtualCurrency = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();
        String themedSecondaryFont = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        // Each themed font name resolves to the asset path fonts/<name>.otf. Both typefaces are
        // built here because onCreateView applies them, and onCreate runs before it.
        themedFontTitle = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + themedSecondaryFont + ".otf");

        String themedPrimaryFont = ReactStyleManagerModule.getFontForConstant("fontPrimary");
        themedFontRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + themedPrimaryFont + ".otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String appLabel = LanravoModule.getAppLabel(getContext());
        // Inflate the layout containing our image and text views.
        View rootView = inflater.inflate(R.layout.fragment_image_slide, container, false);

        // The index comes from the Bundle set by newInstance.
        mImgIndex = getArguments().getInt(IMAGE_SLIDE_INDEX);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_slide_image_view);
        mHeadingTitleText = (TextView) rootView.findViewById(R.id.title_text);
        mDescriptionText = (TextView) rootView.findViewById(R.id.description_text);
        mHeadingTitleText.setTypeface(themedFontTitle);
        mDescriptionText.setTypeface(themedFontRegular);

        // -1 marks "no slide matched". Any index outside 0 to 2 leaves the image and both texts
        // unset.
        int resource = -1;
        switch (mImgIndex) {
            case 0: {
                resource = R.drawable.slide1;
                mTitle = getResources().getString(R.string.skz_slide_title_1);
                // Only the first slide prefixes its description with the app label, joined by a
                // single space.
                mDescription = appLabel + " " + getResources().getString(R.string.skz_slide_description_1);
            }
            break;

            case 1: {
                resource = R.drawable.slide2;
                mTitle = getResources().getString(R.string.skz_slide_title_2);
                mDescription = getResources().getString(R.string.skz_slide_description_2);
            }
            break;

            case 2: {
                resource = R.drawable.slide3;
                mTitle = getResources().getString(R.string.skz_slide_title_3);
                // The third slide picks its description text by the virtual-currency flag that
                // onCreate read.
                if (!isVirtualCurrency)
                    mDescription = getResources().getString(R.string.skz_slide_description_3);
                else mDescription = getResources().getString(R.string.skz_slide_description_3_virtual_currency);
            }
            break;

            default:
                break;
        }

        if(resource!=-1) {
            Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), resource);
            int cornerRadius = 40;
            // Show the slide image with rounded corners
            Drawable drawable = AppUtils.createRoundCornerBitmap(getActivity(), bitmapImage, cornerRadius);
            imageView.setImageDrawable(drawable);
            // The title is upper-cased with the default locale; the description is shown as
            // stored.
            mHeadingTitleText.setText(mTitle.toUpperCase());
            mDescriptionText.setText(mDescription);
        }


        // Text colours are applied even when no slide matched, so empty views still get themed.
        setupTheme(rootView);
        return rootView;
    }

    /**
     * Applies the theme's primary text color to the slide texts
     */
    void setupTheme(View rootView) {
        // The views are looked up again from the given root instead of the fields, so this works
        // on any inflated root that has these ids.
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text);
        TextView descriptionTextView = rootView.findViewById(R.id.description_text);
        int textColorPrimary = ThemeStyleManager.getTextColorPrimary();
        titleTextView.setTextColor(textColorPrimary);
        descriptionTextView.setTextColor(textColorPrimary);
    }
}
