/*
 * Lists the signed-in user's support tickets. onCreateView reads the stored user, builds a
 * confirmation dialog that the link view opens and that offers to show a web page in the browser,
 * then shows a progress modal and requests the user's tickets. On success the tickets are wrapped
 * in a SupportMessageAdapter on a vertical list; on either outcome the modal is dismissed.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.util.ContraUtils;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportMessagesFragment extends BaseHomeFragment {
    RecyclerView mList;
    UserApi mUserApi;
    /**
     * Read from stored preferences each time the view is created; its id keys the ticket request.
     */
    User mUser;

    ProgressModalDialog progressModalDialog;


    private static final String TAG_CHECK_CODE = "CHECK_CODE";



    public static SupportMessagesFragment newInstance() {
        return new SupportMessagesFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_support_messages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.skz_fragment_support_messages, container, false);
        LanravoUserPreferences mPref = new LanravoUserPreferences(getActivity().getApplicationContext());
        mUser = mPref.getUser();
        // The dialog is built once per view and reused on every tap of the link; "Yes" opens the
        // page and dismisses, "No" only dismisses.
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An ACTION_VIEW intent for a web URI lets the system pick the app
                                // that shows the page.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.games.example/"));
                                startActivity(browserIntent);
                                dialogInterface.dismiss();
                            }
                        })
                        .setMessage("Would you like to view this page in your browser?")
                        .create();

        byIdWithClick(view, R.id.skz_lanravo_link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });

        mList = (RecyclerView) byId(view,R.id.skz_messages_holder);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mList.setLayoutManager(llm);

        mUserApi = LanravoApplicationDelegate.getApiClient().user();

        // Kept in a field so both callback paths below can dismiss it.
        progressModalDialog = ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);


        // On failure the error is logged and the list is left without an adapter.
        mUserApi.getSupportTickets(mUser.getId(), new Callback<SupportTicket[]>() {
            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Messages");
                progressModalDialog.dismiss();
            }

            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // An empty array gives an empty list adapter rather than an error.
                SupportMessageAdapter adapter = new SupportMessageAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }
        });
        return view;
    }
}
