// Stand-in for Umeng feedback's com.umeng.fb.model.Reply: one message of a feedback conversation.
package com.umeng.fb.model;

public final class Reply
{
	/** A message the user wrote. */
	public static final String TYPE_USER_REPLY = "user_reply";

	private final String content;
	private final String type;
	private final long createdAt;

	public Reply(String content, String type, long createdAt)
	{
		this.content = content;
		this.type = type;
		this.createdAt = createdAt;
	}

	public String getContent()
	{
		return content;
	}

	public String getType()
	{
		return type;
	}

	/** When it was written, in milliseconds since the epoch. */
	public long getCreatedAt()
	{
		return createdAt;
	}
}
