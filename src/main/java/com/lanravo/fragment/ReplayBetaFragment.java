/*
 * Builds a replay-recording settings screen that also keeps showing the round-trip time to two
 * servers. onCreateView inflates the layout, records the fragment's container id, fills the edit
 * fields from the stored ReplaySettings, wires the radio buttons and the sync button, and then
 * starts both ping loops. Each loop runs one request on a background thread, posts the elapsed
 * seconds to a TextView on the main thread and schedules itself again 5 seconds later. A loop ends
 * once replayBetaIsBeingPresented finds that the container no longer holds this fragment. Changes
 * to the radio choice and the numeric fields are written back through LanravoPreferences.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.ReplaySettings;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ReplayBetaFragment extends ThemeableFragment {
    /**
     * Set in onCreateView. Both click listeners look up their views through it, so they depend on
     * the view having been created.
     */
    private View rootView;
    private TextView tsPingText;
    private TextView wowzaPingtext;
    /**
     * Written on the background ping thread and read in the runnable posted to the main thread, so
     * each value spans one ping.
     */
    private long tsStartPing;
    private long wowzaStartPing;
    /**
     * The container id taken from getId() in onCreateView, against which
     * replayBetaIsBeingPresented checks.
     */
    private int replayId;
    private static final String UNAVAILABLE  = "UNAVAILABLE";

    /**
     * Makes the three options mutually exclusive by hand and stores the chosen mode as a string.
     */
    private View.OnClickListener mRadioOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
            RadioButton currentButton = (RadioButton)view;
            RadioButton serverControlled = (RadioButton)(rootView.findViewById(R.id.radio_server_controlled));
            RadioButton alwaysOn = (RadioButton)(rootView.findViewById(R.id.radio_always_on));
            RadioButton alwaysOff = (RadioButton)(rootView.findViewById(R.id.radio_always_off));

            // Each button is checked only if its id equals the clicked one, so exactly one of the
            // three stays checked.
            serverControlled.setChecked(currentButton.getId() == serverControlled.getId());
            alwaysOn.setChecked(currentButton.getId() == alwaysOn.getId());
            alwaysOff.setChecked(currentButton.getId() == alwaysOff.getId());

            String buttonValue;
            // These strings must match the ones setupButtons compares against. Any id other than
            // the first two is stored as "alwaysOff".
            if(currentButton.getId() == serverControlled.getId()) {
                buttonValue = "serverControlled";
            } else if(currentButton.getId() == alwaysOn.getId()) {
                buttonValue = "alwaysOn";
            } else {
                buttonValue = "alwaysOff";
            }
            lanravoPreferences.setReplayRecordingSetting(buttonValue);
        }
    };

    /**
     * Copies the edit fields into the stored ReplaySettings when the sync button is pressed.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
            ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();
            // With no stored settings the click does nothing.
            if(replaySettings != null) {
                EditText bitRateEdit = (EditText)(rootView.findViewById(R.id.edit_bit_rate));
                EditText frameRateEdit = (EditText)(rootView.findViewById(R.id.edit_frame_rate));
                EditText keyFrameEdit = (EditText)(rootView.findViewById(R.id.edit_key_frame));
                EditText scaleEdit = (EditText)(rootView.findViewById(R.id.edit_scale));

                // A field that is empty or not a whole number leaves the stored settings as they
                // were.
                try {
                    replaySettings.setBitRate(Integer.parseInt(bitRateEdit.getText().toString()));
                    replaySettings.setFrameRate(Integer.parseInt(frameRateEdit.getText().toString()));
                    replaySettings.setKeyFrameInterval(Integer.parseInt(keyFrameEdit.getText().toString()));
                } catch (NumberFormatException e) {
                    // If a later field fails, for example when the frame rate reads "abc", the bit
                    // rate has already been set on this object, but updateReplaySettings is never
                    // reached.
                    return;
                }
                // Scale is kept as text and not parsed, so any input is accepted.
                replaySettings.setScale(scaleEdit.getText().toString());

                lanravoPreferences.updateReplaySettings(replaySettings);
            }
        }
    };

    /**
     * Only opens the connection, with 30-second read and connect timeouts. No response is read, so
     * a ping measures how long connect takes to return or throw.
     */
    private void executeRequest(URL url, String requestMethod) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(30000 /* milliseconds */);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestMethod(requestMethod);

        // Start the query
        conn.connect();
    }

    /**
     * One step of the game-server ping loop. Each step re-checks presentation before it does any
     * work.
     */
    private void pingTS() {
        if(replayBetaIsBeingPresented()) {
            // Returns here if the fragment is detached, as in pingWowza.
            if(getActivity() == null ) return;
            ContraUtils.log("Replay Beta", "d", "Replay beta fragment is up and ping TS started");
            // The handler is bound to the main looper so that the text update and the rescheduling
            // run on the UI thread.
            final Handler mainHandler = new Handler(getActivity().getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The start time is taken just before the request. The elapsed time is
                    // computed after the post, so it also includes the delay before the main
                    // thread runs the runnable.
                    tsStartPing = System.currentTimeMillis();
                    LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
                    String url = lanravoPreferences.getLanravoGameUrl();
                    try {
                        URL baseUrl = new URL(url);
                        // A relative spec that starts with "/" replaces the base URL's path while
                        // keeping its scheme, host and port.
                        URL relativeUrl = new URL(baseUrl, "/status/available");
                        executeRequest(relativeUrl, "GET");
                    }
                    catch(MalformedURLException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This is reached after success and after either exception alike, so failed
                    // pings are still timed and shown, and the loop goes on.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Milliseconds are divided by 1000 as a float. For example, 1250 ms is
                            // shown as "1.25".
                            float elapsedSeconds = (System.currentTimeMillis() - tsStartPing) / 1000.0f;
                            tsPingText.setText(String.valueOf(elapsedSeconds));
                            // The next step runs 5000 ms later and checks presentation again,
                            // which ends the loop once the fragment has been replaced.
                            mainHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        pingTS();
                                    }
                                },
                                5000
                            );
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Same pattern as pingTS, but sends a HEAD request to the host and port in the stored
     * ReplaySettings.
     */
    private void pingWowza() {
        if(replayBetaIsBeingPresented()) {
            if(getActivity() == null ) return;
            ContraUtils.log("Replay Beta", "d", "Replay beta fragment is up and ping Wowza started");
            final Handler mainHandler = new Handler(getActivity().getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wowzaStartPing = System.currentTimeMillis();
                    LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
                    ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();
                    // When no settings are stored, nothing is posted, so no next step is scheduled
                    // and this loop stops for good.
                    if(replaySettings != null) {
                        String host = replaySettings.getHost();
                        String port = replaySettings.getPort();
                        // A host or port that makes an invalid URL causes a MalformedURLException,
                        // which is caught. The attempt is still timed and shown.
                        String url = "http://" + host + ":" + port;
                        try {
                            URL serverUrl = new URL(url);
                            executeRequest(serverUrl, "HEAD");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                float elapsedSeconds = (System.currentTimeMillis() - wowzaStartPing) / 1000.0f;
                                wowzaPingtext.setText(String.valueOf(elapsedSeconds));
                                mainHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            pingWowza();
                                        }
                                    },
                                    5000
                                );
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The fragment counts as shown while its container id still resolves to this fragment. This is
     * what stops the ping loops.
     */
    private boolean replayBetaIsBeingPresented() {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        androidx.fragment.app.Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentById(replayId);
        // Also returns false once the fragment has been removed or replaced, which ends both ping
        // loops.
        if(fragment!=this) {
            return false;
        } else {
            return true;
        }
    }

    private void setFragmentOverlayBackground() {
        setupBackground(rootView, R.id.skz_fragment_replay_beta_background);
    }

    /**
     * The packet size field always shows UNAVAILABLE. With no stored settings, the other four
     * fields show "0".
     */
    private void setupTextFields() {
        EditText bitRateEdit = (EditText)(rootView.findViewById(R.id.edit_bit_rate));
        EditText frameRateEdit = (EditText)(rootView.findViewById(R.id.edit_frame_rate));
        EditText keyFrameEdit = (EditText)(rootView.findViewById(R.id.edit_key_frame));
        EditText scaleEdit = (EditText)(rootView.findViewById(R.id.edit_scale));
        EditText packetSizeEdit = (EditText)(rootView.findViewById(R.id.edit_packet_size));

        packetSizeEdit.setText(UNAVAILABLE);

        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
        ReplaySettings replaySettings = lanravoPreferences.getReplaySettings();
        if(replaySettings != null) {
            bitRateEdit.setText(String.valueOf(replaySettings.getBitRate()));
            frameRateEdit.setText(String.valueOf(replaySettings.getFrameRate()));
            keyFrameEdit.setText(String.valueOf(replaySettings.getKeyFrameInterval()));
            scaleEdit.setText(replaySettings.getScale());
        } else {
            bitRateEdit.setText("0");
            frameRateEdit.setText("0");
            keyFrameEdit.setText("0");
            scaleEdit.setText("0");
        }
    }

    /**
     * Attaches the listeners and then checks the stored mode. Any stored value other than
     * "serverControlled" or "alwaysOn" checks alwaysOff.
     */
    private void setupButtons() {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
        RadioButton serverControlled = (RadioButton)(rootView.findViewById(R.id.radio_server_controlled));
        RadioButton alwaysOn = (RadioButton)(rootView.findViewById(R.id.radio_always_on));
        RadioButton alwaysOff = (RadioButton)(rootView.findViewById(R.id.radio_always_off));
        Button syncButton = (Button)(rootView.findViewById(R.id.button_sync_settings));

        serverControlled.setOnClickListener(mRadioOnClickListener);
        alwaysOn.setOnClickListener(mRadioOnClickListener);
        alwaysOff.setOnClickListener(mRadioOnClickListener);

        syncButton.setOnClickListener(mButtonOnClickListener);

        String selection = lanravoPreferences.getReplayRecordingSetting();
        if(selection.equals("serverControlled")) {
            serverControlled.setChecked(true);
        } else if(selection.equals("alwaysOn")) {
            alwaysOn.setChecked(true);
        } else {
            alwaysOff.setChecked(true);
        }
    }

    private void startAPIPings() {
        pingTS();
        pingWowza();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_replay_beta, container, false);
        tsPingText = (TextView)rootView.findViewById(R.id.text_ts_ping);
        wowzaPingtext = (TextView)rootView.findViewById(R.id.text_wowza_ping);
        // Must come before startAPIPings, since the first presentation check compares the
        // container's fragment against this id.
        replayId = getId();
        setFragmentOverlayBackground();
        setupTextFields();
        setupButtons();
        // Runs last, once the ping TextViews have been found, because the posted runnables write
        // into them.
        startAPIPings();
        return rootView;
    }
}
