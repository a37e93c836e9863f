package com.lanravo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.LanravoError;

/**
 * Contact Us form to send a support ticket of a chosen category to
 * the Lanravo support platform
 *
 */
public class ContactUsFragment extends BaseHomeFragment {
    /*Parameters for support ticket*/

    public static final String OPTIONS_MESSAGE_ID = "reportedMessageId";
    public static final String OPTIONS_MATCH_ID = "matchId";
    public static final String OPTIONS_INITIAL_FUNCTION = "initialFunction";
    public static final String OPTIONS_INITIAL_TEXT = "initialText";
    public static final String MESSAGE_PLACEHOLDER_TEXT = "messagePlaceholderText";
    public static final java.lang.String REPORTED_PLAYER_ID = "reportedPlayerId";
    private static final String SUPPORT_MESSAGE = "support_message";
    private static final String SUPPORT_MATCH_ID = "support_match_id";
    private static final String TICKET_SUBJECTS = "ticket_subjects";
    private static final String REPORT_A_CRASH = "Report a Crash";
    private UserApi mUserApi;
    private LanravoApi mLanravoApi;

    private String[] mTicketSubjects;
    private String[] mGDPRTicketSubjects;
    private String mSubject;
    private User mUser;
    private String mUserToReport;
    private UserProfile mUserToReportProfile;
    private HashMap<String, String> mSupportTicketMapping;
    private Spinner mSpinner;

    private EditText mMatchId;
    private EditText mMessage;
    private LanravoPreferences prefs;


    boolean isOpened = false;
    Rect visibleRect = new Rect();
    public static final String USER_TO_REPORT_PROFILE = "USER_TO_REPORT_PROFILE";
    public static final String SUPPORT_TICKET_MAPPING = "SUPPORT_TICKET_MAPPING";

