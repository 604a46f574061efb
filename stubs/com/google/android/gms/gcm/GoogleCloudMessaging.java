// Stand-in for Google Play services' GoogleCloudMessaging (GCM is Google's push server, not to be had here):
// register() makes a registration ID of its own, and getMessageType() reads the type that GCM puts in a push.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return INSTANCE;
	}

	public String register(String... senderIds) throws IOException
	{
		if(senderIds == null || senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		// Only the first sender ID is used, as a prefix; the rest are ignored, whereas the library
		// registers every sender given.
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
