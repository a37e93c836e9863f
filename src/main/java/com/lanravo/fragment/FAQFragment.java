/*
 * A help screen that lists FAQ subjects in a spinner and shows the chosen subject's entries as
 * HTML in a WebView. On creation it asks the API for support info, takes the help-categories URL
 * from it, downloads the subject list there, and fills two parallel arrays of titles and ids from
 * which the spinner is built. Choosing a subject downloads that URL plus "/" plus the id and
 * renders each entry through a format string. A progress modal is shown before each fetch and
 * hidden when it ends. The contact button appears only if a listener was set before the view was
 * created.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.RetrieveData;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.LanravoError;

public class FAQFragment extends BaseHomeFragment {
    /**
     * Parallel to mSubjectIDArray: index i of each describes the same subject, and both are
     * replaced together on each load.
     */
    private String[] mSubjectTitleArray;
    private String[] mSubjectIDArray;
    private Spinner mSpinner;
    private WebView mSubjectBody;
    private LanravoApi mLanravoAPI;
    /**
     * Base URL for subject details; set before the spinner gets an adapter, so it is known by the
     * time any selection fires.
     */
    private String mHelpURL;
    /**
     * Read only in onCreateView, so setting it after the view exists does not change the contact
     * button.
     */
    private HelpFragment.ContactLanraVoListener mContactLanraVoListener;
    /**
     * Matched by exact equality against the loaded titles; no match keeps the spinner's default
     * selection.
     */
    private String initialPageTitle;

    /**
     * On success the progress modal stays up until the second download's listener runs; on failure
     * it is hidden straight away.
     */
    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {
        return new LanravoCallback<SupportInfo>(getActivity(), false) {
            @Override
            public void success(SupportInfo body) {
                mHelpURL = body.getHelpCategoriesUrl();
                RetrieveData mTask = new RetrieveData();
                mTask.setListener(new RetrieveData.JsonGetterListener() {
                    @Override
                    public void onJsonStringRetrieved(String result) {
                        try {
                            // Expects an array of objects, each with "title" and "id". A missing
                            // key throws, which leaves the arrays partly filled and skips the
                            // adapter, but the modal is still hidden.
                            JSONArray subjectList = new JSONArray(result);
                            mSubjectTitleArray = new String[subjectList.length()];
                            mSubjectIDArray = new String[subjectList.length()];
                            for (int i = 0; i < subjectList.length(); i++) {
                                JSONObject subject = subjectList.getJSONObject(i);
                                mSubjectTitleArray[i] = subject.getString("title");
                                mSubjectIDArray[i] = subject.getString("id");
                            }
                            // The adapter needs an activity context, so it is only built while attached.
                            if (isAdded()) {
                                setSpinnerAdapter();
                            }
                        } catch (JSONException e) {
                            ContraUtils.log(this.getClass().getSimpleName(), "e", "Getting subject lists error");
                        }
                        hideProgressModal();
                    }
                });
                mTask.execute(body.getHelpCategoriesUrl());
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    private void setSpinnerAdapter() {
        // Once the spinner has a non-empty adapter, Android selects the first item and fires
        // onItemSelected, which loads that subject's detail.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),R.layout.ticket_subject_spinner_item, mSubjectTitleArray);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(aa);
        if (initialPageTitle != null) {
            // getPosition returns -1 when the title is absent, in which case the selection is left
            // alone.
            int index = aa.getPosition(initialPageTitle);
            if (index != -1) {
                mSpinner.setSelection(index);
            }
        }
    }

    private void setupSpinner() {
        showProgressModal();
        mLanravoAPI.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
    }

    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener =  new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // indexOf gives -1 when no subject is titled "Fairness", which never equals a real
            // position, so no event is tracked.
            if (position == Arrays.asList(mSubjectTitleArray).indexOf("Fairness")) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("HELP_CENTER_FAQS_FAIRNESS");
            }
            // Uses the id at the same index as the chosen title.
            setupSubjectDetail(mSubjectIDArray[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Receives a subject id, not a title, and appends it to the help URL.
     */
    private void setupSubjectDetail(String subjectName) {
        showProgressModal();
        RetrieveData mTask = new RetrieveData();
        mTask.setListener(new RetrieveData.JsonGetterListener() {
            @Override
            public void onJsonStringRetrieved(String result) {
                try {
                    StringBuilder body = new StringBuilder();
                    JSONArray jobj = new JSONArray(result);
                    for (int i = 0; i < jobj.length(); i++) {
                        JSONObject obj = (JSONObject) jobj.get(i);
                        // getString needs an attached fragment, so after detaching each entry is
                        // skipped and the WebView gets empty HTML.
                        if (isAdded()) {
                            body.append(String.format(getString(R.string.skz_faq_subject_format),
                                    obj.getString("title"),
                                    obj.getString("body")));
                        }
                    }
                    mSubjectBody.getSettings().setDefaultTextEncodingName("utf-8");
                    // With a null base URL, relative links in the entries have no page to resolve
                    // against.
                    mSubjectBody.loadDataWithBaseURL(null, body.toString(), "text/html", "utf-8", null);
                } catch (JSONException e) {
                    ContraUtils.log(this.getClass().getSimpleName(), "e", "Getting subject detail error");
                }
                hideProgressModal();
            }
        });
        mTask.execute(mHelpURL + "/" + subjectName);
    }

    /**
     * Nothing is shown unless attached. The listener is static on GeneralAlertDialog, so it is set
     * before showing and cleared in both click paths, dropping the hold this anonymous class keeps
     * on the fragment.
     */
    private void showDialog() {
        if (getContext() != null && isAdded()) {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                    R.string.skz_title_leave_app,
                    R.string.skz_view_page_in_browser,
                    R.string.skz_ok);
            GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.skz_home_page_url)));
                    startActivity(intent);
                    dialog.dismiss();
                    GeneralAlertDialog.setListener(null);
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {
                    dialog.dismiss();
                    GeneralAlertDialog.setListener(null);
                }
            });
            // These are static flags, so they are set again on every show in case another caller
            // changed them.
            GeneralAlertDialog.setShowOkButton(true);
            GeneralAlertDialog.setShowCancelButton(true);
            dialog.show(getFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The API client must be set before setupSpinner uses it at the end of this method.
        mLanravoAPI = LanravoApplicationDelegate.getApiClient().api();
        View view = inflater.inflate(R.layout.skz_new_faq_dialog, container, false);
        mSpinner = byId(view, R.id.skz_faq_spinner);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);
        mSubjectBody = byId(view, R.id.skz_faq_context_body);

        Button btn = byId(view, R.id.skz_contact_custom_service);
        if (mContactLanraVoListener != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called 1000 ms after the click, on the UI thread this
                    // Handler is bound to.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mContactLanraVoListener.onContactLanraVo();
                        }
                    }, 1000);
                }
            });
        } else {
            // Without a listener the whole contact row is hidden and the button made unclickable.
            btn.setClickable(false);
            ((LinearLayout) byId(view, R.id.contact_lanravo_layout)).setVisibility(View.GONE);
        }

        byId(view, R.id.skz_home_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // Runs last, after the spinner and WebView are bound, because the fetch callbacks write
        // into both.
        setupSpinner();

        return view;
    }

    /**
     * Set a listener that will handle the contact lanravo button click.
     *
     * @param contactLanraVoListener - listener object to be notified when the
     *                              contact lanravo button is pushed
     */
    public void setContactLanraVoListener(HelpFragment.ContactLanraVoListener contactLanraVoListener) {
        mContactLanraVoListener = contactLanraVoListener;
    }

    /**
     * Sets the subject title that is selected once the subject list has loaded.
     *
     * @param title - the subject title to select
     */
    public void setInitialPageTitle(String title) {
        initialPageTitle = title;
    }
}