    /**
     * Ticket Subject {@link AdapterView.OnItemSelectedListener} to set the {@link #mSubject} for the category
     *
     */
    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes mTicketSubjects, so the array must be the one the spinner adapter
            // was built from.
            mSubject = mTicketSubjects[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mSubject = mTicketSubjects[0];
        }
    };

    /**
     * Sends a support ticket built from the form values, or shows an error if the message is empty
     */
    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String matchId = mMatchId.getText().toString();
            String text = mMessage.getText().toString();
            // -1 means no player is being reported.
            int reportedUserId = -1;
            String reportMessageId = null;
            if(mSupportTicketMapping != null){
                // A ticket mapping must hold a numeric reported player id, or parseInt throws. Its
                // match id replaces whatever was typed in the match id field.
                reportedUserId = Integer.parseInt(mSupportTicketMapping.get(REPORTED_PLAYER_ID));
                matchId = mSupportTicketMapping.get(OPTIONS_MATCH_ID);
                reportMessageId = mSupportTicketMapping.get(OPTIONS_MESSAGE_ID);
            } else if (mUserToReportProfile != null){
                // The profile id must be numeric for the same reason.
                reportedUserId = Integer.parseInt(mUserToReportProfile.getId());
            }

            // An empty message never sends; the user sees an error dialog instead.
            if(!TextUtils.isEmpty(text)) {
                showProgressModal();
                SupportTicket ticket = SupportTicket.createContactUsSupportTicket(mSubject,
                        text, matchId, reportedUserId, reportMessageId);
                mUserApi.sendSupportTicket(mUser.getId(), ticket, getSendSupportTicketCallback());
            }else{
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_empty_message_error, false, true);
                dialog.show(getFragmentManager());
            }
        }
    };

    private void adjustForKeyboard(View rootView, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // A shrink of more than 150 px in the visible frame is treated as the keyboard opening.
        // The form then gets a bottom margin equal to the shrink: a 1800 px baseline and a 1000 px
        // frame give an 800 px margin.
        int marginPadding = 150;
        if (r.height() < visibleRect.height() - marginPadding) {
            isOpened = true;
            setMargins(rootView.findViewById(R.id.contact_us_screen), 0, 0, 0, (visibleRect.height() - r.height()));
        }
        // The margin is cleared once, when the frame is no longer shrunk by more than the threshold.
        else if (isOpened) {
            isOpened = false;
            setMargins(rootView.findViewById(R.id.contact_us_screen), 0, 0, 0, 0);
        }
    }

    private int getIndex(String ticketSubject){
        int index = 0;
        // The last matching subject wins; if none matches, the first entry, index 0, is used.
        for(int i=0; i < mTicketSubjects.length; i++){
            if(mTicketSubjects[i].equals(ticketSubject)){
                index = i;
            }
        }
        return index;
    }

    /**
     * @return A {@link Callback} that shows a success dialog or a failure toast
     */
    private Callback<SupportTicket> getSendSupportTicketCallback() {
        // The fragment manager is captured when the request is made so that the success dialog can
        // still pop the back stack later.
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<SupportTicket>(getActivity(), false) {
            @Override
            public void success(SupportTicket ticket) {
                hideProgressModal();
                AlertDialog.Builder dialog = new AlertDialog.Builder(ContactUsFragment.this.getContext());
                dialog.setTitle(R.string.skz_contact_us_success_title)
                        .setMessage(R.string.skz_contact_us_success_message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", (negDialog, which) -> {
                            dismissSuccess(fragmentManager, negDialog, which);
                        })
                        .show();
            }

            @Override
            public void failure(LanravoError lanravoError) {
                Toast.makeText(ContactUsFragment.this.getContext(), "Failed to submit request", Toast.LENGTH_LONG).show();
                hideProgressModal();
            }

            private void dismissSuccess(FragmentManager fragmentManager, DialogInterface dialog,
                                        int which) {
                fragmentManager.popBackStack();
            }
        };
    }

    /**
     * Fetch the list of ticket categories
     *
     * @return A {@link Callback} that sets the list of ticket categories and hides the progress modal
     */
    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {
        return new LanravoCallback<SupportInfo>(getActivity(), false) {
            /**
             * Called when the support ticket category api returns successfully. Reads the
             * categories, adding the GDPR ones when enabled, and sets the adapter to them
             *
             * @param result The support info holding the ticket categories
             */
            @Override
            public void success(SupportInfo result) {
                mTicketSubjects = result.getTicketSubjects();
                if(prefs.isGDPREnabled())
                {
                    mGDPRTicketSubjects = result.getGDPRTicketSubjects();
                    // GDPR subjects are appended after the standard ones, so standard subjects
                    // keep their indices.
                    String[] concat = Arrays.copyOf(mTicketSubjects, mTicketSubjects.length + mGDPRTicketSubjects.length);
                    System.arraycopy(mGDPRTicketSubjects, 0, concat, mTicketSubjects.length, mGDPRTicketSubjects.length);
                    mTicketSubjects = concat;
                }
                // The adapter and the report's views need the activity, so nothing more is set
                // once the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                setSpinnerAdapter();
                hideProgressModal();
                // This runs after the adapter is set so that the spinner selection has entries to
                // select.
                setViewsForPassedReport();
            }

            /**
             * Called when the support ticket category api returns unsuccessfully. Simply calls
             * {@link #hideProgressModal()}
             *
             * @param lanravoError The returned error from the failure to make, or parse, the result
             */
            @Override
            public void failure(LanravoError lanravoError) {
                hideProgressModal();
            }
        };
    }

    /**
     * Create a new instance of {@link ContactUsFragment}
     *
     * @return An instance of {@link ContactUsFragment} using the {@link Fragment#Fragment()}
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    /**
     * Create a new instance of {@link ContactUsFragment} by using a {@link HashMap}
     * of String, String
     *
     * @return {@link ContactUsFragment} using the {@link Fragment#Fragment()}
     */
    public static ContactUsFragment newSupportTicketInstance(HashMap< String, String > supportTicketMapping) {
        ContactUsFragment fragment = new ContactUsFragment();
        if(supportTicketMapping != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SUPPORT_TICKET_MAPPING, supportTicketMapping);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static ContactUsFragment newInstance(UserProfile user) {
        ContactUsFragment fragment = new ContactUsFragment();
        if(user != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(USER_TO_REPORT_PROFILE, user);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Setup the spinner of categories as though {@link #mTicketSubjects} are valid
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.ticket_subject_spinner_item
                , mTicketSubjects);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
    }


    private void setViewsForPassedReport(){
        // Reporting from a profile preselects "Report a Crash". Reporting from a mapping uses its
        // initial function, which must be a numeric spinner index.
        if(mUserToReport != null && mSupportTicketMapping == null){
            mSpinner.setSelection(getIndex(REPORT_A_CRASH));
            mMessage.setHint(getString(R.string.skz_report_player_message_format, mUserToReport));
        } else if(mUserToReport!= null) {
            mSpinner.setSelection(Integer.parseInt(mSupportTicketMapping.get(OPTIONS_INITIAL_FUNCTION)));
            mMatchId.setText(mSupportTicketMapping.get(OPTIONS_MATCH_ID));
            // Initial text fills the message; without it, the placeholder from the mapping becomes
            // the hint.
            if(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT) != null){
                mMessage.setText(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT));
            }else{
                mMessage.setHint(mSupportTicketMapping.get(MESSAGE_PLACEHOLDER_TEXT));
            }
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        mUserApi = apiClient.user();
        mLanravoApi = apiClient.api();
        mUser = LanravoUserPreferences.instance(context).getUser();
        prefs = LanravoPreferences.instance(HomeActivity.getHomeActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Arguments hold either a profile or a ticket mapping. Only one is read, and the
            // profile is checked first.
            if(getArguments() == null){
                mUserToReport = null;
            } else if(getArguments().getParcelable(USER_TO_REPORT_PROFILE) != null){
                mUserToReportProfile = getArguments().getParcelable(USER_TO_REPORT_PROFILE);
                mUserToReport = mUserToReportProfile.getUsername();
            } else if(getArguments().getSerializable(SUPPORT_TICKET_MAPPING) != null){
                mSupportTicketMapping = (HashMap<String, String>) getArguments().getSerializable(SUPPORT_TICKET_MAPPING);
                // For a mapping, the reported player id stands in for the username.
                mUserToReport = mSupportTicketMapping.get(REPORTED_PLAYER_ID);
            } else{
                mUserToReport = null;
            }
    }


    /**
     * Inflate the views and call setup the on click and item select listeners. If there is a
     * savedInstanceState, correctly repopulate the text in the edit texts
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        byIdWithClick(view, R.id.contact_us_submit, mSendListener);

        mSpinner = byId(view, R.id.contact_us_category);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);

        mMatchId = byId(view, R.id.contact_us_match_id);
        mMessage = byId(view, R.id.contact_us_content_text);

        // The saved message comes back as a hint, not as text. Restored subjects skip the network
        // request; without them (none had loaded) the subjects are fetched again.
        if (savedInstanceState != null) {
            mMatchId.setText(savedInstanceState.getString(SUPPORT_MATCH_ID));
            mMessage.setHint(savedInstanceState.getString(SUPPORT_MESSAGE));
            mTicketSubjects = savedInstanceState.getStringArray(TICKET_SUBJECTS);
        }
        if (savedInstanceState != null && mTicketSubjects != null) {
            setSpinnerAdapter();
        } else {
            showProgressModal();
            mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
        }
        setListenerToRootView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the adjust-pan mode set for this screen once its view is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * If the {@link EditText#getText()} of {@link #mMessage} is not empty, add it and
     * {@link #mMatchId} to the bundle
     *
     * @param outState The bundle to save instance state to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Subjects are always saved so that a restore can rebuild the spinner without refetching.
        outState.putStringArray(TICKET_SUBJECTS, mTicketSubjects);
        String matchId = mMatchId.getText().toString();
        String message = mMessage.getText().toString();
        // The match id and message are saved only when the message is non-empty.
        if (!TextUtils.isEmpty(message)) {
            outState.putString(SUPPORT_MATCH_ID, matchId);
            outState.putString(SUPPORT_MESSAGE, message);
        }
        super.onSaveInstanceState(outState);
    }

    public void setListenerToRootView(View rootView) {
        // The baseline frame is taken while the view is created, before the keyboard is shown, and
        // each layout change is compared against it.
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> adjustForKeyboard(rootView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }
}
