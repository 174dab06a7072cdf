/*
 * Tracks a per-friend or per-group "bubble" count together with its stored id. Three constructors
 * cover a stored row, a newly created entry and a received bubble that starts at count 1. equals
 * and hashCode compare all three fields, so two beans for the same owner with different counts are
 * not equal.
 */
package com.drateria.locationmanager.chat.bean;

/**
 *@desc 冒泡实体类
 */
public class BubblingBean
{
	private int bubbingId;//冒泡id
	
	private String bubbingFriendOrGroupId;//该冒泡属于哪个好友或者群
	
	private int bubbingCount;//计算好友冒泡的次数
	
	public BubblingBean(int bubbingId, String bubbingFriendOrGroupId,
			int bubbingCount)
	{
		// Delegates to the two-argument constructor and then sets the id; the other constructors
		// leave the id at 0.
		this(bubbingFriendOrGroupId,bubbingCount);
		this.bubbingId = bubbingId;
	}

	/**
	 * 创建冒泡信息时调用的方法
	 * @param bubbingFriendOrGroupId
	 * @param bubbingCount
	 */
	public BubblingBean(String bubbingFriendOrGroupId, int bubbingCount)
	{
		this.bubbingFriendOrGroupId = bubbingFriendOrGroupId;
		this.bubbingCount = bubbingCount;
	}
	
	/**
	 * 收到冒泡信息时调用的方法
	 * @param bubbingFriendOrGroupId
	 */
	public BubblingBean(String bubbingFriendOrGroupId)
	{
		// A received bubble starts with a count of 1.
		this(bubbingFriendOrGroupId,1);
	}

	public int getBubbingId()
	{
		return bubbingId;
	}

	public void setBubbingId(int bubbingId)
	{
		this.bubbingId = bubbingId;
	}

	public String getBubbingFriendOrGroupId()
	{
		return bubbingFriendOrGroupId;
	}

	public void setBubbingFriendOrGroupId(String bubbingFriendOrGroupId)
	{
		this.bubbingFriendOrGroupId = bubbingFriendOrGroupId;
	}

	public int getBubbingCount()
	{
		return bubbingCount;
	}

	public void setBubbingCount(int bubbingCount)
	{
		this.bubbingCount = bubbingCount;
	}

	/**
	 * Combines count, id and owner hash with multiplier 31. Example: count 1, id 0, null owner
	 * gives 31*1+1 = 32, then 32*31+0 = 992, then 992*31+0 = 30752.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + bubbingCount;
		result = prime * result + bubbingId;
		result = prime
				* result
				+ ((bubbingFriendOrGroupId == null) ? 0
						: bubbingFriendOrGroupId.hashCode());
		return result;
	}

	/**
	 * Matches hashCode field for field. Because every field is mutable, changing the count of a
	 * bean already in a hash-based collection makes it unfindable there.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BubblingBean other = (BubblingBean) obj;
		if (bubbingCount != other.bubbingCount)
			return false;
		if (bubbingId != other.bubbingId)
			return false;
		if (bubbingFriendOrGroupId == null)
		{
			if (other.bubbingFriendOrGroupId != null)
				return false;
		} else if (!bubbingFriendOrGroupId.equals(other.bubbingFriendOrGroupId))
			return false;
		return true;
	}
	
	
}
