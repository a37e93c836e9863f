package com.lanravo.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ResizeCompressTransformation;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontEditText;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Handles FTUE intro to the app. Allows the user to choose an avatar from the
 * user's photo library.
 *
 */
public class PickAvatarFragment extends OverlayDialogFragment
{
	private static final String TAG = "PICK_AVATAR_FRAGMENT";

	private static final String ARG_BG_ID     = ".backgroundID";
	private static final String ARG_FULLSCREEN = ".fullscreen";
	private static final String ARG_LAYOUT_ID  = ".layoutID";

	private static final int AVATAR_HEIGHT = 650;
	private PickAvatarListener mListener;
	private Bitmap mBitmap;
	private boolean mStartGameOnFinish = false;
	private FontEditText mUsername;
	private ImageView mAvatar;
	private static final int SELECT_PICTURE = 1;
	private AccountAuthController mAuthController;
	private int mOrientation;
	private LanravoUserPreferences mPrefs;
	private User mUser;
	private UserApi mUserApi;
	private LanravoApi lanravoApi;
	private String requestTransactionId = UUID.randomUUID().toString();
	private Tournament minCostTournament;
	private View mFooter;
	private LanravoPreferences lanravoPrefs;

	/**
	 * Hides the footer while the username field has focus and shows it otherwise.
	 *
	 * @param hasFocus
	 *            Whether the username field has focus
	 */
	private void setFooterVisible(View view, boolean hasFocus)
	{
		mFooter = view.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
		
		if (hasFocus)
		{
			if (mFooter != null)
			{
				mFooter.setVisibility(View.GONE);
			}
		}
		else
		{
			if (mFooter != null)
			{
				mFooter.setVisibility(View.VISIBLE);
			}
		}
	}

	private void assignLanravoUserFields(final Context context)
	{
		lanravoPrefs = LanravoPreferences.instance(context);
		mPrefs = LanravoUserPreferences.instance(context);
		mUser = mPrefs.getUser();
		mUserApi = LanravoApplicationDelegate.getApiClient().user();
		lanravoApi = LanravoApplicationDelegate.getApiClient().api();

		if (getTargetFragment() instanceof PickAvatarListener)
		{
			mListener = (PickAvatarListener) getTargetFragment();
		}
	}

	/**
	 * Button listener for next.
	 * <p>
	 * Creates and uploads an avatar if chosen.
	 * <p>
	 * Completes flow if no avatar chosen.
	 *
	 * @param v
	 *            Unused view
	 */
	private void onNextClicked(View v)
	{
		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_EDIT_INFO_SUBMIT");
		//Update user information. Accounts for changed username and avatar.
		if (mBitmap != null)
		{
			uploadAvatar();
		}
		else if (hasUpdatedUsername())
		{
			// Outside the accepted lengths a dialog is shown and no request is sent.
			int lengthError = getUsernameLengthError();
			if(lengthError != 0){
				GeneralAlertDialog.newInstance(lengthError, false, true).show(getFragmentManager());
			}else {
				updateUsername();
			}
		}
		else if("YES".equalsIgnoreCase(lanravoPrefs.getSkipFTUE())){
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			getActivity().finish();
			getActivity().startActivity(intent);
		}
		else if(mStartGameOnFinish)
		{
			beginFTUEMatch();
		}
		else
		{
			completeFlow();
		}
	}

	/**
	 * Retrieves practice tournament from server and begins FTUE flow
	 * by continuing onto the HomeActivity
	 */
	private void beginFTUEMatch()
	{
		ProgressModalDialog.show(getFragmentManager());
		lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
	}

