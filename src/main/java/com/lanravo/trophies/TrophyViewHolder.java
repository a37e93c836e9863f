/*
 * Binds trophy data into RecyclerView rows, either one card per row (Portrait) or a left and a
 * right card per row (Landscape). Each subclass wraps its card views in CardHolder objects and
 * forwards each trophy to the shared static bind. That method loads images with Picasso, fills the
 * text and progress bar, and switches the gift image, label and pulse animation on the trophy
 * state. Title-size thresholds are cached in static fields shared by all holders and reloaded when
 * the orientation changes. Tapping a gift image reports the trophy last bound to that card to the
 * adapter's listener.
 */
package com.lanravo.trophies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public abstract class TrophyViewHolder extends RecyclerView.ViewHolder {
  /**
   * Suffixes appended to the gift image content descriptions. They grow on every bind across all
   * holders, so each bound card gets a different number.
   */
  private static int disabledTrophyCount;
  private static int enabledTrophyCount;
  /**
   * Title length thresholds and their matching text sizes, read from resources for the current
   * orientation and shared by every holder.
   */
  private static int mMediumLengthTitle;
  private static int mLongLengthTitle;
  private static float mShortTitleSize;
  private static float mMediumTitleSize;
  private static float mLongTitleSize;
  /**
   * Orientation of the most recently constructed holder. A new holder with a different orientation
   * re-reads the resources so the shared values match the current configuration.
   */
  private static boolean mLastViewPortrait;
  protected final TrophyAdapter.OnTrophyClickListener mListener;

  public TrophyViewHolder(View itemView, TrophyAdapter.OnTrophyClickListener listener) {
    super(itemView);
    mListener = listener;
    boolean isViewPortrait = ViewUtils.isPortrait(itemView);

    // A zero medium threshold marks the values as not yet loaded.
    if (mMediumLengthTitle == 0 || isViewPortrait != mLastViewPortrait) {
      Resources res = itemView.getResources();
      mMediumLengthTitle = res.getInteger(R.integer.skz_trophy_title_length_med);
      mLongLengthTitle = res.getInteger(R.integer.skz_trophy_title_length_long);
      mShortTitleSize = res.getDimension(R.dimen.skz_trophy_title_short);
      mMediumTitleSize = res.getDimension(R.dimen.skz_trophy_title_med);
      mLongTitleSize = res.getDimension(R.dimen.skz_trophy_title_long);
    }
    mLastViewPortrait = isViewPortrait;
  }

  public abstract void bind(TrophyItem item);

  public static void bind(CardHolder holder, Trophy trophy) {
    Picasso.get().load(trophy.getPictureUrl()).into(holder.image);
    String title = trophy.getName();
    String description = trophy.getDescription();
    // Thresholds are checked longest first. With thresholds of 20 and 30, a 25-character title
    // picks the medium size and a 35-character title the long size. The chosen size goes to the
    // debug log with the title.
    float textSize = mShortTitleSize;
    if (title.length() > mLongLengthTitle) {
      textSize = mLongTitleSize;
    } else if (title.length() > mMediumLengthTitle) {
      textSize = mMediumTitleSize;
    }
    holder.name.setText(title);
    ContraUtils.log("TrophyViewHolder", "d",
                    String.format("length=%d, textSize=%.1f, name='%s'", title.length(), textSize, title));

    holder.description.setText(description);
    ContraUtils.log("TrophyViewHolder", "d",
                    String.format("length=%d, textSize=%.1f, description='%s'", description.length(), textSize, description));

    // Float division gives the completed fraction, scaled to a 0 to 100 bar: progress 3 of goal 4
    // gives 0.75 and a bar at 75.
    float progress = (float) (trophy.getProgress()) / (float) (trophy.getGoal());
    holder.progress.setProgress((int) (progress * 100));

    // Holders are recycled, so a pulse started for an earlier trophy is stopped and the gift scale
    // reset before this trophy's state is applied. Without this, a card for a trophy that is not
    // awarded could keep pulsing or stay enlarged.
    if (holder.mAnimation != null) {
      holder.mAnimation.cancel();
      holder.imageGift.setScaleX(1f);
      holder.imageGift.setScaleY(1f);
    } else {
      holder.mAnimation = new AnimatorSet();
    }

    holder.imageOverlay.setVisibility(View.GONE);
    // The gift is shown by default and hidden again only for claimed trophies.
    holder.imageGift.setVisibility(View.VISIBLE);

    // Identify trophy state to change the trophy image and controls
    if (trophy.getState().equalsIgnoreCase("AWARDED")) {
      // Label claim prize
      holder.progressLabel.setText(R.string.skz_trophies_claim_prize);
      // Image for available claims(gift image)
      Picasso.get().load(R.drawable.skz_trophy_gift_enable).into(holder.imageGift);
      holder.imageGift.setContentDescription(holder.imageGift.getContext().getString(R.string.trophy_image_cell_enabled) + enabledTrophyCount++);

      ObjectAnimator anim = ObjectAnimator.
                                              ofFloat(holder.imageGift, "scaleX", 1.1f);
      anim.setRepeatCount(ObjectAnimator.INFINITE);
      anim.setRepeatMode(ObjectAnimator.REVERSE);

      ObjectAnimator anim2 = ObjectAnimator.
                                               ofFloat(holder.imageGift, "scaleY", 1.1f);
      anim2.setRepeatCount(ObjectAnimator.INFINITE);
      anim2.setRepeatMode(ObjectAnimator.REVERSE);

      // Both animators scale the gift to 1.1 and back, reversing and repeating without end. This
      // gives a pulse of 500 ms each way that lasts until the set is cancelled on a later bind.
      holder.mAnimation.playTogether(anim, anim2);
      holder.mAnimation.setDuration(500);
      holder.mAnimation.start();
    } else if (trophy.getState().equalsIgnoreCase("CLAIMED")) {
      // The gift is made INVISIBLE rather than GONE, which keeps its layout space so the card does
      // not shift. The label shows the completed text instead of a count.
      Picasso.get().load(R.drawable.skz_trophy_gift_disable).into(holder.imageGift);
      // hide button
      holder.imageGift.setVisibility(View.INVISIBLE);
      // Set value label
      holder.progressLabel.setText(R.string.skz_trophies_completed_progress);

    } else {
      Picasso.get().load(R.drawable.skz_trophy_gift_disable).into(holder.imageGift);
      holder.imageGift.setContentDescription(holder.imageGift.getContext().getString(R.string.trophy_image_cell_disabled) + disabledTrophyCount++);
      // Value label
      holder.progressLabel.setText(trophy.getProgress().toString() + "/" + trophy.getGoal().toString());
      // Any other state shows the count as progress over goal, such as "3/4", and puts the overlay
      // over the trophy image.
      holder.imageOverlay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Holds the views of one trophy card and the pulse animation that belongs to that card.
   * Landscape uses root to hide a whole card.
   */
  public static class CardHolder {
    private final FontTextView name;
    private final FontTextView description;
    private final ProgressBar progress;
    private final ImageView image;
    private final ImageView imageGift;
    private final FontTextView progressLabel;
    private final ImageView imageOverlay;

    /**
     * Created on the first bind and reused for later binds of the same card.
     */
    private AnimatorSet mAnimation;
    private final View root;

    public CardHolder(View view) {
      root = view;
      image = (ImageView) ViewUtils.byId(view, R.id.skz_trophy_image);
      imageOverlay = (ImageView) ViewUtils.byId(view, R.id.skz_trophy_image_overlay);
      imageGift = (ImageView) ViewUtils.byId(view, R.id.skz_trophy_gift_image);
      description = (FontTextView) ViewUtils.byId(view, R.id.skz_trophy_description);
      name = (FontTextView) ViewUtils.byId(view, R.id.skz_trophy_name);
      progress = (ProgressBar) ViewUtils.byId(view, R.id.skz_trophy_progressbar);
      progressLabel = (FontTextView) ViewUtils.byId(view, R.id.skz_trophy_progress_label);
    }
  }


  public static class Portrait extends TrophyViewHolder {
    private final CardHolder mHolder;
    private Trophy mTrophy;

    public Portrait(View view, TrophyAdapter.OnTrophyClickListener listener) {
      super(view, listener);
      mHolder = new CardHolder(view);
      // The click reads mTrophy at tap time, so it reports whichever trophy was most recently
      // bound.
      mHolder.imageGift.setOnClickListener(v -> claimTrophy(v));
    }

    private void claimTrophy(View v) {
      if (mListener != null) {
        mListener.onTrophyClaim(mTrophy);
      }
    }

    public void bind(TrophyItem trophyItem) {
      Trophy trophy = ((TrophyItem.Portrait) trophyItem).trophy;
      mTrophy = trophy;
      TrophyViewHolder.bind(mHolder, trophy);
    }
  }

  public static class Landscape extends TrophyViewHolder {
    private final CardHolder mHolderL;
    private final CardHolder mHolderR;
    private Trophy mTrophyL;
    private Trophy mTrophyR;

    public Landscape(View view, TrophyAdapter.OnTrophyClickListener listener) {
      super(view, listener);
      // The row layout holds two card sub-views, each wrapped in its own CardHolder.
      View viewL = view.findViewById(R.id.skz_trophy_item_left);
      View viewR = view.findViewById(R.id.skz_trophy_item_right);
      mHolderL = new CardHolder(viewL);
      mHolderR = new CardHolder(viewR);
      mHolderL.imageGift.setOnClickListener(v -> claimLeftTrophy(v));
      mHolderR.imageGift.setOnClickListener(v -> claimRightTrophy(v));
    }

    private void claimLeftTrophy(View v) {
      if (mListener != null) {
        mListener.onTrophyClaim(mTrophyL);
      }
    }

    private void claimRightTrophy(View v) {
      if (mListener != null && mTrophyR != null) {
        mListener.onTrophyClaim(mTrophyR);
      }
    }

    @Override
    public void bind(TrophyItem item) {
      TrophyItem.Landscape trophyItem = (TrophyItem.Landscape) item;
      // The right slot is null when the row has no second trophy. In that case the right card is
      // made INVISIBLE so the left card keeps its position, and a tap on the right gift reports
      // nothing.
      mTrophyL = trophyItem.trophyL;
      mTrophyR = trophyItem.trophyR;
      TrophyViewHolder.bind(mHolderL, mTrophyL);
      if (mTrophyR != null) {
        mHolderR.root.setVisibility(View.VISIBLE);
        TrophyViewHolder.bind(mHolderR, mTrophyR);
      }
      else {
        mHolderR.root.setVisibility(View.INVISIBLE);
      }
    }
  }
}
