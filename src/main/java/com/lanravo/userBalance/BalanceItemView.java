/*
 * Displays one balance-history entry as a row. The constructor inflates the child layout into this
 * LinearLayout and caches the child views once. setBalanceItem then fills them from a BalanceItem
 * on every bind. The static inflate factory uses a layout whose root must be this class, so the
 * same constructor chain runs either way. Text, logo drawables and logo visibility are reset on
 * each bind, but an unrecognised type keeps the gradient from the previous bind.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public class BalanceItemView extends LinearLayout {

    private ImageView gameAvatarImageView;
    private TextView eventTextView;
    private TextView dateTextView;
    private FontTextView amountTextView;
    private ImageView zLogoAmountImageView;
    private ImageView zLogoBalanceImageView;
    private FontTextView balanceTextView;
    private LinearLayout lLayout;

    public BalanceItemView(Context context) {
        this(context, null);
    }

    /**
     * Passing the parent gives the row proper layout params, while attachToRoot false leaves
     * adding it to the caller, such as a list adapter; the cast fails if the layout's root is not
     * a BalanceItemView.
     */
    public static BalanceItemView inflate(ViewGroup parent) {
        return (BalanceItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_item_view, parent, false);
    }

    public BalanceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalanceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaches the children directly to this view, so the lookups in setupChildren only
        // succeed after this inflate.
        LayoutInflater.from(context).inflate(R.layout.balance_item_view_children, this,
                true);

        // finds children view references
        setupChildren();
    }

    private void setupChildren() {
        gameAvatarImageView = findViewById(R.id.balanceItemGameAvatar);
        zLogoAmountImageView = findViewById(R.id.z_logo_amount);
        zLogoBalanceImageView = findViewById(R.id.z_logo_balance);
        eventTextView = findViewById(R.id.balanceItemEventLabel);
        dateTextView = findViewById(R.id.balanceItemDateLabel);
        amountTextView = findViewById(R.id.balanceItemAmountLabel);
        balanceTextView = findViewById(R.id.balanceItemBalanceLabel);
        lLayout = findViewById(R.id.balanceItemLayout);
    }

    public void setBalanceItem(BalanceItem balanceItem) {
        // fit() waits until the image view has been measured, then scales the avatar to its
        // bounds.
        Picasso.get().load(balanceItem.gameAvatarURL)
                .fit()
                .into(gameAvatarImageView);

        eventTextView.setText(balanceItem.eventType);
        dateTextView.setText(balanceItem.date);
        amountTextView.setText(balanceItem.amount);
        balanceTextView.setText(balanceItem.balance);

        // Only the three listed strings set a gradient; the match is case-sensitive, and a null
        // type throws NullPointerException from the string switch.
        switch (balanceItem.type) {
            case "Cash":
                amountTextView.setGradient(R.array.cash_gradient_colors);
                balanceTextView.setGradient(R.array.cash_gradient_colors);
                break;
            case "TicketZ":
                amountTextView.setGradient(R.array.ticketz_gradient_colors);
                balanceTextView.setGradient(R.array.ticketz_gradient_colors);
                break;
            case "Z":
                amountTextView.setGradient(R.array.z_gradient_colors);
                balanceTextView.setGradient(R.array.z_gradient_colors);
                break;
        }

        if(balanceItem.isTicketz) {
            zLogoAmountImageView.setBackgroundResource(R.drawable.ticketz_plow);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ticketz_plow);
        } else {
            zLogoAmountImageView.setBackgroundResource(R.drawable.ic_z_med);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ic_z_med);
        }

        // GONE rather than INVISIBLE, so hidden logos take no space in the row.
        if(balanceItem.zVisible) {
            zLogoAmountImageView.setVisibility(VISIBLE);
            zLogoBalanceImageView.setVisibility(VISIBLE);
        } else {
            zLogoAmountImageView.setVisibility(GONE);
            zLogoBalanceImageView.setVisibility(GONE);
        }

    }
}
