package com.example.game;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.model.MatchInfo;
import com.lanravo.util.LanravoBaseActivity;

import java.math.BigDecimal;

/**
 * The example game: the shortest host of the SDK. Play opens the SDK. When the SDK starts the game
 * for a match, it shows the match, counts each Tap as a point, and Report score sends the points
 * as the match's score, which takes the player back to the SDK. Its view is hosted through
 * setContentViewDelegate, so the SDK mirrors it (and records it for replays) and hands it the input.
 */
public class ExampleGameActivity extends LanravoBaseActivity {

    /**
     * Points in the shown match. Only Tap changes it, and Report score reads it; it starts at 0 in
     * each new instance.
     */
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        final TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        // Only a start by the SDK carries this extra as true. Without it, or with no match info,
        // the screen offers Play instead of the match.
        final MatchInfo match = getIntent().getBooleanExtra(START_MATCH_INTENT_EXTRA, false)
                ? Lanravo.getMatchInfo(this) : null;
        if (match == null) {
            text.setText("Example Game");
            Button play = new Button(this);
            play.setText("Play");
            play.setOnClickListener(view -> Lanravo.launch(this));
            layout.addView(play);
        } else {
            text.setText(match.getName() + "\nScore: 0");
            Button tap = new Button(this);
            tap.setText("Tap");
            // The value is incremented before it is shown, so the first Tap shows 1.
            tap.setOnClickListener(view -> text.setText(match.getName() + "\nScore: " + (++score)));
            layout.addView(tap);
            Button report = new Button(this);
            report.setText("Report score");
            // BigDecimal.valueOf takes the int exactly with scale 0, so two taps report 2.
            report.setOnClickListener(view -> Lanravo.reportScore(this, BigDecimal.valueOf(score), match.getId()));
            layout.addView(report);
        }
        // This is called last, once the layout holds its buttons. It is handed over instead of
        // passed to setContentView.
        setContentViewDelegate(layout);
    }
}
