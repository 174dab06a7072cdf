// Stand-in for Umeng feedback's com.umeng.fb.FeedbackAgent: finds the feedback conversations kept on
// the device. The default conversation's id is made once and stored.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent
{
	private static final String KEY_DEFAULT_ID = "default_conversation_id";

	private final Context context;

	public FeedbackAgent(Context context)
	{
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Conversation getDefaultConversation()
	{
		SharedPreferences preferences = context.getSharedPreferences(Conversation.PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_DEFAULT_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEFAULT_ID, id).apply();
		}
		return new Conversation(context, id);
	}

	/** The conversation with this id; a null id means the default one. */
	public Conversation getConversationById(String id)
	{
		return id == null ? getDefaultConversation() : new Conversation(context, id);
	}
}
