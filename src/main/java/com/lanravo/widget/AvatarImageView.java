package com.lanravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.squareup.picasso.Picasso;

/**
 * Class to handle clicks on a player avatar.
 * Sends an event to the RN side to handle.
 */
public class AvatarImageView extends androidx.appcompat.widget.AppCompatImageView implements View.OnClickListener {

    private String mPlayerId;

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Only sends the event when a non-empty player id is set and the view lives in a HomeActivity;
     * otherwise the click does nothing.
     */
    @Override
    public void onClick(View view) {
        if (mPlayerId != null && !mPlayerId.equalsIgnoreCase("")) {
            Context context = getContext();
            if (context instanceof HomeActivity) {
                WritableMap eventParams = new WritableNativeMap();
                eventParams.putString("user_id", mPlayerId);
                LanravoModule.sendShowPlayerDetails(eventParams);
            }
        }
    }

    /**
     * Set the player that this avatar represents and load the avatar image
     * @param playerId the player to be displayed
     */
    public void setPlayerIdAndAvatar(String playerId, String avatarUrl) {
        // The id is stored before the image request, so clicks work even while the avatar is still
        // loading.
        mPlayerId = playerId;
        Picasso.get()
                .load(avatarUrl)
                .fit()
                .into(this);
    }
}
