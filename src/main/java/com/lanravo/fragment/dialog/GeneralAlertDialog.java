package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;
import java.util.HashMap;

import retrofit.RetrofitError;

/**
 * Gets passed errors sent by responses from the routes that should be displayed to the user
 *
 */
public class GeneralAlertDialog extends DialogFragment {
	
	public static final String TAG = GeneralAlertDialog.class.getCanonicalName();

	private static final String ARG_MESSAGE 	= ".message";
	private static final String ARG_TITLE 		= ".title";
	private static final String ARG_BUTTON 		= ".button";
	private static final String ARG_MESSAGE_ID 	= ".messageID";
	private static final String ARG_TITLE_ID 	= ".titleID";
	private static final String ARG_BUTTON_ID 	= ".buttonID";
	
	/**
	 * This listener and the flags below are static, so they are shared by every instance. They are
	 * read when onCreateDialog runs, not when newInstance runs, so the last factory or setter call
	 * made before the dialog is built decides how it looks.
	 */
	private static NoticeDialogListener mListener;
	private static boolean allowCancel = true;
	private static boolean showOkButton = false;
	private static boolean showRetryButton = false;
	
	private boolean showCancelButton = true;
	private String mOkButtonText = null;

	private static boolean mShowExclamator;
	

	/**
	 * Get the error from the Retrofit Error
	 */
	public static com.lanravo.model.Error errorFromRetrofitError(RetrofitError retrofitError) {
		// Any failure here is logged and the method returns null instead of throwing. That covers
		// a missing response, a missing body, and JSON that cannot be parsed.
		try {
			// Read the error from the response body:
			com.lanravo.model.Error[] errors = Lanravo.GSON.fromJson(new InputStreamReader(retrofitError.getResponse().getBody().in()), com.lanravo.model.Error[].class);

			// Only the first error in the server's array is used. An empty array, or JSON that
			// parses to null, falls through to return null.
			if (errors != null && errors.length > 0) {
				return errors[0];
			}
		} catch (Exception e) {
			ContraUtils.log("GeneralAlertDialog", "e", "Error reading retrofitError");
		}

		return null;
	}

	/**
	 * Set Error Message from retrofitError: the server's error message if present,
	 * otherwise a connection error or a generic error with the error kind.
	 */
	public static GeneralAlertDialog newInstance(RetrofitError retrofitError) {
		// A null result means the server sent no readable error, so the message is chosen from the
		// Retrofit error kind below.
		com.lanravo.model.Error error = errorFromRetrofitError(retrofitError);
		if (error != null) {
			//hook in the AWS disconnect
			trackErrorWithAWS(retrofitError);
			return newInstance(error.message);
		} else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK
				|| retrofitError.getKind() == RetrofitError.Kind.UNEXPECTED) {
			// Network and unexpected failures carry no server error body, so a fixed connection
			// error message is shown instead.
			return newInstance(retrofitError, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
		}
		else {
			trackErrorWithAWS(retrofitError);
			// The title is the kind followed by " ERROR:"; for example, kind HTTP gives "HTTP
			// ERROR:". Passing null for the button means no button text argument is stored.
			return newInstance(retrofitError.getKind() + " ERROR:", retrofitError.getMessage(), null);
		}
	}

