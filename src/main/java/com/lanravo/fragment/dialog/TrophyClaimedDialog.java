/*
 * Shows a claimed trophy full screen, with its name, description, image and prize amount, styled
 * with colors, gradients and fonts from ReactStyleManagerModule. newInstance stores the trophy in
 * the arguments and emits a TrophyClaimed device event. onCreate reads the trophy back, and
 * onAttach adopts the target fragment as listener when it implements TrophyClaimListener.
 * onCreateView calls assignFields first because the three setup methods use the views it looks up.
 * The OK button and the back key both notify the listener, then dismiss.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.util.NumberUtils;
import com.lanravo.widget.FontButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Locale;

public class TrophyClaimedDialog extends OverlayDialogFragment {
    private final static String ARG_TROPHY = ".trophy";

    private final static String TROPHY_CLAIMED = "TrophyClaimed";

    private View rootView;
    private Trophy trophy;
    private TextView name;
    private TextView amount;
    private TextView description;
    private ImageView trophyImage;
    private ImageView prizeTypeImage;

    private FontButton btnOk;

    private TrophyClaimListener listener;


    private void assignFields() {
        this.name = byId(rootView, R.id.skz_trophy_name);
        this.description = byId(rootView, R.id.skz_trophy_description);
        this.amount = byId(rootView, R.id.skz_trophy_claimed_cash);
        this.trophyImage = byId(rootView, R.id.skz_trophy_image);
        this.prizeTypeImage = byId(rootView, R.id.skz_trophy_claimed_image_z);
        this.btnOk = byId(rootView, R.id.skz_trophy_ok);
    }

    /**
     * Whole amounts print with no decimals and others with two, e.g. 5.0 gives "5" and 2.5 gives
     * "2.50". DecimalFormat follows the default locale, so some locales print a comma, and it
     * rounds half-even.
     */
    private String getFinalCashPrize(float amount) {
        String finalAmount;

        Double amountInDouble = (double) amount;

        if (amountInDouble == Math.ceil(amountInDouble)) {
            int wholeAmount = amountInDouble.intValue();
            finalAmount = String.valueOf(wholeAmount);
        } else {
            DecimalFormat formatter = new DecimalFormat("0.00");
            finalAmount = String.valueOf(formatter.format(amountInDouble));
        }

        return finalAmount;
    }


    public static TrophyClaimedDialog newInstance(Trophy trophy) {
        TrophyClaimedDialog fragment = new TrophyClaimedDialog();
        Bundle arg = new Bundle();
        fragment.setArguments(arg);
        // Arguments are attached before the put, so getArguments returns that same bundle.
        fragment.getArguments().putParcelable(ARG_TROPHY, trophy);

        // The event fires when the dialog is built, before it is shown, carrying the trophy's
        // toString text.
        HomeActivity.emitRCTDeviceEvent(TROPHY_CLAIMED, trophy.toString());

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when there is no target fragment or it lacks the interface; OK
        // and back then only dismiss.
        if(getTargetFragment() instanceof TrophyClaimListener) {
            listener = (TrophyClaimListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trophy = getArguments().getParcelable(ARG_TROPHY);
    }

    private void setBtnOkStyle() {
        int colorText = ReactStyleManagerModule.getColorForConstant("btnTextColorOne");
        btnOk.setTextColor(colorText);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height =  displayMetrics.heightPixels;
        int[] colors = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
        // Without a gradient for the key, the button keeps its layout background; only the text
        // color changes.
        if (colors != null) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            // The corner radius is 1% of screen height, e.g. 1920 px gives 19.2 px.
            drawable.setCornerRadius(height * 0.01f);
            btnOk.setBackgroundDrawable(drawable);
        }
    }

    private void setupTrophyPrizeView() {
        String amountText;
        // Types are matched ignoring case. Only "ticketz" uses NumberUtils for the amount, and "Z"
        // keeps the layout's prize image. "cash" hides the image and adds a dollar sign, e.g. 2.5
        // shows "$2.50". Any other type, "ticketz" included, gets the ticketz icon.
        String prizeType = trophy.getPrize().getType();

        if (prizeType.equalsIgnoreCase("ticketz")) {
            amountText = NumberUtils.formatTicketz(trophy.getPrize().getAmount());
        } else {
            amountText = getFinalCashPrize(trophy.getPrize().getAmount());
        }

        if (prizeType.equalsIgnoreCase("Z")) {
            int colorZ = ReactStyleManagerModule.getColorForConstant("textColorZ");
            amount.setTextColor(colorZ);
            amount.setText(amountText);
        } else if (prizeType.equalsIgnoreCase("cash")) {
            prizeTypeImage.setVisibility(View.GONE);
            amount.setText(String.format(Locale.getDefault(), "$%s", amountText));
            int colorCash = ReactStyleManagerModule.getColorForConstant("textColorCash");
            amount.setTextColor(colorCash);
        } else {
            prizeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ticketz_plow_large_icon_skz));
            amount.setText(amountText);
            int colorTicketz = ReactStyleManagerModule.getColorForConstant("textColorTicketz");
            amount.setTextColor(colorTicketz);
        }
    }

    private void setupViewText() {
        String boldFont = ReactStyleManagerModule.getFontForConstant("fontBold");
        // Fonts load from assets at "fonts/<name>.otf"; createFromAsset throws if that file is
        // missing.
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + boldFont + ".otf");
        name.setTypeface(boldTypeface);

        String regularItalicFont = ReactStyleManagerModule.getFontForConstant("fontPrimaryItalic");
        Typeface regularItalicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + regularItalicFont + ".otf");
        description.setTypeface(regularItalicTypeface);

        String regularFont = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + regularFont + ".otf");
        amount.setTypeface(regularTypeface);

        name.setText(trophy.getName());
        description.setText(trophy.getDescription());

        // Picasso loads the image asynchronously and resizes it to 500 by 500 pixels before
        // setting it.
        Picasso.get().load(trophy.getPictureUrl()).resize(500, 500).into(trophyImage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        rootView = inflater.inflate(R.layout.fragment_claim_trophy, container, false);
        assignFields();
        setupViewText();
        setBtnOkStyle();
        setupTrophyPrizeView();
        byIdWithClick(rootView, R.id.skz_trophy_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onTrophyClaimClicked(trophy);
                }
                dismiss();
            }
        });


        // onKey returns true for every key, so all key events are consumed; only back acts, and it
        // does the same as OK.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onTrophyClaimClicked(trophy);
                    }
                    dismiss();
                }
                return true;
                }
        });
        return rootView;
    }

}
