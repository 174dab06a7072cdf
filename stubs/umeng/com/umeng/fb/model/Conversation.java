// Stand-in for Umeng feedback's com.umeng.fb.model.Conversation: a feedback conversation, kept on the
// device (SharedPreferences "umeng_feedback", one JSON array of replies per conversation id). Nothing
// is sent anywhere: the maker's feedback server is not to be had.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Conversation
{
	/** The preferences file that holds the conversations. */
	public static final String PREFERENCES = "umeng_feedback";
	private static final String KEY_PREFIX = "conversation_";

	private final SharedPreferences preferences;
	private final String id;
	private final ArrayList<Reply> replies = new ArrayList<>();

	/** The stored conversation with this id, empty when none is stored yet. */
	public Conversation(Context context, String id)
	{
		this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		this.id = id;
		load();
	}

	public String getId()
	{
		return id;
	}

	/** The replies, oldest first. */
	public List<Reply> getReplyList()
	{
		return Collections.unmodifiableList(replies);
	}

	/** Adds what the user wrote and stores the conversation. */
	public Reply addUserReply(String content)
	{
		Reply reply = new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis());
		replies.add(reply);
		save();
		return reply;
	}

	private void load()
	{
		String stored = preferences.getString(KEY_PREFIX + id, null);
		if (stored == null)
		{
			return;
		}
		try
		{
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				replies.add(new Reply(o.getString("content"), o.optString("type", Reply.TYPE_USER_REPLY), o.optLong("created_at")));
			}
		}
		catch (JSONException e)
		{
			replies.clear();
		}
	}

	private void save()
	{
		JSONArray array = new JSONArray();
		try
		{
			for (Reply reply : replies)
			{
				JSONObject o = new JSONObject();
				o.put("content", reply.getContent());
				o.put("type", reply.getType());
				o.put("created_at", reply.getCreatedAt());
				array.put(o);
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		preferences.edit().putString(KEY_PREFIX + id, array.toString()).apply();
	}
}