	/**
	 * Set Listener for retry dialogs
	 */
	public static void setListener(NoticeDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Will decide if you can cancel the error message
	 */
	public static void setShowCancelButton(boolean shouldAllowCancel) {
		GeneralAlertDialog.allowCancel = shouldAllowCancel;
	}

	/**
	 * Will decide if the error will display Ok button in the dialog
	 */
	public static void setShowOkButton(boolean shouldShow) {
		showOkButton = shouldShow;
	}

	/**
	 * Will decide if the error will display Retry button in the dialog
	 */
	public static void setShowRetryButton(boolean shouldShowRetry) {
		showRetryButton = shouldShowRetry;
	}
	/**
	 * Hook in AWS
     */
	private static void trackErrorWithAWS(RetrofitError error) {
		// The whole error is recorded as its toString() form under the single key "result".
		HashMap<String, String> eventMap = new HashMap<>();
		eventMap.put("result", error.toString());

		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SDK_DISPLAYED_ERROR", eventMap, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Get dialogCommon arguments
		Bundle args = getArguments();

		// Inflate and set the layout for the dialog
		View dialogCommon = inflater.inflate(R.layout.dialog_general_error_message, null);

		TextView title = ViewUtils.byId(dialogCommon, R.id.skz_error_title);
		TextView message = ViewUtils.byId(dialogCommon, R.id.skz_error_text);
		Button cancel = ViewUtils.byId(dialogCommon, R.id.skz_error_button_cancel);
		Button retry = ViewUtils.byId(dialogCommon, R.id.skz_error_button_retry);
		Button ok = ViewUtils.byId(dialogCommon, R.id.skz_error_button_ok);
		
		ImageView exclamatoryImage = ViewUtils.byId(dialogCommon, R.id.skz_error_exclamatory_image);

		// Either allowCancel or showCancelButton being false hides the cancel button.
		if (!allowCancel) {
			cancel.setVisibility(View.GONE);
		}

		// The OK button replaces retry here. showRetryButton is checked afterwards, so when both
		// flags are set, retry becomes visible again next to OK.
		if (showOkButton) {
			if (mOkButtonText != null) {
				ok.setText(mOkButtonText);
			}
			retry.setVisibility(View.GONE);
			ok.setVisibility(View.VISIBLE);
		}

		if (showRetryButton) {
			retry.setVisibility(View.VISIBLE);
		}

		// mShowExclamator is static, so this reflects whichever factory method last set it.
		if (mShowExclamator){
			Picasso.get().load(R.drawable.exclamatory_mark).fit().into(exclamatoryImage);
		}else {
			exclamatoryImage.setVisibility(View.GONE);
		}

		// See if there is a title for the dialog
		if (args.containsKey(ARG_TITLE)) {
			title.setText(args.getString(ARG_TITLE));
			// The title view gets the id R.id.Not_Enough_Z only when its text equals that exact
			// string resource.
			if(args.getString(ARG_TITLE).equals(getString(R.string.skz_shoutout_not_enough_z))) {
				title.setId(R.id.Not_Enough_Z);
			}
		} else if (args.containsKey(ARG_TITLE_ID)) {
			// A title string takes precedence over a title resource id. With neither present, the
			// title is hidden.
			title.setText(args.getInt(ARG_TITLE_ID));
		} else {
			title.setVisibility(View.GONE);
		}

		// See if there is a message for the dialog
		if (args.containsKey(ARG_MESSAGE)) {
			message.setText(args.getString(ARG_MESSAGE));
			// The root view gets the id R.id.password_error_modal only when the message equals
			// that exact string resource.
			if (getString(R.string.skz_passwords_do_not_match).equals(args.getString(ARG_MESSAGE))) {
				dialogCommon.setId(R.id.password_error_modal);
			}
		} else if (args.containsKey(ARG_MESSAGE_ID)) {
			// With neither message key present, the message view keeps whatever text the layout
			// gives it.
			message.setText(args.getInt(ARG_MESSAGE_ID));
		}

		// See if there is a button for the dialog
		if (args.containsKey(ARG_BUTTON)) {
			// A string button label only relabels the retry button and does not make it visible.
			// The resource id branch below does make it visible.
			retry.setText(args.getString(ARG_BUTTON));
		} else if (args.containsKey(ARG_BUTTON_ID)) {
			// Disables "allcaps" on the button.
			retry.setTransformationMethod(null);
			retry.setText(args.getInt(ARG_BUTTON_ID));
			retry.setVisibility(View.VISIBLE);
		}

		if (!showCancelButton) {
			cancel.setVisibility(View.GONE);
		}

		// Retry and OK both report a positive click to the listener this dialog was built with before
		// the dialog is dismissed.
		final NoticeDialogListener listener = mListener;
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDialogPositiveClick(GeneralAlertDialog.this);
				}
				if (getDialog() != null) {
					getDialog().dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDialogNegativeClick(GeneralAlertDialog.this);
				}
				if (getDialog() != null) {
					getDialog().dismiss();
				}
				// The static retry flag is cleared so that the next dialog does not inherit a
				// retry button from this one.
				setShowRetryButton(false);
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDialogPositiveClick(GeneralAlertDialog.this);
				}
				if (getDialog() != null) {
					getDialog().dismiss();
				}
				setShowRetryButton(false);
			}
		});

		builder.setView(dialogCommon);
		// Create the AlertDialog object and return it
		// Dialog will not cancel when touched around it
		Dialog dialog = builder.create();
		// Touching outside the dialog does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);

		// The static retry flag and listener have already been read above, so clearing them here
		// limits them to this dialog only.
		setShowRetryButton(false);
		setListener(null);

		return dialog;
	}

	public void setOkButtonText(String okButtonText) {
		mOkButtonText = okButtonText;
	}

	/**
	 * Shows this dialog, dismissing any dialog already shown under the same tag,
	 * and logs instead of throwing {@link IllegalStateException} when it cannot be shown.
	 */
	public void show(FragmentManager manager) {
		// Adding a fragment to a missing or destroyed FragmentManager would fail, so the dialog is
		// skipped, its listener is dropped and a warning is logged.
		if (manager == null || manager.isDestroyed()) {
			setListener(null);
			ContraUtils.log(GeneralAlertDialog.class.getSimpleName(), "w", "FragmentManager == null, cannot show GeneralAlertDialog!");
			return;
		}

		// Any dialog already shown under TAG is dismissed first, so at most one of these dialogs
		// is added under that tag at a time.
		Fragment dialog = manager.findFragmentByTag(GeneralAlertDialog.TAG);
		if (null != dialog && dialog instanceof DialogFragment) {
			((DialogFragment) dialog).dismiss();
		}

		try {
			// commitAllowingStateLoss lets the dialog be shown after the host has saved its state
			// without throwing. The trade-off is that the dialog can be lost if that state is
			// restored.
			manager.beginTransaction().add(this, GeneralAlertDialog.TAG).commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			ContraUtils.log(GeneralAlertDialog.class.getSimpleName(), "w", e, "FragmentManager == null, cannot show GeneralAlertDialog!");
		}
	}

	public static GeneralAlertDialog newInstance(RetrofitError error, GeneralAlertDialogType type) {
		//hook in AWS
		trackErrorWithAWS(error);
		//End AWS tracking
		int eMessage = 0;
		// A null type leaves the message id at 0 and leaves the static cancel and OK flags
		// unchanged.
		if (type != null) {
			eMessage = type.getErrorMessage();
			allowCancel = type.isShowCancel();
			showOkButton = type.isShowOk();
		}
		// This delegates to newInstance(int), which also sets the exclamation image to show.
		return newInstance(eMessage);
	}

	public static GeneralAlertDialog newInstance(RetrofitError retrofitError, GeneralAlertDialogType type, NoticeDialogListener noticeDialogListener) {
		// The listener is stored statically before delegating; the next dialog built takes it.
		mListener = noticeDialogListener;
		return newInstance(retrofitError, type);
	}

	/**
	 * generateErrorMessage using RetrofitError, title, message, and button
	 * 
	 * @param titleID
	 *            title id, such as R.string.example (if 0, won't create title)
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param buttonID
	 *            button id, such as R.string.example (if 0, won't create button)
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, int titleID, int messageID, int buttonID) {
		trackErrorWithAWS(error);
		return newInstance(titleID, messageID, buttonID);
	}

	/**
	 * generateErrorMessage using title, message, and button
	 * 
	 * @param titleID
	 *            title id, such as R.string.example (if 0, won't create title)
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param buttonID
	 *            button id, such as R.string.example (if 0, won't create button)
	 */
	public static GeneralAlertDialog newInstance(int titleID, int messageID, int buttonID) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);

		// Put arguments into bundle
		if (titleID > 0) {
			args.putInt(ARG_TITLE_ID, titleID);
		}
		// The message id is always stored, even when it is 0.
		args.putInt(ARG_MESSAGE_ID, messageID);
		if (buttonID > 0) {
			args.putInt(ARG_BUTTON_ID, buttonID);
		}
		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError, title, message, and button
	 * 
	 * @param title
	 *            title to display (if null, won't create title)
	 * @param message
	 *            message to display
	 * @param button
	 *            button to display (if null, won't create button)
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, String title, String message, String button) {
		trackErrorWithAWS(error);
		return newInstance( title,  message,  button) ;
	}

	/**
	 * generateErrorMessage using title, message, and button
	 * 
	 * @param title
	 *            title to display (if null, won't create title)
	 * @param message
	 *            message to display
	 * @param button
	 *            button to display (if null, won't create button)
	 */
	public static GeneralAlertDialog newInstance(String title, String message, String button) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);

		// Put arguments into bundle
		if (title != null) {
			// A null title or button is left out of the bundle, but the message is stored even
			// when it is null.
			args.putString(ARG_TITLE, title);
		}
		args.putString(ARG_MESSAGE, message);
		if (button != null) {
			args.putString(ARG_BUTTON, button);
		}
		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError and message
	 * 
	 * @param messageID
	 *            message id, such as R.string.example
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, int messageID) {
		trackErrorWithAWS(error);

		return newInstance(messageID);
	}

	/**
	 * generateErrorMessage using message
	 * 
	 * @param messageID
	 *            message id, such as R.string.example
	 */
	public static GeneralAlertDialog newInstance(int messageID) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);

		// Put arguments into bundle
		args.putInt(ARG_MESSAGE_ID, messageID);
		// This setting stays in effect for every later dialog until another factory method changes
		// it.
		mShowExclamator = true;
		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError, message, allow cancel, and show OK button.
	 *
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, int messageID, boolean shouldAllowCancel, boolean shouldShowOkButton) {
		trackErrorWithAWS(error);
		return newInstance(messageID, shouldAllowCancel, shouldShowOkButton);
	}

	/**
	 * generateErrorMessage using message, allow cancel, and show OK button.
	 * 
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 */
	public static GeneralAlertDialog newInstance(int messageID, boolean shouldAllowCancel, boolean shouldShowOkButton) {
		return newInstance(messageID, shouldAllowCancel, shouldShowOkButton, true);
	}

	/**
	 * generateErrorMessage using RetrofitError, message, allow cancel, show OK button and show exclamation image.
	 *
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 * @param shouldShowExclamator
	 *            set whether the exclamation image will be displayed
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, int messageID, boolean shouldAllowCancel, boolean shouldShowOkButton, boolean shouldShowExclamator) {
		trackErrorWithAWS(error);
		return newInstance(messageID, shouldAllowCancel, shouldShowOkButton, shouldShowExclamator);
	}

	/**
	 * generateErrorMessage using message, allow cancel, show OK button and show exclamation image.
	 *
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 * @param shouldShowExclamator
	 *            set whether the exclamation image will be displayed
	 */
	public static GeneralAlertDialog newInstance(int messageID, boolean shouldAllowCancel, boolean shouldShowOkButton, boolean shouldShowExclamator) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		// The static flags are written immediately, so they affect any instance whose dialog has
		// not been built yet.
		allowCancel = shouldAllowCancel;
		showOkButton = shouldShowOkButton;

		// Put arguments into bundle
		args.putInt(ARG_MESSAGE_ID, messageID);
		mShowExclamator = shouldShowExclamator;

		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError, message, allow cancel, and show OK button.
	 * 
	 * @param message
	 *            message to display
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, String message, boolean shouldAllowCancel, boolean shouldShowOkButton) {
		trackErrorWithAWS(error);

		return newInstance( message,  shouldAllowCancel,  shouldShowOkButton) ;
	}

	/**
	 * generateErrorMessage using message, allow cancel, and show OK button.
	 * 
	 * @param message
	 *            message to display
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowOkButton
	 *            set whether OK button will be displayed
	 */
	public static GeneralAlertDialog newInstance(String message, boolean shouldAllowCancel, boolean shouldShowOkButton) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		allowCancel = shouldAllowCancel;
		showOkButton = shouldShowOkButton;

		// Put arguments into bundle
		args.putString(ARG_MESSAGE, message);
		mShowExclamator = true;
		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError, message, allow cancel, and show Retry button.
	 * 
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowRetryButton
	 *            set whether Retry button will be displayed
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, int messageID, boolean shouldAllowCancel, boolean shouldShowRetryButton, NoticeDialogListener noticeDialogListener) {
		trackErrorWithAWS(error);

		return newInstance(messageID, shouldAllowCancel, shouldShowRetryButton, noticeDialogListener) ;
	}

	/**
	 * generateErrorMessage using message, allow cancel, and show Retry button.
	 * Additionally will perform an action via the listener on Retry button press.
	 *
	 * @param messageID
	 *            message id, such as R.string.example
	 * @param shouldAllowCancel
	 *            set whether cancel button will be displayed
	 * @param shouldShowRetryButton
	 *            set whether Retry button will be displayed
	 */
	public static GeneralAlertDialog newInstance(int messageID, boolean shouldAllowCancel, boolean shouldShowRetryButton, NoticeDialogListener noticeDialogListener) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		// shouldAllowCancel controls the cancel button, while shouldShowRetryButton controls retry.
		allowCancel = shouldAllowCancel;
		// mShowExclamator is not set here, so whatever value the previous factory call left is
		// kept.
		setShowRetryButton(shouldShowRetryButton);
		setListener(noticeDialogListener);

		// Put arguments into bundle
		args.putInt(ARG_MESSAGE_ID, messageID);
		return frag;
	}

	/**
	 * generateErrorMessage using RetrofitError and message
	 * 
	 * @param message
	 *            message to display
	 */
	public static GeneralAlertDialog newInstance(RetrofitError error, String message) {
		// This overload logs before tracking; the other overloads only track.
		ContraUtils.log("***", "e", "error dialog on android triggered");
		trackErrorWithAWS(error);

		return newInstance( message) ;
	}

	/**
	 * generateErrorMessage using message
	 * 
	 * @param message
	 *            message to display
	 */
	public static GeneralAlertDialog newInstance(String message) {
		GeneralAlertDialog frag = new GeneralAlertDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);

		// Put arguments into bundle
		args.putString(ARG_MESSAGE, message);
		mShowExclamator = true;
		return frag;
	}

	/**
	 * This listener is how DialogFragments talk to objects who spawn them
	 */
	public interface NoticeDialogListener {
		/**
		 * Called when the user clicks the positive button. This will handle
		 * retry. Must be passed into the instance of the fragment
		 */
		public void onDialogPositiveClick(DialogFragment dialog);

		/**
		 * Called when the user clicks the negative button - Cancel.
		 */
		public void onDialogNegativeClick(DialogFragment dialog);
	}
}
