/*
 * Carries one push notification's display and routing data between components. parsePush builds it
 * from an incoming data map and turns a deep link's host into an action and a navigation target.
 * wrapInBundle and unwrapFrom move it through a Bundle under the PushMessage key, which relies on
 * writeToParcel and CREATOR handling the fields in the same order. toStringForOTA gives a Gson
 * JSON form instead.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.lanravo.util.ContraUtils;

import java.util.Locale;
import java.util.Map;

public class PushMessage implements Parcelable {
	// Keys for the incoming message data
	private static final String TITLE = "title",
							MESSAGE = "message",
							DEEP_LINK_URL = "deepLinkUrl";
	public static final String
							BADGE = "badge",
							ACTION = "action",
							PLAYER_LEVEL = "PLAYER_LEVEL",
							PUSH_MESSAGE = "PushMessage";
	/**
	 * deepLinkUrl starts as an empty string but can become null when read back from a parcel;
	 * toString then prints None for it.
	 */
	public String
		action,
		id,
		title,
		message,
		navigation,
		deepLinkUrl = "";
	public int
		icon,
		badgeCount,
		smallIcon;

	// Static types for reference
	public static class Type {
		public static final String
		SHOW_CHAT = "showChat"; // navigates to chat

		/**
		 * Action values matched by parsePush; only SHOW_CHAT is visible outside the package.
		 */
		static final String
				SHOW_STORE = "showStore", // navigates to store
		SHOW_LEADERBOARDS = "showLeaderboards", // navigates to leaderboard
		SHOW_TROPHIES = "showTrophies", // navigates to trophies
		SHOW_INVITE_FRIENDS = "showInviteFriend", // navigates to invite
		SHOW_MATCH = "matchSelect", // navigates to tournament
		GET_PROMO = "redeemPromoCode", // navigates to promo
		NEWS = "showNews", // navigates to news
		SHOW_FAST_MATCH = "showFastMatch", // navigates to fast match
		SHOW_TICKETZ = "showTicketz", // navigates to ticketz
		JOIN_TOURNAMENT = "joinTournament"; // navigates to join tournament
	}

	/**
	 * Navigation targets that parsePush sets from the matching Type action.
	 */
	public static class Navigation {
		public static final String
				CHAT = "chat",
				STORE = "store",
				LEADERBOARD = "leaderboard",
				TROPHY = "trophies",
				INVITE = "invite",
				TOURNAMENT = "tournament",
				PROMO = "promo",
				NEWS = "news",
				FAST_MATCH = "fastMatch",
				TICKETZ = "ticketz",
				JOIN_TOURNAMENT = "joinTournament";
	}

	public PushMessage(String action) {
		this.action = action;
	}

	/**
	 * Returns null when the key is absent. It also returns null, after logging, when the bundle is
	 * null or unparceling throws. The class loader must be set first so the Bundle can rebuild
	 * this class.
	 */
	public static PushMessage unwrapFrom(Bundle bundle) {
		PushMessage push = null;
		try {
			bundle.setClassLoader(PushMessage.class.getClassLoader());
			push = bundle.getParcelable(PUSH_MESSAGE);
		} catch (Exception e) {
			ContraUtils.log("PushMessage", "e", e, "Error getting push message from bundle");
		}
		return push;
	}

	@Override
	public String toString() {
		String type = action;
		String nav = navigation;
		String t = title;
		String m = (message != null) ? message : "None";
		String u = (deepLinkUrl != null) ? deepLinkUrl : "None";
		int b = badgeCount;
		int w = smallIcon;
		int i = icon;
		return String.format(Locale.getDefault(), "PushMessage: action: %s[id: %s]: nav: %s\nContent: %s: %s | deepLinkUrl: %s | Badge: %d\n smallIcon: %d, icon: %d", type, id, nav, t, m, u, b, w, i);
	}

	/**
	 * Gson writes the instance fields and omits null ones by default.
	 */
	public String toStringForOTA() {
		return new Gson().toJson(this);
	}

	public Bundle wrapInBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PUSH_MESSAGE, this);
		return bundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match createFromParcel exactly; changing one without the other misreads
	 * every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(action);
		dest.writeString(id);
		dest.writeInt(icon);
		dest.writeInt(badgeCount);
		dest.writeInt(smallIcon);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(navigation);
		dest.writeString(deepLinkUrl);
	}

	public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
		@Override
		public PushMessage createFromParcel(Parcel in) {
			String type = in.readString();
			PushMessage push = new PushMessage(type);
			push.id = in.readString();
			push.icon = in.readInt();
			push.badgeCount = in.readInt();
			push.smallIcon = in.readInt();
			push.title = in.readString();
			push.message = in.readString();
			push.navigation = in.readString();
			push.deepLinkUrl = in.readString();
			return push;
		}
		@Override
		public PushMessage[] newArray(int i) {
			return new PushMessage[i];
		}
	};

	/**
	 * Icons default to the app icon; if the package lookup fails they stay 0, which
	 * PushListenerService.handlePushIcon later replaces.
	 */
	static PushMessage parsePush(Context context, Map<String, String> pushData) {
		PushMessage push = new PushMessage("");
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
			push.icon = info.icon;
			push.smallIcon = info.icon; // default to the same icon
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A missing badge gives -1; a non-numeric value makes parseInt throw out of this method.
		push.badgeCount = pushData.containsKey(BADGE) ? Integer.parseInt(pushData.get(BADGE)) : -1;
		push.title = pushData.get(TITLE);
		push.message = pushData.get(MESSAGE);
		//DON'T Navigate if there's no deep link url
		boolean hasDeepLinkUrl = pushData.keySet().contains(DEEP_LINK_URL);
		// id is always empty here. Without a deepLinkUrl, action stays the empty string from the
		// constructor and navigation stays null.
		push.id = "";
		if (hasDeepLinkUrl) {
			String url = pushData.get(DEEP_LINK_URL);
			push.deepLinkUrl = url;
			Uri deepLink = Uri.parse(url);
			// The host names the action, so a deep link whose host is showStore ends with action
			// showStore and navigation store.
			push.action = deepLink.getHost();
			// When there is no host, an action field of chat in any letter case is used instead.
			if (push.action == null && pushData.get(ACTION) != null) {
				if (pushData.get(ACTION).equalsIgnoreCase("chat")) {
					push.action = Type.SHOW_CHAT;
				}
			}
			if (push.action != null) {
				// An exact PLAYER_LEVEL action overrides the host; no case below matches it, so
				// navigation stays null, as it does for any unknown host.
				if (pushData.get(ACTION) != null && pushData.get(ACTION).equals(PLAYER_LEVEL)) {
					push.action = PLAYER_LEVEL;
				}
				switch (push.action) {
					case Type.SHOW_CHAT:
						push.navigation = Navigation.CHAT;
						break;
					case Type.SHOW_STORE:
						push.navigation = Navigation.STORE;
						break;
					case Type.SHOW_LEADERBOARDS:
						push.navigation = Navigation.LEADERBOARD;
						break;
					case Type.SHOW_TROPHIES:
						push.navigation = Navigation.TROPHY;
						break;
					case Type.SHOW_INVITE_FRIENDS:
						push.navigation = Navigation.INVITE;
						break;
					case Type.GET_PROMO:
						push.navigation = Navigation.PROMO;
						break;
					case Type.NEWS:
						push.navigation = Navigation.NEWS;
						break;
					case Type.SHOW_FAST_MATCH:
						push.navigation = Navigation.FAST_MATCH;
						break;
					case Type.SHOW_TICKETZ:
						push.navigation = Navigation.TICKETZ;
						break;
					case Type.JOIN_TOURNAMENT:
						push.navigation = Navigation.JOIN_TOURNAMENT;
						break;
					case Type.SHOW_MATCH:
						push.navigation = Navigation.TOURNAMENT;
						break;
				}
			}
		}
		return push;
	}
}
