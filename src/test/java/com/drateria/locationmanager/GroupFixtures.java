package com.drateria.locationmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean.Creategroup;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean.Gpinfo;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the group tests share: users who log in by turns on the one device, groups made with the
 * app's own beans, friendships, and the system notices a user fetches from the chat server.
 */
public final class GroupFixtures
{
	public static final String PASSWORD = "secret1";

	private GroupFixtures()
	{
	}

	/** A registered user; login() makes him the one the app is logged in as. */
	public static final class Member
	{
		public final String phone;
		public final String uid;
		public final String name;

		Member(String phone, String uid)
		{
			this.phone = phone;
			this.uid = uid;
			this.name = "u" + phone.substring(7);
		}

		public Member login()
		{
			GroupFixtures.login(phone);
			return this;
		}

		/**
		 * The notices the server keeps for him, fetched as the app fetches them; returns his newest
		 * one of that type. The chat connection and its listener are singletons bound to the first
		 * test's application, so one test per class may fetch.
		 */
		public SysMessage fetchNotice(int smType)
		{
			XmppConnectionManager xmpp = XmppConnectionManager.getInstance(app());
			assertEquals(true, xmpp.login(uid, PASSWORD));
			xmpp.fetchOfflineMessages();
			SysMessage[] found = new SysMessage[1];
			TestSupport.idleUntil(() -> {
				for (SysMessage m : SysMessageTable.getInstance(app(), uid).selectAll())
				{
					if (m.getSmType() == smType)
					{
						found[0] = m;
						return true;
					}
				}
				return false;
			});
			return found[0];
		}
	}

	/** The screen SysMessageListActivity opens for a notice, with the extras it passes. */
	public static Intent opening(SysMessage notice)
	{
		return new Intent().putExtra("frdUid", notice.getsRequid()).putExtra("groupid", notice.getsGroupid())
				.putExtra("groupname", notice.getsGroupname()).putExtra("id", notice.get_id()).putExtra("avatar", notice.getsAvatar());
	}

	/** How the notice is marked now (0 waiting, 1 agreed, -1 failed, -2 refused). */
	public static int handled(Member who, SysMessage notice)
	{
		for (SysMessage m : SysMessageTable.getInstance(app(), who.uid).selectAll())
		{
			if (m.get_id().equals(notice.get_id()))
			{
				return m.getsHandleResult();
			}
		}
		throw new AssertionError("gone: " + notice);
	}

	public static WhereApplication app()
	{
		return (WhereApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the login screen. */
	static void login(String phone)
	{
		TestSupport.login(phone, PASSWORD);
	}

	/** A new user, registered and logged in. */
	public static Member newMember() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, PASSWORD);
		login(phone);
		return new Member(phone, app().getUserInfo().getUid());
	}

	/** A group the logged-in user makes (creategroup), as the server lists it. */
	public static GroupListResult createGroup(String name, int mode) throws Exception
	{
		String me = app().getUserInfo().getUid();
		JSONObject made = TestSupport.request("creategroup", new Creategroup(me, new Gpinfo(TranscodeUtils.getInstance().encodeToHex(name), mode)));
		assertEquals(made.toString(), 1, made.getInt("rt"));
		return group(made.getJSONObject("info").getString("gid"));
	}

	/** A group as the server lists it (searchgroup by ID). */
	public static GroupListResult group(String gid) throws Exception
	{
		JSONObject found = TestSupport.request("searchgroup", "{\"uid\":\"" + app().getUserInfo().getUid()
				+ "\",\"data\":{\"keynm\":\"ID\",\"value\":\"" + gid + "\"}}");
		return GsonHelper.getInstance().fromJson(found.getJSONObject("info").getJSONArray("list").getJSONObject(0).toString(), GroupListResult.class);
	}

	/** Makes a and b friends (addfrd as a, acceptfrd as b); b stays logged in. */
	public static void befriend(Member a, Member b) throws Exception
	{
		a.login();
		assertEquals(1, TestSupport.request("addfrd", "{\"uid\":" + a.uid + ",\"frduid\":" + b.uid + "}").getInt("rt"));
		b.login();
		assertEquals(1, TestSupport.request("acceptfrd", "{\"uid\":" + b.uid + ",\"who\":" + a.uid + "}").getInt("rt"));
	}

	/** The logged-in user applies to join (intogroup). */
	public static void applyToJoin(GroupListResult group) throws Exception
	{
		JSONObject reply = TestSupport.request("intogroup",
				"{\"uid\":\"" + app().getUserInfo().getUid() + "\",\"groupid\":\"" + group.getGid() + "\"}");
		assertEquals(reply.toString(), 1, reply.getInt("rt"));
	}

	/** member applies to join the owner's group and the owner agrees (intogroup, acceptintogroup); the owner stays logged in. */
	public static void addMember(Member owner, Member member, GroupListResult group) throws Exception
	{
		member.login();
		applyToJoin(group);
		owner.login();
		JSONObject reply = TestSupport.request("acceptintogroup", "{\"agree\":\"1\",\"groupid\":\"" + group.getGid() + "\",\"uid\":\""
				+ owner.uid + "\",\"requid\":\"" + member.uid + "\"}");
		assertEquals(reply.toString(), 1, reply.getInt("rt"));
	}

	/** The gids of the logged-in user's groups (ingrouplist). */
	public static String groupIds() throws Exception
	{
		JSONObject reply = TestSupport.request("ingrouplist", "{\"uid\":\"" + app().getUserInfo().getUid() + "\"}");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < reply.getJSONObject("info").getJSONArray("list").length(); i++)
		{
			ids.append(reply.getJSONObject("info").getJSONArray("list").getJSONObject(i).getString("gid")).append(' ');
		}
		return ids.toString().trim();
	}
}
