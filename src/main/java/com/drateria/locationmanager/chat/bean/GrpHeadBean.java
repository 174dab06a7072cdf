/*
 * Head-image record for the local database: a row id, a uid, a remote URL and a local file path.
 * The three-argument constructor leaves id null until setId. equals and hashCode use only id and
 * uid, so updating the URL or path keeps an entry equal to its earlier copy.
 */
package com.drateria.locationmanager.chat.bean;

/**
 *@desc 本地数据库实体类使用
 */
public class GrpHeadBean
{
	private String id;
	private String uid;
	private String headUrl;
	private String headLocalPath;
	
	
	
	public GrpHeadBean(String id , String uid, String headUrl, String headLocalPath)
    {
	    super();
		this.id = id;
	    this.uid = uid;
	    this.headUrl = headUrl;
	    this.headLocalPath = headLocalPath;
    }

	/**
	 * id stays null here until it is set later.
	 */
	public GrpHeadBean(String uid, String headUrl, String headLocalPath)
    {
	    super();
	    this.uid = uid;
	    this.headUrl = headUrl;
	    this.headLocalPath = headLocalPath;
    }
	
	public String getId()
    {
    	return id;
    }

	public void setId(String id)
    {
    	this.id = id;
    }

	public String getUid()
    {
    	return uid;
    }

	public void setUid(String uid)
    {
    	this.uid = uid;
    }

	public String getHeadUrl()
    {
    	return headUrl;
    }

	public void setHeadUrl(String headUrl)
    {
    	this.headUrl = headUrl;
    }

	public String getHeadLocalPath()
    {
    	return headLocalPath;
    }

	public void setHeadLocalPath(String headLocalPath)
    {
    	this.headLocalPath = headLocalPath;
    }



	/**
	 * Example: with id and uid both null the result is 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	/**
	 * Ignores headUrl and headLocalPath, matching hashCode.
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
		GrpHeadBean other = (GrpHeadBean) obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (uid == null)
		{
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}
	
}
