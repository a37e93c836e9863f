/*
 * Registers the device's Firebase push token with the backend for the stored user.
 * register(Context) asks Firebase for the token asynchronously and passes it to register(Context,
 * String). That method starts this IntentService with the token as an extra, and onHandleIntent
 * then sends it on the service's worker thread.
 */
package com.lanravo.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

public class PushRegistrationService extends IntentService {

	public static final String EXTRA_PUSH_TOKEN = "push_token";
	private LanravoPreferences prefGlobal;
	private LanravoUserPreferences prefs;
	private User user;

	public PushRegistrationService() {
		super("gcm");
	}

	/**
	 * When Firebase is not set up, getInstance throws and the failure is only logged.
	 */
	public static void register(final Context ctx) {
		try {
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String token) {
					register(ctx, token);
				}
			});
		} catch (Exception ignored) {
			ContraUtils.log("PushRegistrationService", "d", "No Firebase integrated");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefGlobal = LanravoPreferences.instance(this);
		prefs = LanravoUserPreferences.instance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The user is read on each intent rather than in onCreate. Without a user or a token
		// nothing is sent, and a failed send is only logged, with no retry.
		user = prefs.getUser();
		String push_token = null;
		if (intent.hasExtra(EXTRA_PUSH_TOKEN)) {
			push_token = intent.getStringExtra(EXTRA_PUSH_TOKEN);
		}
		if (user != null && push_token != null) {
			try {
				LanravoApplicationDelegate.getApiClient().user().registerPushToken(user.getId(), new PushToken(push_token));
				ContraUtils.log(getClass().getSimpleName(), "d", "Push token registered");
			} catch (Exception error) {
				ContraUtils.log(PushRegistrationService.class.getSimpleName(), "e", "Failed to register push token");
			}
		}
	}

	/**
	 * A null token still starts the service, which then sends nothing.
	 */
	public static void register(Context context, String pushToken) {
		try {
			Intent intent = new Intent(context, PushRegistrationService.class);
			if (pushToken != null) {
				intent.putExtra(EXTRA_PUSH_TOKEN, pushToken);
			}
			context.startService(intent);
		} catch (Exception ignored) {
			ContraUtils.log("PushRegistrationService", "d", "Cannot register token (Amazon devices)");
		}
	}
}
