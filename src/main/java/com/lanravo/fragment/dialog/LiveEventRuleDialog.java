/*
 * Shows a fullscreen overlay with a live event's name and prize list, and can record that the user
 * has seen its rules. The tournament comes from setTournament, which also stores it in the
 * arguments so onCreateView can reload it when the field is empty. setPrizeViews inflates one row
 * per prize into the prize group, using the custom prizes when there are any and the cash prizes
 * otherwise. The submit button saves the tournament id to user preferences only when the checkbox
 * is ticked, dismisses the dialog, then notifies the listener, which is set through setListener or
 * taken from a target fragment that implements RuleListener.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.NumberUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveEventRuleDialog extends OverlayDialogFragment {

    View rootView;
    private TextView matchTitle;
    private CheckBox seenRuleCheckBox;
    private LinearLayout prizesGroup;
    private Tournament tournament;
    private LanravoUserPreferences prefs;
    private RuleListener listener;
    private static final String ARG_TOURNAMENT = "tournament";

    /**
     * Called after the submit button dismisses the dialog, whether or not the checkbox was ticked.
     */
    public interface RuleListener {
        void ruleSeen(Tournament t);
    }

    /**
     * The tournament must be set through setTournament before the view is created, because
     * onCreateView reads its name and prizes; it is kept in the arguments for a recreated dialog.
     */
    public static LiveEventRuleDialog newInstance() {
        return new LiveEventRuleDialog();
    }

    /**
     * Needs tournament and prizesGroup set first, as onCreateView does. The row background
     * alternates by list index, with odd indexes given the light colour. The position text is the
     * ordinal of the position followed by the place string.
     */
    private void setPrizeViews() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<Tournament.CustomPrize> customPrizes = tournament.getCustomPrizes();
        List<Tournament.Prize> prizes = tournament.getPrizes();
        if (customPrizes != null) {
            // Sorts the list in place by descending position, so positions 1, 3, 2 become 3, 2, 1.
            Collections.sort(customPrizes, new Comparator<Tournament.CustomPrize>() {
                @Override
                public int compare(Tournament.CustomPrize lhs, Tournament.CustomPrize rhs) {
                    return rhs.getPosition() - lhs.getPosition();
                }
            });
        }
        // An empty custom prize list is handled like a null one, so the cash prizes are shown
        // instead.
        if (customPrizes != null && customPrizes.size() > 0) {
            // Sorted by descending position, so walk backwards to list from first place
            for (int i = customPrizes.size() - 1; i >= 0; i--) {
                View v = inflater.inflate(R.layout.scrollview_live_event_prizes, null);
                // Striping follows the index, not the row order. With three custom prizes the walk
                // visits 2, 1, 0, so only the middle row, index 1, gets the light colour.
                if (i % 2 == 1) {
                    v.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
                }
                ((TextView) byId(v, R.id.skz_live_event_rule_prize)).setText(customPrizes.get(i).getName());
                ((TextView) byId(v, R.id.skz_live_event_rule_position)).setText(NumberUtils.ordinal(customPrizes.get(i).getPosition()) + getString(R.string.skz_prize_place));
                prizesGroup.addView(v);
            }
        } else {
            // Cash prizes keep the order the tournament returns them in, and each amount is
            // formatted with the cash prize string.
            for (int i = 0; i < prizes.size(); i++) {
                View v = inflater.inflate(R.layout.scrollview_live_event_prizes, null);
                if (i % 2 == 1) {
                    v.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
                }
                ((TextView) byId(v, R.id.skz_live_event_rule_prize)).setText(String.format(getResources().getString(R.string.skz_tournament_cash_prize_double), prizes.get(i).getCashPrize()));
                ((TextView) byId(v, R.id.skz_live_event_rule_position)).setText(NumberUtils.ordinal(prizes.get(i).getPosition()) + getString(R.string.skz_prize_place));
                prizesGroup.addView(v);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        prefs = LanravoUserPreferences.instance(activity);

        // A target fragment that implements RuleListener replaces any listener given earlier
        // through setListener.
        if (getTargetFragment() instanceof RuleListener) {
            listener = (RuleListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);

        rootView = inflater.inflate(R.layout.fragment_live_event_rule, container, false);
        seenRuleCheckBox = (CheckBox) byId(rootView, R.id.seen_rule_checkBox);

        // A tournament passed through setTournament is used as is. When the field is null, as in a
        // recreated dialog, the value stored in the arguments is read instead.
        if (tournament == null) {
            tournament = getArguments().getParcelable(ARG_TOURNAMENT);
        }
        matchTitle = (TextView) byId(rootView, R.id.match_title);
        matchTitle.setText(tournament.getName());

        prizesGroup = (LinearLayout) byId(rootView, R.id.match_prizes_group);
        setPrizeViews();

        byIdWithClick(rootView, R.id.skz_seen_rule_submit, mSubmitSeenPref);
        return rootView;
    }

    private View.OnClickListener mSubmitSeenPref = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If the box is unticked nothing is saved, but the dialog still closes and the
            // listener is still told.
            if (seenRuleCheckBox.isChecked()) {
                prefs.setSeenLiveEvents(tournament.getId());
            }
            dismiss();
            if (null != listener) {
                listener.ruleSeen(tournament);
            }
        }
    };

    public void setListener(RuleListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the tournament in the field and also in a new arguments bundle, which replaces any
     * earlier arguments. Call this before the dialog is shown.
     */
    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
        Bundle args = new Bundle();
        args.putParcelable(ARG_TOURNAMENT, tournament);
        setArguments(args);
    }
}
