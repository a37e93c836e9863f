/*
 * Shows one support ticket with its comment thread and lets the user reply to it. The ticket comes
 * from the field set by newInstance or, when that is null, from the JSON copy in the arguments.
 * onCreateView fills the header, shows a progress modal, loads the ticket's comments, takes From
 * and To from the first one, lowers the unread count and attaches the list adapter. The reply
 * button works in two steps: the first tap opens the reply field and keyboard, and later taps post
 * the comment, whose success dialog pops the back stack on OK.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.support.SupportMessageDetailsAdapter;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class SupportMessageDetailsFragment extends BaseHomeFragment {

    SupportTicket supportTicket;
    FontTextView mDate;
    FontTextView mSubject;
    FontTextView mFrom;
    FontTextView mTo;
    FontTextView mTicketID;
    EditText mReplyContent;
    RecyclerView mList;
    UserApi mUserApi;
    ProgressModalDialog progressModalDialog;
    private static final String TAG_CHECK_CODE = "CHECK_CODE";
    private static final String ARG_TICKET = "ticket";
    boolean mIsComposing;
    FontButton mSubmitButton;

    /**
     * A new callback is made for each submission, capturing the fragment manager at that moment;
     * failure only hides the progress modal, leaving the typed reply in place.
     */
    private Callback<SupportTicket> getAddSupportTicketCommentCallback() {
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<SupportTicket>(getActivity(), false) {
            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }

            @Override
            public void success(SupportTicket result) {
                hideProgressModal();
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        fragmentManager.popBackStack();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                };

                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_success_title, R.string.skz_contact_us_success_message, R.string.skz_sign_in_okay);
                // Both settings go through static methods of GeneralAlertDialog rather than the
                // dialog instance, and they are made before show.
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setListener(listener);
                dialog.show(fragmentManager);
            }
        };
    }

    /**
     * mIsComposing only ever goes from false to true in this class, so the first tap reveals the
     * reply field and every tap after it submits.
     */
    private View.OnClickListener mReplyEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mIsComposing) {
                mIsComposing = true;
                mReplyContent.setVisibility(View.VISIBLE);
                mSubmitButton.setText(getResources().getText(R.string.skz_contact_us_submit));
                mReplyContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mReplyContent, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // The comment is posted under the stored user's id, with the ticket id read back
                // from the displayed ticket id text and the reply text as typed.
                LanravoApplicationDelegate.getApiClient().user().addSupportTicketComment(
                        LanravoUserPreferences.instance(getActivity()).getUser().getId(),
                        mTicketID.getText().toString(),
                        new SupportTicketComment(mReplyContent.getText().toString()),
                        getAddSupportTicketCommentCallback());
                showProgressModal();
            }
        }
    };


    public static SupportMessageDetailsFragment newInstance(SupportTicket supportTicket) {
        SupportMessageDetailsFragment result = new SupportMessageDetailsFragment();
        // The ticket also goes in the arguments, so a fragment the system recreates reads it back.
        result.supportTicket = supportTicket;
        Bundle args = new Bundle();
        // The ticket is serialized with Lanravo.GSON; onCreateView parses it back with the same
        // instance.
        args.putString(ARG_TICKET, Lanravo.GSON.toJson(supportTicket));
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.skz_fragment_support_message_details, container, false);
        LanravoUserPreferences mPref = new LanravoUserPreferences(getActivity().getApplicationContext());
        // After the system recreates the fragment the field is null, so the ticket is rebuilt from
        // the JSON argument.
        if (supportTicket == null) {
            supportTicket = Lanravo.GSON.fromJson(getArguments().getString(ARG_TICKET), SupportTicket.class);
        }


        mDate = (FontTextView) byId(view,R.id.skz_message_details_date);
        mSubject = (FontTextView) byId(view,R.id.skz_message_details_subject);
        mFrom = (FontTextView) byId(view,R.id.skz_message_details_from);
        mTo = (FontTextView) byId(view,R.id.skz_message_details_to);
        mTicketID = (FontTextView) byId(view,R.id.skz_message_details_ticket_id);
        mReplyContent = (EditText) byId(view,R.id.skz_reply_content);


        mDate.setText(SupportMessageAdapter.formatDate(supportTicket.getCreated_at()));
        mSubject.setText(supportTicket.getSubject());
        // From and To start blank and are filled only once the comments arrive.
        mFrom.setText("");
        mTo.setText("");
        // This text is also the ticket id the reply listener sends, so it must hold the raw id.
        mTicketID.setText(supportTicket.getId());
        mReplyContent.setTextColor(Color.BLACK);

        mSubmitButton = (FontButton) byId(view, R.id.support_message_reply_button);
        mList = (RecyclerView) byId(view, R.id.skz_support_messages_list);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mList.setLayoutManager(llm);

        mUserApi = LanravoApplicationDelegate.getApiClient().user();

        // The modal is kept in a local final variable so the comments callback can dismiss it.
        final ProgressModalDialog progressModalDialog = ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);

        ViewUtils.byIdWithClick(view, R.id.support_message_reply_button, mReplyEmailListener);

        mUserApi.getSupportTicketComments(mPref.getUser().getId(), supportTicket.getId(), new Callback<SupportTicket[]>() {
            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Message Comments");
                progressModalDialog.dismiss();
            }

            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // From and To come from the first comment only; an empty result leaves them blank.
                if(supportTickets.length > 0){
                    mFrom.setText(supportTickets[0].getFrom());
                    mTo.setText(supportTickets[0].getTo());
                }

                //Decrement unread messages count since the user viewed a message
                float unreadCount = LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages();
                // Each successful load lowers the stored unread count by one, for example from 3
                // to 2.
                LanravoUserPreferences.instance(getContext()).setUnreadSupportMessages(unreadCount - 1);

                // The adapter wraps the returned array as a list, in the order the server sent it.
                SupportMessageDetailsAdapter adapter = new SupportMessageDetailsAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }
        });
        return view;
    }
}