	/**
	 * Hides the footer to handle editing the username.
	 *
	 * @param v
	 *            Clicked view, used to find the footer
	 */
	private void onUsernameClicked(View v)
	{
		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_CHANGE_USERNAME");
		mFooter = v.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
		if (mFooter != null)
		{
			mFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when the FTUE flow is complete by passing along the user information to the listener.
	 */
	private void completeFlow()
	{
		// Only the fullscreen overlay dismisses itself; when embedded, the listener decides what
		// happens next.
		if (isFullscreen())
		{
			dismiss();
		}
		if (mListener != null)
		{
			mListener.onPickComplete(mUser);
		}

		LanravoModule.pushPlayerProfileOTA();
	}

	/**
	 * Determine which direction to rotate the image during scaling based on
	 * EXIF information. Allows for capturing a vertical image and displaying it
	 * as horizontal image.
	 */
	private void determineOrientation(Uri selectedImageUri)
	{
		try
		{
			final ContentResolver resolver = getContext().getContentResolver();
			InputStream inputStream = resolver.openInputStream(selectedImageUri);

			if (inputStream != null)
			{
				// The stream is closed as soon as ExifInterface has read it; only the orientation
				// tag is used. If reading fails, mOrientation keeps its previous value, which is 0
				// on first use and matches none of the rotate cases.
				ExifInterface exif = new ExifInterface(inputStream);
				inputStream.close();
				mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}
		}
		catch (IOException e)
		{
			ContraUtils.log(PickAvatarFragment.class.getSimpleName(), "e", e, "Failed to get photo orientation!");
			GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
		}
	}

	/**
	 * Accepted lengths are 2 to 26 characters inclusive. Returns the message for a username
	 * outside that range, or 0 when its length is accepted.
	 */
	private int getUsernameLengthError()
	{
		int length = mUsername.getText().toString().length();
		if(length > UpdateUsernameDialog.MAX_USERNAME_LENGTH){
			return R.string.skz_username_length_exceed_limit;
		}else if(length < UpdateUsernameDialog.MIN_USERNAME_LENGTH){
			return R.string.skz_username_length_too_short;
		}
		return 0;
	}

	/**
	 * Callback for uploading the user avatar. If successful it completes the flow. If failed
	 * it displays a failed dialog.
	 */
	private Callback<User> getAvatarCallback()
	{
		return new LanravoCallback<User>(getActivity()) {
			@Override
			public void success(User user)
			{
				// After the avatar upload, a pending username change goes next, so the name patch
				// and then the match or completion follow in sequence.
				if(hasUpdatedUsername()){
					int lengthError = getUsernameLengthError();
					if(lengthError != 0){
						ProgressModalDialog.dismiss(getFragmentManager());
						GeneralAlertDialog.newInstance(lengthError, false, true).show(getFragmentManager());
					}else {
						updateUsername();
					}
				}
				else if(mStartGameOnFinish)
				{
					beginFTUEMatch();
				}
				else {
					// The refresh and completeFlow run side by side; completeFlow does not wait
					// for the refreshed user, so the listener gets the current mUser.
					mUserApi.getUser(mUser.getId(), getUserCallback());
					completeFlow();
					LanravoModule.updateUser();
				}
			}

			@Override
			public void failure(LanravoError lanravoError)
			{
				ProgressModalDialog.dismiss(getFragmentManager());
				GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
			}
		};
	}

	/**
	 * Callback for fetching the practice tournament
	 */
	private Callback<TournamentCategory[]> getTournamentCategoryCallback()
	{
		final FragmentActivity activity = getActivity();
		final FragmentManager fm = getFragmentManager();
		return new Callback<TournamentCategory[]>()
		{
			@Override
			public void failure(RetrofitError e)
			{
				ProgressModalDialog.dismiss(fm);
				GeneralAlertDialog.NoticeDialogListener noticeDialogListener = new GeneralAlertDialog.NoticeDialogListener()
				{
					@Override
					public void onDialogNegativeClick(DialogFragment dialog)
					{
						completeFlow();
					}

					@Override
					public void onDialogPositiveClick(DialogFragment dialog)
					{
						// Retry the retrieval of the practice tournament
						LanravoApplicationDelegate.getApiClient().api().getTournamentCategories(getTournamentCategoryCallback());
					}
				};

				String message = e.getMessage();
				ContraUtils.log(getClass().getSimpleName(), "e",
						e.getMessage() + " " + message);
				GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(e, message);
				GeneralAlertDialog.setListener(noticeDialogListener);
				dialog.show(activity.getSupportFragmentManager());
			}


			@Override
			public void success(TournamentCategory[] tournamentCategories, Response response)
			{
				for (TournamentCategory category : tournamentCategories)
				{
					// find minimum Z fee practice tournament
					if (category.getType().equalsIgnoreCase("Z"))
					{
						// The minimum is reset per "Z" category, but minCostTournament is never
						// cleared, so with several Z categories the last category's cheapest
						// tournament wins, and a value from an earlier call can survive a call
						// that finds none.
						int zFee = Integer.MAX_VALUE;
						for (Tournament tournament : category.getTournaments())
						{
							if (tournament.getZFee() < zFee)
							{
								zFee = tournament.getZFee();
								minCostTournament = tournament;
							}
						}
					}
				}
				// Either branch dismisses the progress dialog shown by beginFTUEMatch: joinMatch
				// dismisses it itself, and the fallback does so here.
				if (minCostTournament != null)
				{
					joinMatch();
				}
				else
				{
					ProgressModalDialog.dismiss(fm);
					ContraUtils.log(getClass().getSimpleName(), "e",
							"Can't get Practice tournament!!!");
					completeFlow();
				}
			}
		};
	}

	/**
	 * Callback for updating user information after a change to the username.
	 */
	private Callback<User> getUpdateUserCallback()
	{
		final FragmentActivity activity = getActivity();
		final FragmentManager fm = getFragmentManager();
		// The old name is captured before the request, so the auth controller can re-key stored
		// credentials from old to new name after success.
		final String oldUsername = mUser.getUsername();
		return new Callback<User>()
		{
			@Override
			public void success(User user, Response response)
			{
				mAuthController.updateUserName(oldUsername, user.getUsername());
				mUser = user;
				mPrefs.updateUser(mUser);
				// When a match follows, beginFTUEMatch keeps the progress dialog up until the
				// tournament lookup ends, so it is not dismissed here.
				if(mStartGameOnFinish)
				{
					beginFTUEMatch();
				}
				else
				{
					LanravoModule.disconnectChat();
					ProgressModalDialog.dismiss(fm);
					LanravoModule.updateUser();
					completeFlow();
				}
			}

			@Override
			public void failure(RetrofitError error)
			{
				GeneralAlertDialog exceptionDialog = GeneralAlertDialog.newInstance(getString(R.string.skz_username_already_exists));
				GeneralAlertDialog.setShowCancelButton(false);
				GeneralAlertDialog.setShowOkButton(true);
				exceptionDialog.show(activity.getSupportFragmentManager());
				ProgressModalDialog.dismiss(fm);
			}
		};
	}

	private Callback<User> getUserCallback()
	{
		return new Callback<User>()
		{
			@Override
			public void failure(RetrofitError error)
			{
				GeneralAlertDialog.newInstance(R.string.skz_error_updating_user_information, false, true).show(getFragmentManager());
				ContraUtils.log(getClass().getSimpleName(), "e", "Failed to update user information after changing avatar");
				ProgressModalDialog.dismiss(getFragmentManager());
			}

			@Override
			public void success(User user, Response response)
			{
				mUser = user;
				mPrefs.updateUser(user);
				ProgressModalDialog.dismiss(getFragmentManager());
			}
		};
	}

	/**
	 * Checks to see if there has been a change to the username from the information
	 * in the user model.
	 */
	private boolean hasUpdatedUsername()
	{
		// Any difference, including whitespace or case, counts as a change.
		return !mUser.getUsername().equals(mUsername.getText().toString());
	}

	/**
	 * Joins a match and transitions to the home activity screen.
	 */
	private void joinMatch()
	{
		if (getActivity() == null)
		{
			return;
		}
		ProgressModalDialog.dismiss(getFragmentManager());
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		intent.putExtra("BEGIN_FTUE_MATCH", true);
		// The tournament travels as JSON, so HomeActivity must parse it with the same Gson model.
		intent.putExtra("FTUE_TOURNAMENT", Lanravo.GSON.toJson(minCostTournament));
		startActivity(intent);
		// Only the welcome screen is finished; other hosts stay on the back stack beneath
		// HomeActivity.
		if (getActivity() instanceof WelcomeActivity)
		{
			getActivity().finish();
		}
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Creates new pick avatar fragment and bundles it with information needed
	 * to build the fragment.
	 */
	public static PickAvatarFragment newInstance(int layoutId, int backgroundId, boolean overlay)
	{
		PickAvatarFragment f = new PickAvatarFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT_ID, layoutId);
		args.putInt(ARG_BG_ID, backgroundId);
		args.putBoolean(ARG_FULLSCREEN, overlay);
		f.setArguments(args);
		return f;
	}

	/**
	 * Rotate the image based on the EXIF angle information
	 */
	private Bitmap rotate(Bitmap bitmap)
	{
		Bitmap rotatedBitmap = bitmap;

		// ORIENTATION_NORMAL and the flip or transpose orientations fall through unchanged,
		// returning the original bitmap.
		switch(mOrientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				ContraUtils.log(TAG, "d", "EXIF: rotating 90");
				rotatedBitmap = rotateImage(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				ContraUtils.log(TAG, "d", "EXIF: rotating 180");
				rotatedBitmap = rotateImage(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				ContraUtils.log(TAG, "d", "EXIF: rotating 270");
				rotatedBitmap = rotateImage(bitmap, 270);
				break;
		}

		return rotatedBitmap;
	}

	/**
	 * Helper method for rotating an image by the given angle.
	 */
	private Bitmap rotateImage(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The filter flag smooths the resampled pixels; a 90 or 270 rotation swaps width and
		// height, e.g. 800x600 becomes 600x800.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Loop through and register listeners on the view for clicks.
	 */
	private void setOnClickListeners(View v)
	{
		byIdWithClick(v, R.id.skz_avatar_choose, view -> onSelectFromLibrary(view));
		byIdWithClick(v, R.id.skz_btn_next, view -> onNextClicked(view));
	}

	/**
	 * Listens to a click and focus change for the username. Profile information
	 * is not editable if user cannot change their username.
	 */
	private void setUsernameKeyboardListeners()
	{
		// Watch for button clicks.
		mUsername.setOnClickListener(v -> onUsernameClicked(v));

		mUsername.setOnFocusChangeListener((v, hasFocus) -> setFooterVisible(v,hasFocus));

		mUsername.setKeyImeChangeListener((keyCode, e) -> onKeyImeChange(keyCode, e));

		mUsername.setOnEditorActionListener((v, actionId, e) -> onEditorAction(v, actionId, e));

		// Users who cannot rename get a read-only field with its edit icon removed.
		if (!mUser.getCanUpdateUsername())
		{
			mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mUsername.setEnabled(false);
		}
	}

	private void setupBackgroundView(View v)
	{
		ImageView background =byId(v,R.id.skz_pick_avatar_bg);
		if (!mStartGameOnFinish)
		{
			// The background is drawn only outside the match-start flow; there the backdrop stays
			// invisible.
			int backgroundResId = getArguments().getInt(ARG_BG_ID);
			Picasso.get().load(backgroundResId).fit().into(background);
		}
		else
		{
			ScrollView contentsContainer =byId(v,R.id.contents_container);
			contentsContainer.setBackground(null);
			contentsContainer.setVerticalScrollBarEnabled(false);
			// Swallowing every touch makes the scroll view unscrollable in the match-start layout.
			contentsContainer.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
			background.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setupPickAvatarTheme(View v)
	{
		FontTextView youCanChange = byId(v, R.id.you_can_always_change);
		FontTextView pickNameAvatar = byId(v, R.id.skz_pick_name_and_avatar);
		Button nextButton = byId(v, R.id.skz_btn_next);
		LinearLayout modalBackground = byId(v, R.id.skz_ftue_modal_bg);
		FrameLayout container = byId(v, R.id.container);
		
		container.setBackgroundColor(Color.TRANSPARENT);
		modalBackground.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());
		pickNameAvatar.setTextColor(ThemeStyleManager.getTextColorSecondary());
		mUsername.setTextColor(ThemeStyleManager.getTextColorSecondary());
		nextButton.setTextColor(ThemeStyleManager.getTextColorPrimary());
		mUsername.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
		nextButton.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
		youCanChange.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));
		pickNameAvatar.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));
		ImageView arrow = (ImageView) v.findViewById(R.id.arrow_ftue);
		arrow.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
	}

	/**
	 * Populates the view with information in the user model.
	 */
	private void setupViewContent(View v)
	{
		mAvatar = byId(v, R.id.skz_avatar);
		mUsername = byId(v, R.id.username_field);

		Picasso.get().load(mUser.getAvatarUrl()).into(mAvatar);
		mUsername.setText(mUser.getUsername());
	}

	/**
	 * Called when the username has been changed from its default set.
	 */
	private void updateUsername()
	{
		if (mUser.getCanUpdateUsername())
		{
			UserApi.UserPatch body = new UserApi.UserPatch();
			body.username = mUsername.getText().toString();
			mUserApi.updateUser(mUser.getId(), body, getUpdateUserCallback());
			ProgressModalDialog.show(getFragmentManager());
		}
		else
		{
			GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true).show(getFragmentManager());
		}
	}

	/**
	 * If the user has chosen a new avatar this method writes it to a file
	 * and then uploads it to the server.
	 */
	private void uploadAvatar()
	{
		try
		{
			TypedFile avatar = new TypedFile("image/jpeg",
					writeBitmapToFile(mBitmap));
			ProgressModalDialog.show(getFragmentManager());
			mUserApi.setAvatar(mUser.getId(), avatar, getAvatarCallback());
		}
		catch (IOException e)
		{
			ContraUtils.log(PickAvatarFragment.class.getSimpleName(), "e", e, "Failed to upload avatar!");
			GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
			ProgressModalDialog.dismiss(getFragmentManager());
		}
	}

	/**
	 * Writes a new avatar temp file.
	 *
	 * @param bitmap
	 *            Image to save in the temp file
	 * @return the temp file saved
	 * @throws IOException
	 *             Thrown when failed to write to the temp file
	 */
	private File writeBitmapToFile(Bitmap bitmap) throws IOException
	{
		// The name is fixed, so every upload reuses and overwrites the same file in the app's
		// external pictures directory.
		File temp = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
		// mkdirs on the file path itself creates a directory named avatar.jpg when none exists;
		// the delete on the next line removes that empty directory or any earlier avatar, so the
		// stream opens on a fresh file.
		temp.mkdirs();
		temp.delete();
		FileOutputStream outputStream = new FileOutputStream(temp);
		// The stream is flushed and closed before the file is returned, so the upload reads a
		// complete JPEG; quality 75 trades size for detail. If compress or close throws, the
		// stream is left open and the IOException reaches uploadAvatar.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
		outputStream.flush();
		outputStream.close();
		return temp;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getArguments().getBoolean(ARG_FULLSCREEN))
		{
			setFullscreen(true);
		}
		else
		{
			getActivity().setTitle(R.string.skz_profile_edit_title);
			ContraUtils.log(PickAvatarFragment.class.getSimpleName(), "d", String.format("Title: %s", getActivity().getTitle()));
		}
	}

