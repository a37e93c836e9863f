/*
 * Shows a push message as a slide-down overlay that is added into a container view rather than
 * shown as a separate window. onCreate reads the PushMessage from the arguments and prepares the
 * Handler and dismiss Runnable. onCreateView then picks the chat or standard layout from the
 * message action, themes it, fills in the text, attaches gesture handling and schedules removal
 * after DISPLAY_LENGTH. Removal goes through HomeActivity's support fragment manager. A tap that
 * can navigate, or an upward fling, reports an early dismissal to the host callback captured in
 * onAttach.
 */
package com.lanravo.fragment.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.Locale;

/**
 * This is a dialog fragment that will display a notification in-app. Once
 * constructed it can be used to display a toast-like alert inside the app.
 *
 * It will display for a set amount of time, as configured by the client
 * properties inAppNotifications.displayLength (the time the alert will display)
 * and inAppNotifications.displayInterval (the time between each notification
 * when pushes arrive in a burst-like pattern).
 */
public class InAppNotification extends OverlayDialogFragment {

    // Display length in milliseconds, default: Five seconds (5000)
    public static final int DISPLAY_LENGTH;
    // Interval in milliseconds, default: Two seconds (2000)
    public static final int DISPLAY_INTERVAL;

    public static final String DISPLAY_LENGTH_CLIENT_KEY = "inAppNotifications.displayLength";
    public static final String DISPLAY_INTERVAL_CLIENT_KEY = "inAppNotifications.displayInterval";

    public static final String ARG_PUSH_MSG = "push_message";

    public static final String IN_APP_NOTIFICATION = "InAppNotification";

    private Handler mHandler;
    private Runnable mDismissRunnable;
    private PushMessage mMessage;
    private NotificationCallback mCallback;

    static {
        // Read once when the class loads, so later changes to these client properties do not
        // affect the final fields. A stored value of -1 means the property is unset and falls back
        // to the default: for example, -1 for the length gives 5000 ms.
        int displayLength = LanravoPreferences.getIntClientProperty(DISPLAY_LENGTH_CLIENT_KEY);
        int displayInterval = LanravoPreferences.getIntClientProperty(DISPLAY_INTERVAL_CLIENT_KEY);
        DISPLAY_LENGTH = displayLength != -1 ? displayLength : 5000;
        DISPLAY_INTERVAL = displayInterval != -1 ? displayInterval : 2000;
    }

    /**
     * onTouch always returns true so the root consumes the whole touch sequence. Because the
     * initial down event is consumed, the GestureDetector also receives the moves and the up event
     * it needs to recognise a tap or a fling.
     */
    private void addTouchListener(View view) {
        LinearLayout notificationRoot = byId(view, R.id.skz_notification_root);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
        notificationRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when addTouchListener
     * builds the GestureDetector in onCreateView.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(IN_APP_NOTIFICATION, "onSingleTapUp: Initiate Deep Linking");

            // A tap acts only when there is both a host callback and a navigation target. Nulling
            // mCallback afterwards means a later tap or fling on the same view reports nothing
            // further.
            if (mCallback != null && mMessage.navigation != null) {
                mCallback.navigatePushMessage(mMessage);
                mCallback.notificationDismissedEarly();
                mCallback = null;
                dismissToastView();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Dismiss on a fast upward swipe
            if (e1.getY() - e2.getY() > LanravoConstants.SWIPE_MIN_DISTANCE && Math.abs(velocityY) > LanravoConstants.SWIPE_THRESHOLD_VELOCITY) {
                if (mCallback != null) {
                    mCallback.notificationDismissedEarly();
                }
                dismissToastView();
            }

            return false;
        }
    };

