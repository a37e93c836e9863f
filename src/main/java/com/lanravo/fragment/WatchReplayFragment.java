/*
 * Plays a match replay as two videos side by side, one for the viewing user's player and one for
 * the opponent, with names, avatars, a prize or "VS" label, and share and close buttons. onCreate
 * picks the player list and the local player. onCreateView then runs videoSetup, which builds both
 * players and registers this fragment on both surface holders. surfaceCreated attaches each
 * surface and prepares its player asynchronously, and onPrepared wires a controller and starts
 * playback. Players, holders and controllers are matched by comparing toString values, and the
 * orientation and PLOW flags are static, so every instance shares them.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.FullScreenVideoActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.MyMediaPlayer;
import com.lanravo.util.VideoControllerView;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.LanravoError;

/**
 * Implements the surface and MediaPlayer callbacks for both videos at once, and BackStackMonitor
 * so the host can restore the orientation when back is pressed.
 */
public class WatchReplayFragment extends Fragment implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        BackStackMonitor {

    /**
     * Used by displayVS; TextView.setTextSize(float) reads it in scaled pixels.
     */
    public static final float VS_TEXT_SIZE = 25.0f;
    public static final int START_WATCH_REPLAY_CODE = 2456;
    /**
     * Replay address given to a player whose getReplayUrl() is null, and the share text if the
     * built share URL is null.
     */
    private static final String NULL_REPLAY_STRING = "https://replays.example/no_replay_found.mp4";
    /**
     * Read once when the class loads. When true, the replay layout is portrait; when false, the
     * landscape layout is used and the activity is forced to sensor landscape.
     */
    private static boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
    /**
     * Written by each newInstance call, so the last created instance's values apply to all
     * instances.
     */
    private static boolean isFromPLOW = false;
    private static String currencyPrefix = "$";
    private View mRootView;
    private Player mMyPlayer;
    private Player mOpponent;
    private Match mMatch;
    private List<Player> playersArray;
    private User mUser;
    private SurfaceView myVideoSurfaceView;
    private SurfaceView opponentVideoSurfaceView;
    private MyMediaPlayer myPlayer;
    private MyMediaPlayer opponentPlayer;
    private VideoControllerView myVideoController;
    private VideoControllerView opponentVideoController;
    private TextView myNameTextView;
    private TextView opponentNameTextView;
    private ImageView myAvatarImage;
    private ImageView opponentAvatarImage;
    private TextView winnerGetValue;
    private LayoutInflater layoutInflater;
    private FrameLayout myVideoFrameLayout;
    private FrameLayout opponentVideoFrameLayout;
    private SurfaceHolder myVideoHolder;
    private SurfaceHolder opponentVideoHolder;
    /**
     * Assigned in onAttach only when the host activity implements the interface.
     */
    onChangeFragmentsListener changeFragmentsListener;

