/*
 * Gson request body for a push token; the constructor sets only token, leaving id and created_at
 * null.
 */
package com.lanravo.push;

import com.google.gson.annotations.SerializedName;

public class PushToken {
	public PushToken(String token) {
		this.token = token;
	}

	@SerializedName("id")
	public String id;

	@SerializedName("token")
	public String token;

	@SerializedName("created_at")
	public String created_at;

	@Override
	public String toString() {
		return token;
	}
}
