package com.lanravo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.Map;

public class PushListenerService extends FirebaseMessagingService {

	public static final String TAG = "PUSH_LISTENER_SERVICE";
	public static final String LANRAVO = "lanravo",
			SENDER = "sender",
			GAME_ID = "gameId";
	private static final String PUSH_ACTION = "com.lanravo.sdk.PUSH_MESSAGE";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Pushes are dropped when no user is stored or push is disabled in preferences.
		if (LanravoUserPreferences.instance(this).getUser() != null && LanravoPreferences.instance(this).isPushEnabled()) {
			handleMessageReceived(message.getFrom(), message.getData());
		}
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		String TAG = PushListenerService.class.getSimpleName();
		ContraUtils.log(TAG, "i", "Token refreshed...");
		// A refreshed token is handed to the registration service, which sends it only if a user
		// is logged in.
		PushRegistrationService.register(this, s);
	}

	private void broadcast(Map<String, String> data) {
		Intent broadcast = new Intent(PUSH_ACTION);
		broadcast.setPackage(getPackageName());
		for (String k : data.keySet()) {
			broadcast.putExtra(k, data.get(k));
		}
		sendBroadcast(broadcast);
	}

	private void contraLog(Map<String, String> data) {
		String TAG = PushListenerService.class.getSimpleName();
		for (String k : data.keySet()) {
			ContraUtils.log(TAG, "d", String.format("%s: %s", k, data.get(k)));
		}
	}

	private void handleMessageReceived(String from, Map<String, String> data) {
		ContraUtils.log(PushListenerService.class.getSimpleName(), "d", String.format("Message from :%s", from));

		String sender = data.get(SENDER);

		// The sender only has to begin with "lanravo". Every other message is rebroadcast with all
		// data keys as string extras.
		if (sender != null && sender.startsWith(LANRAVO)) {
			contraLog(data);
			handleLanravoPush(this, data);
		} else {
			broadcast(data);
		}
	}

	/**
	 * Checks that the gameId in the push data matches the gameId in the LanravoPreferences.
	 *
	 * @return the push data's gameId, or null if it is missing or belongs to another game.
	 */
	private static String getGameId(Context context, Map<String, String> data) {
		// dataGameId starts empty so the warning log can always print it, even on failure.
		final LanravoPreferences pref = LanravoPreferences.instance(context);
		String dataGameId = "";
		try {
			dataGameId = data.get(GAME_ID);
			// A missing gameId and one that differs from the stored value are both rejected.
			if (dataGameId == null || !dataGameId.equals(pref.getGameId())) {
				throw new IllegalStateException("Wrong gameId: " + dataGameId);
			} else {
				return dataGameId;
			}
		} catch (Exception e) {
			ContraUtils.log("PushListenerService",  "w", String.format("Push received for wrong game: %s != %s", dataGameId, pref.getGameId()));
			return null;
		}
	}

	public static void handleLanravoPush(final Context context, final Map<String, String> data) {
		// Nothing to do without a context or map of data...
		if (context == null || data == null) { return; }

		// Check that this push event is for this game, and only this game.
		if (getGameId(context, data) == null) { /* without the gameId, ignore the push. */ return; }

		// Parse the PushMessage from the data...
		PushMessage push = PushMessage.parsePush(context, data);

		// Check that we have enough information to create a valid OS push notification...
		handlePushTitle(context, push);
		handlePushIcon(context, push);
		// handlePushTitle leaves the title null only when both title and message are missing. An
		// empty title with a message falls back to the app label, which may be empty.
		if (push.title == null) { /* if the title is still null, the push data probably didn't have any usable info for the OS push */ return; }

		// If we made it here, all necessary data exists. Now hand over to PushRouter...
		startPushRouting(context, push);
	}

	private static void handlePushIcon(Context context, PushMessage push) {
		// An icon of 0 means none was set, so the application icon is used for both the large and
		// small icons.
		if (push.icon == 0) {
			push.icon = context.getApplicationInfo().icon;
			push.smallIcon = context.getApplicationInfo().icon;
		}
	}

	private static void handlePushTitle(Context context, PushMessage push) {
		if (push.title != null && push.title.length() != 0) { return; }
		if (push.message != null) {
			ContraUtils.log("PushListenerService", "d", "No title found, using app name");
			String title = "";
			ApplicationInfo info;
			PackageManager manager = context.getPackageManager();
			try {
				info = manager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				//This should never happen
				info = null;
			}
			if (info != null) {
				// The label is cast to String, so a label that is some other CharSequence would
				// throw here.
				title = (String) manager.getApplicationLabel(info);
			}
			push.title = title;
		} else {
			ContraUtils.log("PushListenerService", "w", String.format("No notification title or message, ignoring this push: %s", push));
		}
	}

	private static void startPushRouting(Context context, PushMessage push) {
		if (push == null) { return; }
		ContraUtils.log(TAG, "d", "startPushRouting: handling Lanravo Push: " + push.toString());

		PushRouter router = new PushRouter(context);
		router.routePushMessage(push);
	}
}