    /**
     * fromPLOW and the prefix go into static fields, not the arguments bundle; the players list
     * given here replaces the match's own list in onCreate.
     */
    public static WatchReplayFragment newInstance(ArrayList<Player> players, Match match,
                                                  boolean fromPLOW, String prefix) {
        WatchReplayFragment fragment = new WatchReplayFragment();
        WatchReplayFragment.isFromPLOW = fromPLOW;
        WatchReplayFragment.currencyPrefix = prefix;
        Bundle args = new Bundle();
        args.putParcelable("match", match);
        args.putParcelableArrayList("players", players);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a players argument, onCreate uses the match's own player list.
     */
    public static WatchReplayFragment newInstance(Match match, boolean fromPLOW, String currencyUnit) {
        WatchReplayFragment fragment = new WatchReplayFragment();
        WatchReplayFragment.isFromPLOW = fromPLOW;
        WatchReplayFragment.currencyPrefix = currencyUnit;
        Bundle args = new Bundle();
        args.putParcelable("match", match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation request is made before super.onCreate and is the opposite of the game's
        // presentation orientation.
        if (!isGameLandscape) {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable("match");
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();

        // The "players" argument, when present, takes precedence over the match's players; the
        // local player is the one whose name matches the signed-in username, otherwise the first
        // in the list.
        if (mMatch != null) {
            if (playersArray == null) {
                playersArray = mMatch.getPlayers();
            }

            ArrayList<Player> replayPlayersArray = getArguments().getParcelableArrayList("players");

            if (replayPlayersArray != null) {
                playersArray = replayPlayersArray;
            }

            if (hasMainUser()) {
                mMyPlayer = mMatch.getPlayerByUser(mUser);
            } else {
                mMyPlayer = playersArray.get(0);
            }
        } else {
            mMyPlayer = playersArray.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Picks the layout that matches the orientation requested in onCreate.
        if (!isGameLandscape) {
            mRootView = inflater.inflate(R.layout.fragment_watch_replay_land, null);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_watch_replay, null);
        }
        layoutInflater = inflater;
        myVideoSurfaceView = (SurfaceView) ViewUtils.byId(mRootView, R.id.my_video_surface_view);
        myVideoFrameLayout = (FrameLayout) ViewUtils.byId(mRootView, R.id.my_video_frame_layout);
        opponentVideoSurfaceView = (SurfaceView) ViewUtils.byId(mRootView, R.id.opponent_video_surface_view);
        opponentVideoFrameLayout = (FrameLayout) ViewUtils.byId(mRootView, R.id.opponent_video_frame_layout);
        // videoSetup needs the surface views and frame layouts found above and playersArray from
        // onCreate, so it has to run after both.
        videoSetup();
        myNameTextView = (TextView) ViewUtils.byId(mRootView, R.id.myNameTextView);
        opponentNameTextView = (TextView) ViewUtils.byId(mRootView, R.id.opponentNameTextView);
        myAvatarImage = (ImageView) ViewUtils.byId(mRootView, R.id.myAvatarImage);
        opponentAvatarImage = (ImageView) ViewUtils.byId(mRootView, R.id.opponentAvatarImage);
        Button closeBtn = (Button) ViewUtils.byId(mRootView, R.id.closeButton);
        Button shareBtn = (Button) ViewUtils.byId(mRootView, R.id.shareButton);
        winnerGetValue = (TextView) ViewUtils.byId(mRootView, R.id.winnerGetValue);
        // Stays hidden unless a Z or cash first-place prize is found; the custom and fallback
        // cases show "VS" instead.
        winnerGetValue.setVisibility(View.GONE);

        // The prize label is filled when the tournament request completes; on failure the error is
        // only logged and the label stays hidden.
        LanravoApplicationDelegate.getApiClient().api().getTournament(mMatch.getTournamentId(),
                new LanravoCallback<Tournament>(getActivity()) {
                    @Override
                    public void failure(LanravoError lanravoError) {
                        ContraUtils.log(getClass().getSimpleName(), "e", lanravoError, "Get Tournament error");
                    }

                    @Override
                    public void success(Tournament tournament) {
                        updatePrizeAmount(tournament);
                    }
                });

        closeBtn.setOnClickListener(new PLOWListener());
        shareBtn.setOnClickListener(new ShareListener());

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases both media players whenever the view goes away. cleanupPlayers skips players
        // that are already gone.
        cleanupPlayers();
    }

    /**
     * Update the prize panel to show the first place prize's amount.
     *
     * @param tournament The current tournament
     */
    private void updatePrizeAmount(Tournament tournament) {
        // The custom-prize check comes first, so a custom tournament shows "VS" even if it is also
        // flagged as Z or cash.
        if (tournament.isCustomPrize()) {
            displayVS();
        } else if (tournament.isZ()) {
            setZPrize(tournament);
        } else if (tournament.isCash()) {
            setCashPrize(tournament);
        } else {
            displayVS();
        }
    }

    /**
     * Get the Tournament's first place prize
     *
     * @param tournament The Tournament
     * @return First place prize object
     */
    private Tournament.Prize getFirstPlacePrize(Tournament tournament) {
        List<Tournament.Prize> prizes = tournament.getPrizes();
        if (prizes != null && prizes.size() > 0) {
            // Sorts the tournament's list itself using Prize's natural ordering and takes the
            // first element as first place; null or empty lists give null.
            Collections.sort(prizes);
            return prizes.get(0);
        }
        return null;
    }

    /**
     * Update the prize panel to show the first place prize's Z value
     *
     * @param tournament The Tournament
     */
    private void setZPrize(Tournament tournament) {
        Tournament.Prize firstPlacePrize = getFirstPlacePrize(tournament);
        if (firstPlacePrize == null) {
            displayVS();
            return;
        }

        winnerGetValue.setVisibility(View.VISIBLE);
        // Formats as the practice currency string, a space, then the Z prize value.
        String formattedValue = String.format(Locale.getDefault(), "%s %s", ThemeStyleManager.getPracticeCurrencyString(), firstPlacePrize.getZPrize());
        winnerGetValue.setText(formattedValue);
        winnerGetValue.setTextColor(ThemeStyleManager.getTextColorZ());
    }

    /**
     * Update the prize panel to show the first place prize's cash value
     *
     * @param tournament The Tournament
     */
    private void setCashPrize(Tournament tournament) {
        Tournament.Prize firstPlacePrize = getFirstPlacePrize(tournament);
        if (firstPlacePrize == null) {
            displayVS();
            return;
        }

        winnerGetValue.setVisibility(View.VISIBLE);
        // With prefix "$" and a prize of 12.5 this gives "$12.50"; the default locale decides the
        // decimal separator.
        String formattedValue = String.format(Locale.getDefault(), "%s%.2f", currencyPrefix, firstPlacePrize.getCashPrize());
        winnerGetValue.setText(formattedValue);
    }

    /**
     * If there is a custom prize, display "VS" between players' avatars
     */
    private void displayVS() {
        // Reuses the prize title label: its text becomes the VS string in the secondary font and
        // it is centred in its RelativeLayout parent.
        FontTextView fontTextView = (FontTextView) ViewUtils.byId(mRootView, R.id.winnerGetsTitle);
        fontTextView.setText(R.string.skz_vs);
        fontTextView.setTextSize(VS_TEXT_SIZE);
        fontTextView.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fontTextView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        fontTextView.setLayoutParams(params);
    }

    /**
     * Check if one of the players is a main user
     *
     * @return Boolean
     */
    private boolean hasMainUser() {
        // Scans the whole list without stopping early; players with a null name are skipped, and
        // any match makes the result true.
        Boolean playerFound = false;

        for (Player player : playersArray) {
            if (player.getName() != null) {
                if (player.getName().equals(mUser.getUsername())) {
                    playerFound = true;
                }
            }
        }
        return playerFound;
    }

    @Override
    public void onResume() {
        super.onResume();

        // By the time the user gets back from
        // full screen, re-set the full screen flag
        if (myPlayer != null && opponentPlayer != null) {
            myPlayer.setFullScreen(false);
            opponentPlayer.setFullScreen(false);
        }
        // Runs on every resume, refilling names and avatars.
        setupVideoParameters();
    }

    /**
     * Cleanup players assigned to this Activity.
     */
    public void cleanupPlayers() {
        // After a full-screen toggle the players are null and were already released.
        if (myPlayer != null) {
            myPlayer.release();
        }
        if (opponentPlayer != null) {
            opponentPlayer.release();
        }
        // Fields are nulled after release so surfaceCreated and onResume see no players;
        // opponentVideoController is kept.
        myPlayer = null;
        opponentPlayer = null;
        myVideoController = null;
    }

    /**
     * Returns to the previous shown fragment/dialog.
     */
    public void dismissSelf() {
        // Inside HomeActivity this goes back. In other hosts it goes back when the intent's
        // PLOW_TYPE is SHOW_REPLAY or SHOW_CUSTOM_REPLAY, with CANCEL_MATCH assumed when the extra
        // is absent; otherwise it asks the host to show PLOW.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof HomeActivity) {
                activity.onBackPressed();
            } else {
                if (activity.getIntent().getIntExtra(LanravoConstants.PLOW_TYPE, LanravoConstants.CANCEL_MATCH) == LanravoConstants.SHOW_REPLAY ||
                        activity.getIntent().getIntExtra(LanravoConstants.PLOW_TYPE, LanravoConstants.CANCEL_MATCH) == LanravoConstants.SHOW_CUSTOM_REPLAY) {
                    getActivity().onBackPressed();
                } else {
                    changeFragmentsListener.showPLOW();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface is only logged, and changeFragmentsListener
        // keeps its previous value.
        try {
            changeFragmentsListener = (onChangeFragmentsListener) activity;
        } catch (ClassCastException e) {
            ContraUtils.log(WatchReplayFragment.class.getSimpleName(), "d", "Must implement onChangeEventListener");
        }
    }

    /**
     * Setup videos.
     */
    private void setupVideoParameters() {
        if (!isGameLandscape) {
            layoutInflater.inflate(R.layout.fragment_watch_replay_land, null);
        } else {
            layoutInflater.inflate(R.layout.fragment_watch_replay, null);
        }
        // With a matching user, that player fills the "my" side; without one, the first list entry
        // does. Every other player writes the opponent side, so with more than two players the
        // last one shown wins.
        for (Player player : playersArray) {
            // If we have a playerObjects that we can tie to the user, favor that.
            if ((player.getName() != null
                    && player.getName().equals(mUser.getUsername())
                    && hasMainUser()) || !hasMainUser() && player == playersArray.get(0)) {
                myNameTextView.setText(player.getName());
                if (player.getAvatarUrl() != null && player.getAvatarUrl().length() > 0) {
                    // The target image is looked up by id under myAvatarImage itself, then loaded
                    // and scaled to fit by Picasso.
                    Picasso.get()
                            .load(player.getAvatarUrl())
                            .fit()
                            .into((ImageView) ViewUtils.byId(myAvatarImage, R.id.myAvatarImage));
                }
            } else {
                if (player.getName() != null) {
                    opponentNameTextView.setText(player.getName());
                } else {
                    opponentNameTextView.setText("Challenger");
                }
                // Empty URLs and the "lanravo-generic-avatar" marker are skipped, so the layout's
                // default image stays in place.
                if (player.getAvatarUrl() != null &&
                        (player.getAvatarUrl().length() > 0) &&
                        (!player.getAvatarUrl().equals("lanravo-generic-avatar"))) {
                    Picasso.get()
                            .load(player.getAvatarUrl())
                            .fit()
                            .into((ImageView) ViewUtils.byId(opponentAvatarImage, R.id.opponentAvatarImage));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Sensor landscape is requested only for a landscape game opened from PLOW, otherwise
        // portrait. Returning false leaves the back press to normal handling.
        if (isGameLandscape && isFromPLOW) {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled here; the codes are only
        // logged.
        ContraUtils.log(WatchReplayFragment.class.getSimpleName(), "i", "Load error: " + what + " extra: " + extra);
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        final Activity activity = getActivity();
        if (activity == null || mp == null) {
            return;
        }

        // One-element arrays let the anonymous controller below read the chosen player and
        // controller. If mp matches neither field, the fresh defaults are used instead.
        final VideoControllerView[] currentVideoController = {new VideoControllerView(activity)};
        final MyMediaPlayer[] currentMediaPlayer = {new MyMediaPlayer()};
        // The prepared player is matched to its field by comparing toString values, and the
        // matched player is marked prepared.
        if (myPlayer != null && mp.toString().equalsIgnoreCase(myPlayer.toString())) {
            currentVideoController[0] = myVideoController;
            currentMediaPlayer[0] = myPlayer;
            currentMediaPlayer[0].setIsPrepared(true);
        } else if (opponentPlayer != null && mp.toString().equalsIgnoreCase(opponentPlayer.toString())) {
            currentVideoController[0] = opponentVideoController;
            currentMediaPlayer[0] = opponentPlayer;
            currentMediaPlayer[0].setIsPrepared(true);
        }

        // Every playback call from the controller is forwarded to the prepared MediaPlayer mp.
        currentVideoController[0].setMediaPlayer(new VideoControllerView.MediaPlayerControl() {
            @Override
            public void start() {
                mp.start();
            }

            @Override
            public void pause() {
                mp.pause();
            }

            @Override
            public int getDuration() {
                return mp.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                try {
                    return mp.getCurrentPosition();
                } catch (IllegalStateException e) {
                    // On IllegalStateException the player is reset and the position is queried
                    // again.
                    mp.reset();
                    return mp.getCurrentPosition();
                }
            }

            @Override
            public void seekTo(int pos) {
                mp.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return mp.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                // No buffering progress is reported; the controller always sees 0.
                return 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public boolean isFullScreen() {
                return currentMediaPlayer[0].isFullScreen();
            }

            @Override
            public void toggleFullScreen() {
                // Only entering full screen tears down the inline players, and the full-screen
                // activity is given the current player's video URI; the flag is flipped in both
                // directions.
                if (!isFullScreen()) {
                    // Both players are stopped, released and dropped so that only the full-screen activity
                    // plays audio. surfaceCreated rebuilds them later through videoSetup.
                    FullScreenVideoActivity.showRemoteVideo(getActivity(), currentMediaPlayer[0].getVideoURI());
                    if (myPlayer.isPlaying()) {
                        myPlayer.stop();
                    }
                    if (opponentPlayer.isPlaying()) {
                        opponentPlayer.stop();
                    }
                    // The controls let go of the players first, as a released player throws on
                    // their calls.
                    myVideoController.setMediaPlayer(null);
                    opponentVideoController.setMediaPlayer(null);
                    myPlayer.release();
                    opponentPlayer.release();
                    myPlayer = null;
                    opponentPlayer = null;
                }

                // The flag lives on the chosen player object, which onResume resets to false when
                // both players exist.
                currentMediaPlayer[0].setFullScreen(!currentMediaPlayer[0].isFullScreen());
            }
        });

        // Proportions are set after prepare, when the video's width and height are known, and
        // before playback starts.
        setProportionsForPlayers(mp);
        mp.start();
    }

    /**
     * Setup player layout proportions based on the video size and the device orientation
     *
     * @param mediaPlayer the mediaPlayer that is being set
     */
    private void setProportionsForPlayers(MediaPlayer mediaPlayer) {

        // Defaults to the local player's views and switches to the opponent's when the toString
        // values match opponentPlayer.
        VideoControllerView playerController = myVideoController;
        FrameLayout surfaceFrameLayout = myVideoFrameLayout;
        SurfaceView videoSurface = myVideoSurfaceView;

        if (mediaPlayer.toString().equalsIgnoreCase(opponentPlayer.toString())) {
            playerController = opponentVideoController;
            surfaceFrameLayout = opponentVideoFrameLayout;
            videoSurface = opponentVideoSurfaceView;
        }

        playerController.setAnchorView(surfaceFrameLayout);

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoSurface
                .getLayoutParams();

        // Tall videos in portrait fit the frame height, wide videos in landscape fit the frame width,
        // keeping a 3:4 ratio on the other side.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && (videoHeight > videoWidth)) {
            // Integer division comes first: a frame height of 800 gives width 800/4*3 = 600, and
            // 802 also gives 600. In landscape a frame width of 1000 gives height 750. Other
            // combinations keep the existing layout params.
            videoParams.width = surfaceFrameLayout.getHeight() / 4 * 3;
            videoParams.height = surfaceFrameLayout.getHeight();
        } else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && (videoWidth > videoHeight)) {
            videoParams.width = surfaceFrameLayout.getWidth();
            videoParams.height = surfaceFrameLayout.getWidth() / 4 * 3;
        }

        videoSurface.setLayoutParams(videoParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Both players are null only after cleanupPlayers or a full-screen toggle, so this
        // rebuilds them and their data sources before the surface is attached.
        if (myPlayer == null && opponentPlayer == null) {
            videoSetup();
        }
        // The holder is matched by toString. A failure in prepareAsync returns silently, leaving
        // that player unprepared and without a controller.
        if (surfaceHolder.toString().equalsIgnoreCase(myVideoHolder.toString())) {
            myPlayer.setDisplay(surfaceHolder);

            try {
                myPlayer.prepareAsync();
            } catch (Exception e) {
                return;
            }
        } else if (surfaceHolder.toString().equalsIgnoreCase(opponentVideoHolder.toString())) {
            opponentPlayer.setDisplay(surfaceHolder);

            try {
                opponentPlayer.prepareAsync();
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Sets up Video players, including media controllers and Surfaces.
     */
    public void videoSetup() {
        // Creates fresh players on every call, replacing any earlier references.
        myPlayer = new MyMediaPlayer();
        opponentPlayer = new MyMediaPlayer();
        String myUrlString = "";
        String opponentUrlString = "";
        // myUrlString being empty marks that no player has filled the local side yet, so without a
        // matching user only the first player does; mOpponent ends as the last player placed on
        // the opponent side and is used for sharing.
        for (Player player : playersArray) {
            // If we have a playerObjects that we can tie to the user, favor that.
            if ((player.getName() != null
                    && player.getName().equals(mUser.getUsername())
                    && hasMainUser()) || !hasMainUser() && myUrlString.length() == 0) {
                if (player.getReplayUrl() == null) {
                    myUrlString = NULL_REPLAY_STRING;
                } else {
                    myUrlString = player.getReplayUrl();
                }
                myPlayer.setVideoURI(myUrlString);
            } else {
                mOpponent = player;
                if (player.getReplayUrl() == null) {
                    opponentUrlString = NULL_REPLAY_STRING;
                } else {
                    opponentUrlString = player.getReplayUrl();
                }
                opponentPlayer.setVideoURI(opponentUrlString);
            }
        }

        // Controllers are recreated with each call, and onPrepared later attaches them to their
        // player.
        myVideoController = new VideoControllerView(myVideoSurfaceView.getContext());
        opponentVideoController = new VideoControllerView(opponentVideoSurfaceView.getContext());

        myVideoHolder = myVideoSurfaceView.getHolder();
        // One callback serves both holders; surfaceCreated tells them apart.
        myVideoHolder.addCallback(this);
        opponentVideoHolder = opponentVideoSurfaceView.getHolder();
        opponentVideoHolder.addCallback(this);

        // Data sources are set here so that the prepareAsync calls in surfaceCreated have
        // something to prepare; an empty URL is passed when no player was assigned to a side.
        setDataToPlayer(myPlayer, myUrlString);
        setDataToPlayer(opponentPlayer, opponentUrlString);

        myVideoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myVideoController.show();
            }
        });

        opponentVideoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opponentVideoController.show();
            }
        });
    }

    /**
     * Set replay data to player
     *
     * @param videoPlayer MediaPlayer, where data should be set
     * @param videoURI    String
     */
    private void setDataToPlayer(MyMediaPlayer videoPlayer, String videoURI) {
        // Sets the stream type, the data source with a no-cache request header, and this fragment
        // as prepared and error listener. Any exception is logged, and the steps after the failing
        // call are skipped.
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Cache-control", "no-cache");
            videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            videoPlayer.setDataSource(getActivity(), Uri.parse(videoURI), headers);
            videoPlayer.setOnPreparedListener(this);
            videoPlayer.setOnErrorListener(this);

        } catch (Exception e) {
            ContraUtils.log(WatchReplayFragment.class.getSimpleName(), "e", e.getStackTrace().toString());
        }
    }

    /*
        onChangeFragmentsListener interface is implemented to allows fragment to switch fragments.
        This is done to keep fragments independent to Navigation events and activities.
    */
    public interface onChangeFragmentsListener {
        /**
         * Called by dismissSelf when the host is not HomeActivity and is not showing a replay.
         */
        void showPLOW();
    }

    /*
        Share button on this screen for any further clicking.
    */
    private class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Track
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("WATCH_REPLAY_SHARE");

            // share
            Activity activity = getActivity();
            if (activity != null) {
                // The share link appends match, local player and opponent ids to the configured
                // base path; a base path /r with ids 42, 7 and 9 resolves to /r/42/7/9.
                ReplaySettings replaySettings = LanravoPreferences.instance(activity).getReplaySettings();
                URI uri = null;
                try {
                    uri = new URL(replaySettings.getShareBaseUrl()).toURI();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sharing stops quietly if the base URL cannot be parsed or no opponent was
                // assigned in videoSetup.
                if (uri == null || mOpponent == null) {
                    return;
                }
                uri = uri.resolve(uri.getPath() + "/" + mMatch.getId() + "/" +
                        mMyPlayer.getId() + "/" +
                        mOpponent.getId());


                if (uri == null) {
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareUrl = uri.toString();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl == null ? NULL_REPLAY_STRING : shareUrl);
                try {
                    // Shown through a chooser; if no activity can handle it, the error is only
                    // logged.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.skz_share_title)));
                } catch (ActivityNotFoundException e) {
                    ContraUtils.log(ShareListener.class.getSimpleName(), "d", "Sharing error");
                }
            }
        }
    }

    /*
        Single listener for leaving this screen.
    */
    private class PLOWListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Applies the same orientation rule as onBackPressed before leaving the screen.
            if (isGameLandscape && isFromPLOW) {
                HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            dismissSelf();
        }
    }
}