    /**
     * A null message body hides its TextView. The icon is set only for non-chat layouts, and only
     * when icon holds a positive drawable resource id. In the chat layout the icon is left alone
     * because themeViews has already tinted it.
     */
    private void setTextContent(View rootView, boolean isChat) {
        TextView titleTextView = byId(rootView, R.id.skz_notification_title);
        ImageView iconImageView = byId(rootView, R.id.skz_notification_icon);

        titleTextView.setText(mMessage.title);

        TextView messageTextView = byId(rootView, R.id.skz_notification_message);
        if (mMessage.message != null) {
            messageTextView.setText(mMessage.message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        if (mMessage.icon > 0 && !isChat) {
            ContraUtils.log(InAppNotification.class.getSimpleName(), "d",
                    String.format("Icon: %s", getResources().getResourceEntryName(mMessage.icon)));
            iconImageView.setImageDrawable(getResources().getDrawable(mMessage.icon));
        } else if (!isChat){
            iconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if either argument is null. The fragment is added into the container with the
     * given view id, sliding in from the top. commitAllowingStateLoss lets the commit proceed
     * after the host has saved its state.
     */
    public static void show(InAppNotification dialog, FragmentManager fragmentManager, int id) {
        if (fragmentManager != null && dialog != null) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top).add(id,
                    dialog).commitAllowingStateLoss();
        }
    }

    /**
     * Only the chat layout is themed. The icon's background is lightened from the primary colour
     * with LIGHTEN mode, while the icon itself takes the tab highlight colour.
     */
    private void themeViews(View rootView, boolean isChat) {
        if (isChat) {
            LinearLayout chatHeader = byId(rootView, R.id.skz_chat_notification_header);
            ImageView chatIcon = byId(rootView, R.id.skz_notification_icon);
            TextView chatHeaderText = byId(rootView, R.id.skz_chat_notification_header_text);
            LinearLayout chatMessageContainer = byId(rootView, R.id.skz_chat_notification_message_container);
            TextView chatTitleText = byId(rootView, R.id.skz_notification_title);
            TextView chatMessageText = byId(rootView, R.id.skz_notification_message);

            chatHeader.setBackgroundColor(ThemeStyleManager.getViewPrimaryColor());
            Drawable chatIconDrawable = chatIcon.getBackground();
            chatIconDrawable.setColorFilter(LanravoStyleManager.lightenColor(ThemeStyleManager.getViewPrimaryColor()), PorterDuff.Mode.LIGHTEN);
            chatIcon.setBackground(chatIconDrawable);
            chatIcon.setColorFilter(ThemeStyleManager.getTabHighlightColor());
            chatHeaderText.setTextColor(ThemeStyleManager.getTextColorPrimary());
            chatMessageContainer.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());
            chatTitleText.setTextColor(ThemeStyleManager.getTextColorSecondary());
            chatMessageText.setTextColor(ThemeStyleManager.getTextColorSecondary());
        }
    }

    /**
     * Removes the pending timed dismissal first, so the runnable cannot run a second removal after
     * this one.
     */
    public void dismissEarly() {
        if (mHandler != null) mHandler.removeCallbacks(mDismissRunnable);

        dismissToastView();
    }

    /**
     * Removes through HomeActivity's static instance rather than through the manager passed to
     * show. When that instance or its manager is null, the notification stays on screen.
     */
    public void dismissToastView() {
        if (HomeActivity.getHomeActivity() != null && HomeActivity.getHomeActivity().getSupportFragmentManager() != null) {
            HomeActivity.getHomeActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top).remove(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Use the host as callback if it implements NotificationCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host becomes the callback only if it implements NotificationCallback. Otherwise
        // mCallback stays null, taps do nothing and flings only dismiss.
        if (context instanceof NotificationCallback) {
            mCallback = (NotificationCallback) context;
        }
    }

    /**
     * Construct the dialog fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry ARG_PUSH_MSG. onCreateView and the gesture handlers read
        // mMessage without checking it for null.
        mMessage = getArguments().getParcelable(ARG_PUSH_MSG);

        mHandler = new Handler();
        mDismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissToastView();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The action is compared case-insensitively with "showChat", and it must not be null.
        boolean isChat = mMessage.action.equalsIgnoreCase("showChat");

        if (isChat) {
            view = inflater.inflate(R.layout.fragment_chat_in_app_notification, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_in_app_notification, container, false);
        }

        themeViews(view, isChat);
        setTextContent(view, isChat);
        addTouchListener(view);

        // The timer is scheduled each time the view is created. When it fires, the Runnable from
        // onCreate calls dismissToastView.
        mHandler.postDelayed(mDismissRunnable, DISPLAY_LENGTH);

        return view;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "InAppNotification: Callback: %s, Handler: %s, Runnable: %s, %s",
                mCallback == null ? "null" : mCallback.toString(),
                mHandler == null ? "null" : mHandler.toString(),
                mDismissRunnable == null ? "null" : mDismissRunnable.toString(),
                mMessage == null ? "null" : mMessage.toString()
        );
    }

    public interface NotificationCallback {
        void notificationDismissedEarly();
        void navigatePushMessage(PushMessage message);
    }
}