	/**
	 * Determines what to do on a result from the user choosing an image.
	 * <p>
	 * If there is a result scales the image for the avatar.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == SELECT_PICTURE)
			{
				if (data == null)
				{
					return;
				}

				Uri selectedImageUri = data.getData();

				determineOrientation(selectedImageUri);

				// Orientation is read first because rotate, called from mAvatarTarget once the
				// bitmap arrives, relies on mOrientation being set for this image.
				Picasso.get().load(selectedImageUri).transform(new ResizeCompressTransformation()).into(mAvatarTarget);
			}
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		assignLanravoUserFields(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ADJUST_RESIZE lets the keyboard shrink the layout so the username field stays visible;
		// onDestroy switches the window to ADJUST_NOTHING.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mAuthController = AccountAuthController.getInstance(getContext());
	}

	/**
	 * Loads and modifies the views, defaulting the user information to what is
	 * in the user model.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		int layoutId = getArguments().getInt(ARG_LAYOUT_ID);
		final View view = inflater.inflate(layoutId, container, false);

		setupBackgroundView(view);
		setupViewContent(view);
		setUsernameKeyboardListeners();
		setOnClickListeners(view);

		// Theme colours and fonts apply only to the default layout, since the other layouts may
		// lack these view ids.
		if (layoutId == R.layout.fragment_pick_avatar)
		{
			setupPickAvatarTheme(view);
		}

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	public void setStartGameOnFinish(boolean startGameOnFinish)
	{
		mStartGameOnFinish = startGameOnFinish;
	}

	private static boolean consumeTouch(View view, MotionEvent motionEvent)
	{
		return true;
	}

	/**
	 * Shows the footer again when the user presses the back button while
	 * the keyboard is open.
	 */
	private void onKeyImeChange(int keyCode, KeyEvent event)
	{
		// Only back restores the footer; other IME keys leave it as it is.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mFooter != null)
		{
			mFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the footer again when the user hits the done button.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE && mFooter != null)
		{
			mFooter.setVisibility(View.VISIBLE);
		}
		// Returning false lets the default action still run, such as closing the keyboard.
		return false;
	}

	/**
	 * Handles when the user wants to select an image from the library, sets an
	 * intent to start choosing.
	 */
	private void onSelectFromLibrary(View v)
	{
		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_SELECT_FROM_LIBRARY");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	interface PickAvatarListener
	{
		void onPickComplete(User user);
	}
	/*
	 * Rotate the chosen avatar as necessary and show it.
	 */
	private Target mAvatarTarget = new Target()
	{
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			ProgressModalDialog.dismiss(getFragmentManager());
			// The stored bitmap is the rotated one, so both the preview and a later upload match
			// the EXIF orientation.
			mBitmap = rotate(bitmap);
			mAvatar.setImageBitmap(mBitmap);
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable)
		{
			ProgressModalDialog.dismiss(getFragmentManager());
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable)
		{
			ProgressModalDialog.show(getFragmentManager());
		}
	};

}
