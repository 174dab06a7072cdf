package localserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The HTTP API's work: every "f" the app sends, on the data kept in memory (users and their
 * sessions, sign-up codes, friends, groups, positions, uploads). Replies are
 * {"rt":1|0,"info":...,"msg":{"code":...,"txt":...}}; a failure always carries "info":{}.
 * The notices and chat messages a call causes go to the XMPP side, from the sender's JID.
 */
class Api
{
	/** An uploaded file part. */
	static class Upload
	{
		final String field;
		final String fileName;
		final byte[] data;

		Upload(String field, String fileName, byte[] data)
		{
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** Stores an upload and gives the URL that serves it back. */
	interface FileStore
	{
		String save(Upload upload, int resid, String host) throws Exception;
	}

	private static class User
	{
		String uid;
		String phonenum;
		String uname;
		String passwd;
		String plattype;
		String avatar = "";
		String coverpic = "";
		long intime;
		/** friend uid -> my remark for him */
		final Map<String, String> friends = new LinkedHashMap<String, String>();
		/** friends I let see my positions */
		final Set<String> seesMe = new HashSet<String>();
		/** users whose friend request waits for my answer */
		final Set<String> askedBy = new LinkedHashSet<String>();
		final List<Position> positions = new ArrayList<Position>();
	}

	private static class Position
	{
		double longitude;
		double latitude;
		double altitude;
		String type;
		String desc;
		long tm;
	}

	private static class Group
	{
		String gid;
		String cuid;
		String nm;
		String model;
		String avatar = "";
		String ctime;
		final Set<String> members = new LinkedHashSet<String>();
		final Set<String> applicants = new LinkedHashSet<String>();
		/** invitee -> who invited him */
		final Map<String, String> invited = new LinkedHashMap<String, String>();
	}

	private static class Code
	{
		String code;
		String type;
		String day;
		int count;
	}

	static final String OK = "0";
	static final String NOT_LOGGED_IN = "80001";
	static final String REPLACED = "80002";
	static final String HANDLED = "90001";
	static final String BAD_PARAMS = "90002";
	static final String NOT_FOUND = "90003";
	static final String DENIED = "90004";
	static final String REFUSED = "90005";

	private static final Set<String> OPEN = new HashSet<String>(java.util.Arrays.asList("authcode", "register", "login", "resetpasswd"));

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> phones = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> currentToken = new HashMap<String, String>();
	private final Set<String> replaced = new HashSet<String>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private int nextUid = 1000001;
	private int nextGid = 10001;
	private int nextResid = 1;
	private long lastStamp;
	private XmppServer xmpp;
	private FileStore files;
	/** host:port that the call came to (its Host header); upload URLs point there */
	private String host;

	void connect(XmppServer xmpp, FileStore files)
	{
		this.xmpp = xmpp;
		this.files = files;
	}

	synchronized boolean userExists(String uid)
	{
		return users.containsKey(uid);
	}

	/** The XMPP log-in: the plain password against the stored md5. */
	synchronized boolean checkPassword(String uid, String plain)
	{
		User u = users.get(uid);
		return u != null && u.passwd != null && u.passwd.equalsIgnoreCase(md5(plain));
	}

	/** One API call; p is the decrypted JSON text (null if missing or unreadable). */
	synchronized String call(String f, String pText, String sid, List<Upload> uploads, String host)
	{
		this.host = host;
		if (f == null)
		{
			return fail(BAD_PARAMS, "缺少参数f");
		}
		String me = null;
		if (!OPEN.contains(f))
		{
			if (sid != null && replaced.contains(sid))
			{
				return fail(REPLACED, "您的账号已在其他设备登录");
			}
			me = sid == null ? null : sessions.get(sid);
			if (me == null)
			{
				return fail(NOT_LOGGED_IN, "请先登录");
			}
		}
		JsonObject p;
		try
		{
			JsonElement e = pText == null ? null : JsonParser.parseString(pText);
			if (e == null || !e.isJsonObject())
			{
				return fail(BAD_PARAMS, "参数错误");
			}
			p = e.getAsJsonObject();
		}
		catch (RuntimeException e)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		String claimed = s(p, "uid");
		if (me != null && claimed != null && !claimed.equals(me))
		{
			LocalServer.log("note: f=" + f + " names uid " + claimed + " but the session is " + me);
		}
		switch (f)
		{
		case "authcode":
			return authcode(p);
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "resetpasswd":
			return resetpasswd(p);
		case "logout":
			return logout(sid);
		case "getuinfo":
			return getuinfo(p);
		case "getuavatar":
			return getuavatar(p);
		case "updateuserinfo":
			return updateuserinfo(me, p);
		case "updateuseravatar":
			return updateuseravatar(me, p, uploads);
		case "frdlist":
			return frdlist(me, p);
		case "searchuser":
			return searchuser(p);
		case "addfrd":
			return addfrd(me, p);
		case "acceptfrd":
			return acceptfrd(me, p);
		case "delfrd":
			return delfrd(me, p);
		case "updatefrdmark":
			return updatefrdmark(me, p);
		case "authlbsinfo":
			return authlbsinfo(me, p);
		case "newlbsinfo":
			return newlbsinfo(me, p);
		case "getfrdlbsinfo":
			return getfrdlbsinfo(me, p);
		case "getlastlbsinfoforgu":
			return getlastlbsinfoforgu(me, p);
		case "creategroup":
			return creategroup(me, p);
		case "searchgroup":
			return searchgroup(p);
		case "ingrouplist":
			return ingrouplist(me, p);
		case "groupinfo":
			return groupinfo(me, p);
		case "updategroupinfo":
			return updategroupinfo(me, p);
		case "updategroupavatar":
			return updategroupavatar(me, p, uploads);
		case "addtogroup":
			return addtogroup(me, p);
		case "reqaddtogroup":
			return reqaddtogroup(me, p);
		case "intogroup":
			return intogroup(me, p);
		case "acceptintogroup":
			return acceptintogroup(me, p);
		case "removeuser":
			return removeuser(me, p);
		case "outoffgroup":
			return outoffgroup(me, p);
		case "disgroup":
			return disgroup(me, p);
		case "peerchat":
			return peerchat(me, p);
		case "mulchat":
			return mulchat(me, p);
		case "uploadres":
			return uploadres(p, uploads);
		case "getlastpushid":
			return ok(obj("pushid", xmpp.lastPushId(me)));
		default:
			return fail(BAD_PARAMS, "未知的f: " + f);
		}
	}

	// ---- account

	private String authcode(JsonObject p)
	{
		String phone = s(p, "phonenum");
		String type = s(p, "type");
		if (phone == null || phone.isEmpty())
		{
			return fail(BAD_PARAMS, "请输入手机号");
		}
		type = "1".equals(type) ? "1" : "0";
		if (type.equals("0") && phones.containsKey(phone))
		{
			return fail(REFUSED, "该手机号已注册");
		}
		if (type.equals("1") && !phones.containsKey(phone))
		{
			return fail(NOT_FOUND, "该手机号未注册");
		}
		Code c = codes.get(phone);
		String today = LocalDate.now().toString();
		if (c == null || !today.equals(c.day))
		{
			c = new Code();
			c.day = today;
			codes.put(phone, c);
		}
		if (c.count >= 5)
		{
			return fail(REFUSED, "今日获取验证码次数已达上限");
		}
		c.count++;
		c.type = type;
		c.code = String.format("%06d", random.nextInt(1000000));
		LocalServer.codeSent(phone, c.code);
		return ok(obj("tcount", String.valueOf(c.count)));
	}

	private boolean codeMatches(String phone, String type, String given)
	{
		Code c = codes.get(phone);
		return c != null && c.code != null && type.equals(c.type) && c.code.equals(given);
	}

	private String register(JsonObject p)
	{
		String phone = s(p, "phonenum");
		String passwd = s(p, "passwd");
		if (phone == null || passwd == null || passwd.isEmpty())
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		if (phones.containsKey(phone))
		{
			return fail(REFUSED, "该手机号已注册");
		}
		if (!codeMatches(phone, "0", s(p, "authcode")))
		{
			return fail(REFUSED, "验证码错误");
		}
		codes.get(phone).code = null;
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.phonenum = phone;
		u.uname = s(p, "uname") == null || s(p, "uname").isEmpty() ? u.uid : s(p, "uname");
		u.passwd = passwd.toLowerCase();
		u.plattype = s(p, "plattype");
		u.intime = System.currentTimeMillis() / 1000;
		users.put(u.uid, u);
		phones.put(phone, u.uid);
		LocalServer.log("registered " + u.uid + " phone " + phone);
		return ok(obj("uid", u.uid));
	}

	private String login(JsonObject p)
	{
		String uid = phones.get(String.valueOf(s(p, "phonenum")));
		User u = uid == null ? null : users.get(uid);
		String passwd = s(p, "passwd");
		if (u == null || passwd == null || !u.passwd.equalsIgnoreCase(passwd))
		{
			return fail(REFUSED, "手机号或密码错误");
		}
		String old = currentToken.get(uid);
		if (old != null)
		{
			sessions.remove(old);
			replaced.add(old);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, uid);
		currentToken.put(uid, token);
		if (s(p, "plattype") != null)
		{
			u.plattype = s(p, "plattype");
		}
		LocalServer.log("login " + uid + (old != null ? " (older session replaced)" : ""));
		JsonObject info = userInfo(u);
		info.addProperty("token", token);
		return ok(info);
	}

	private String resetpasswd(JsonObject p)
	{
		String phone = s(p, "phonenum");
		String passwd = s(p, "newpasswd");
		String uid = phones.get(String.valueOf(phone));
		if (uid == null)
		{
			return fail(NOT_FOUND, "该手机号未注册");
		}
		if (passwd == null || passwd.isEmpty())
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		if (!codeMatches(phone, "1", s(p, "authcode")))
		{
			return fail(REFUSED, "验证码错误");
		}
		codes.get(phone).code = null;
		users.get(uid).passwd = passwd.toLowerCase();
		return ok(new JsonObject());
	}

	private String logout(String sid)
	{
		String uid = sessions.remove(sid);
		if (uid != null && sid.equals(currentToken.get(uid)))
		{
			currentToken.remove(uid);
		}
		LocalServer.log("logout " + uid);
		return ok(new JsonObject());
	}

	private JsonObject userInfo(User u)
	{
		return obj("uid", u.uid, "uname", u.uname, "avatar", u.avatar, "coverpic", u.coverpic, "intime", u.intime,
				"phonenum", u.phonenum);
	}

	private String getuinfo(JsonObject p)
	{
		User u = users.get(String.valueOf(s(p, "who")));
		if (u == null)
		{
			return fail(NOT_FOUND, "该用户不存在");
		}
		return ok(userInfo(u));
	}

	private String getuavatar(JsonObject p)
	{
		User u = users.get(String.valueOf(s(p, "who")));
		if (u == null)
		{
			return fail(NOT_FOUND, "该用户不存在");
		}
		return ok(obj("uid", u.uid, "avatar", u.avatar));
	}

	private String updateuserinfo(String me, JsonObject p)
	{
		JsonObject uinfo = o(p, "uinfo");
		if (uinfo == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		User u = users.get(me);
		String uname = s(uinfo, "uname");
		String passwd = s(uinfo, "passwd");
		if (uname != null)
		{
			if (uname.trim().isEmpty())
			{
				return fail(BAD_PARAMS, "昵称不能为空");
			}
			u.uname = uname;
		}
		if (passwd != null)
		{
			if (passwd.isEmpty())
			{
				return fail(BAD_PARAMS, "密码不能为空");
			}
			u.passwd = passwd.toLowerCase();
		}
		return ok(new JsonObject());
	}

	private String updateuseravatar(String me, JsonObject p, List<Upload> uploads)
	{
		String url = save(uploads, s(p, "fkeyname"));
		if (url == null)
		{
			return fail(BAD_PARAMS, "文件不能为空");
		}
		users.get(me).avatar = url;
		return ok(obj("avatarurl", url));
	}

	private String uploadres(JsonObject p, List<Upload> uploads)
	{
		int resid = nextResid;
		String url = save(uploads, s(p, "fkeyname"));
		if (url == null)
		{
			return fail(BAD_PARAMS, "文件不能为空");
		}
		return ok(obj("resid", resid, "resurl", url));
	}

	/** Saves the file part named fkeyname (else the first file part); null if there is none. */
	private String save(List<Upload> uploads, String fkeyname)
	{
		Upload chosen = null;
		for (Upload up : uploads)
		{
			if (chosen == null || up.field.equals(fkeyname))
			{
				chosen = up;
			}
		}
		if (chosen == null)
		{
			return null;
		}
		try
		{
			return files.save(chosen, nextResid++, host);
		}
		catch (Exception e)
		{
			LocalServer.log("upload failed: " + e);
			return null;
		}
	}

	// ---- friends

	private String frdlist(String me, JsonObject p)
	{
		User u = users.get(me);
		// in the order of the names shown (remark, else nickname), Chinese by pinyin
		List<Map.Entry<String, String>> sorted = new ArrayList<Map.Entry<String, String>>(u.friends.entrySet());
		java.text.Collator pinyin = java.text.Collator.getInstance(java.util.Locale.CHINA);
		sorted.sort((a, b) -> pinyin.compare(shownName(a), shownName(b)));
		JsonArray all = new JsonArray();
		for (Map.Entry<String, String> e : sorted)
		{
			User f = users.get(e.getKey());
			all.add(obj("uid", f.uid, "nm", f.uname, "avatar", f.avatar, "mark", e.getValue()));
		}
		return ok(page(all, o(p, "page"), 100));
	}

	private String shownName(Map.Entry<String, String> friend)
	{
		return friend.getValue().isEmpty() ? users.get(friend.getKey()).uname : friend.getValue();
	}

	private String searchuser(JsonObject p)
	{
		JsonObject data = o(p, "data");
		String key = data == null ? null : s(data, "keynm");
		String value = data == null ? null : s(data, "value");
		if (key == null || value == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		JsonArray list = new JsonArray();
		for (User u : users.values())
		{
			boolean hit = ("UID".equals(key) && u.uid.equals(value)) || ("PHONENUM".equals(key) && u.phonenum.equals(value))
					|| ("NM".equals(key) && u.uname.contains(value));
			if (hit)
			{
				list.add(obj("uid", u.uid, "nm", u.uname, "avatar", u.avatar));
			}
		}
		return ok(page(list, o(p, "page"), 20));
	}

	private String addfrd(String me, JsonObject p)
	{
		String who = s(p, "frduid");
		User target = users.get(String.valueOf(who));
		if (target == null)
		{
			return fail(NOT_FOUND, "该用户不存在");
		}
		if (who.equals(me))
		{
			return fail(REFUSED, "不能添加自己为好友");
		}
		if (target.friends.containsKey(me))
		{
			return ok(obj("flag", 2));
		}
		target.askedBy.add(me);
		User u = users.get(me);
		notice(me, who, "addfrd", obj("adduid", me, "adduname", u.uname, "frduavatar", u.avatar));
		return ok(obj("flag", 1));
	}

	private String acceptfrd(String me, JsonObject p)
	{
		String who = s(p, "who");
		User asker = users.get(String.valueOf(who));
		User u = users.get(me);
		if (asker == null)
		{
			return fail(NOT_FOUND, "该用户不存在");
		}
		if (u.friends.containsKey(who))
		{
			u.askedBy.remove(who);
			return ok(new JsonObject());
		}
		if (!u.askedBy.remove(who))
		{
			return fail(HANDLED, "没有该好友请求");
		}
		u.friends.put(who, "");
		asker.friends.put(me, "");
		asker.askedBy.remove(me);
		notice(me, who, "reqaddfrd", obj("frduid", me, "frduname", u.uname, "frduavatar", u.avatar, "reqtype", 1));
		return ok(new JsonObject());
	}

	private String delfrd(String me, JsonObject p)
	{
		String who = s(p, "frduid");
		User u = users.get(me);
		User other = users.get(String.valueOf(who));
		if (other == null || !u.friends.containsKey(who))
		{
			return fail(NOT_FOUND, "对方不是您的好友");
		}
		u.friends.remove(who);
		u.seesMe.remove(who);
		other.friends.remove(me);
		other.seesMe.remove(me);
		notice(me, who, "delfrd", obj("frduid", me, "frduname", u.uname, "frduavatar", u.avatar));
		return ok(new JsonObject());
	}

	private String updatefrdmark(String me, JsonObject p)
	{
		String who = s(p, "frduid");
		User u = users.get(me);
		if (who == null || !u.friends.containsKey(who))
		{
			return fail(NOT_FOUND, "对方不是您的好友");
		}
		String mark = s(p, "mark");
		u.friends.put(who, mark == null ? "" : mark);
		return ok(new JsonObject());
	}

	// ---- positions

	private String authlbsinfo(String me, JsonObject p)
	{
		String who = s(p, "objid");
		User u = users.get(me);
		if (who == null || !u.friends.containsKey(who))
		{
			return fail(NOT_FOUND, "对方不是您的好友");
		}
		if ("yes".equals(s(p, "authstatus")))
		{
			u.seesMe.add(who);
		}
		else
		{
			u.seesMe.remove(who);
		}
		return ok(new JsonObject());
	}

	private String newlbsinfo(String me, JsonObject p)
	{
		JsonObject lbs = o(p, "lbs");
		if (lbs == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		Position pos = new Position();
		try
		{
			pos.longitude = Double.parseDouble(s(lbs, "longitude"));
			pos.latitude = Double.parseDouble(s(lbs, "latitude"));
			pos.altitude = s(lbs, "altitude") == null ? 0 : Double.parseDouble(s(lbs, "altitude"));
			pos.tm = s(p, "localtm") == null ? System.currentTimeMillis() / 1000 : Long.parseLong(s(p, "localtm"));
		}
		catch (RuntimeException e)
		{
			return fail(BAD_PARAMS, "位置参数错误");
		}
		pos.type = s(lbs, "type") == null ? "GPS" : s(lbs, "type");
		pos.desc = s(lbs, "desc") == null ? "" : s(lbs, "desc");
		users.get(me).positions.add(pos);
		return ok(new JsonObject());
	}

	private JsonObject position(Position pos)
	{
		return obj("desc", pos.desc, "longitude", pos.longitude, "latitude", pos.latitude, "altitude", pos.altitude, "tm", pos.tm,
				"type", pos.type);
	}

	private String getfrdlbsinfo(String me, JsonObject p)
	{
		String who = s(p, "frduid");
		User f = users.get(String.valueOf(who));
		if (f == null)
		{
			return fail(NOT_FOUND, "该用户不存在");
		}
		if (!who.equals(me) && !(f.friends.containsKey(me) && f.seesMe.contains(me)))
		{
			return fail(DENIED, "对方未授权您查看位置");
		}
		long stm = longOr(s(p, "stm"), 0);
		long etm = longOr(s(p, "etm"), Long.MAX_VALUE);
		JsonArray list = new JsonArray();
		List<Position> newestFirst = new ArrayList<Position>(f.positions);
		Collections.reverse(newestFirst);
		for (Position pos : newestFirst)
		{
			if (pos.tm >= stm && pos.tm <= etm)
			{
				list.add(position(pos));
			}
		}
		return ok(page(list, o(p, "page"), 10));
	}

	private String getlastlbsinfoforgu(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null)
		{
			return fail(NOT_FOUND, "该群组不存在");
		}
		if (!g.members.contains(me))
		{
			return fail(DENIED, "您不是该群成员");
		}
		if ("1".equals(g.model) && !g.cuid.equals(me))
		{
			return fail(DENIED, "该群只有群主可查看成员位置");
		}
		JsonArray list = new JsonArray();
		for (String uid : g.members)
		{
			List<Position> all = users.get(uid).positions;
			if (!all.isEmpty())
			{
				JsonObject o = position(all.get(all.size() - 1));
				o.addProperty("uid", uid);
				list.add(o);
			}
		}
		return ok(list);
	}

	// ---- groups

	private JsonObject groupItem(Group g)
	{
		return obj("gid", g.gid, "cuid", g.cuid, "ctime", g.ctime, "nm", g.nm, "model", g.model, "avatar", g.avatar);
	}

	private String creategroup(String me, JsonObject p)
	{
		JsonObject gp = o(p, "gpinfo");
		String nm = gp == null ? null : s(gp, "nm");
		if (nm == null || nm.isEmpty())
		{
			return fail(BAD_PARAMS, "群名称不能为空");
		}
		Group g = new Group();
		g.gid = String.valueOf(nextGid++);
		g.cuid = me;
		g.nm = nm.toLowerCase();
		// the create tab sends 0 when no mode was chosen
		g.model = "2".equals(s(gp, "model")) || "3".equals(s(gp, "model")) ? s(gp, "model") : "1";
		g.ctime = String.valueOf(System.currentTimeMillis());
		g.members.add(me);
		groups.put(g.gid, g);
		return ok(obj("gid", g.gid));
	}

	private String searchgroup(JsonObject p)
	{
		JsonObject data = o(p, "data");
		String key = data == null ? null : s(data, "keynm");
		String value = data == null ? null : s(data, "value");
		if (key == null || value == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		JsonArray list = new JsonArray();
		for (Group g : groups.values())
		{
			boolean hit = ("ID".equals(key) && g.gid.equals(value)) || ("NM".equals(key) && g.nm.contains(value.toLowerCase()))
					|| ("UNM".equals(key) && users.get(g.cuid).uname.contains(value));
			if (hit)
			{
				list.add(groupItem(g));
			}
		}
		return ok(obj("list", list));
	}

	private String ingrouplist(String me, JsonObject p)
	{
		JsonArray list = new JsonArray();
		for (Group g : groups.values())
		{
			if (g.members.contains(me))
			{
				list.add(groupItem(g));
			}
		}
		return ok(page(list, o(p, "page"), 100));
	}

	/** Members see the member list, an applicant an empty one, anyone else a failure. */
	private String groupinfo(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null)
		{
			return fail(NOT_FOUND, "该群组不存在");
		}
		JsonArray list = new JsonArray();
		if (g.members.contains(me))
		{
			Map<String, String> marks = users.get(me).friends;
			for (String uid : g.members)
			{
				User m = users.get(uid);
				String mark = marks.get(uid);
				list.add(obj("uid", uid, "avatar", m.avatar, "nm", m.uname, "mark", mark == null ? "" : mark));
			}
		}
		else if (!g.applicants.contains(me))
		{
			return fail(DENIED, "您不是该群成员");
		}
		return ok(obj("groupid", g.gid, "name", g.nm, "model", g.model, "avatar", g.avatar, "master", g.cuid, "list", list));
	}

	private Group ownedGroup(String me, String gid)
	{
		Group g = groups.get(String.valueOf(gid));
		return g != null && g.cuid.equals(me) ? g : null;
	}

	private String updategroupinfo(String me, JsonObject p)
	{
		Group g = ownedGroup(me, s(p, "gid"));
		JsonObject ginfo = o(p, "ginfo");
		if (g == null || ginfo == null)
		{
			return fail(DENIED, "只有群主可以修改群资料");
		}
		if (s(ginfo, "name") != null && !s(ginfo, "name").isEmpty())
		{
			g.nm = s(ginfo, "name").toLowerCase();
		}
		if (s(ginfo, "model") != null)
		{
			g.model = s(ginfo, "model");
		}
		return ok(new JsonObject());
	}

	private String updategroupavatar(String me, JsonObject p, List<Upload> uploads)
	{
		Group g = ownedGroup(me, s(p, "groupid"));
		if (g == null)
		{
			return fail(DENIED, "只有群主可以修改群头像");
		}
		String url = save(uploads, s(p, "fkeyname"));
		if (url == null)
		{
			return fail(BAD_PARAMS, "文件不能为空");
		}
		g.avatar = url;
		return ok(obj("avatarurl", url));
	}

	private List<String> uids(JsonObject p)
	{
		List<String> out = new ArrayList<String>();
		if (p.has("users") && p.get("users").isJsonArray())
		{
			for (JsonElement e : p.getAsJsonArray("users"))
			{
				String uid = e.isJsonObject() ? s(e.getAsJsonObject(), "uid") : e.getAsString();
				if (uid != null)
				{
					out.add(uid);
				}
			}
		}
		return out;
	}

	/** A member invites users; each gets an invitetogroup notice. */
	private String addtogroup(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null || !g.members.contains(me))
		{
			return fail(DENIED, "您不是该群成员");
		}
		User u = users.get(me);
		for (String uid : uids(p))
		{
			if (users.containsKey(uid) && !g.members.contains(uid))
			{
				g.invited.put(uid, me);
				notice(me, uid, "invitetogroup", obj("invuid", me, "invname", u.uname, "frduavatar", u.avatar, "groupid", g.gid,
						"groupname", g.nm));
			}
		}
		return ok(obj("status", 1));
	}

	/** The invitee answers; the inviter gets reqinvitetogroup. */
	private String reqaddtogroup(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null)
		{
			return fail(NOT_FOUND, "该群组不存在");
		}
		if (g.members.contains(me))
		{
			g.invited.remove(me);
			return fail(HANDLED, "您已是该群成员");
		}
		String inviter = g.invited.remove(me);
		if (inviter == null)
		{
			return fail(HANDLED, "该邀请已处理");
		}
		boolean agree = "1".equals(s(p, "agree"));
		if (agree)
		{
			g.members.add(me);
			g.applicants.remove(me);
		}
		User u = users.get(me);
		notice(me, inviter, "reqinvitetogroup", obj("uid", me, "name", u.uname, "groupid", g.gid, "groupname", g.nm, "frduavatar",
				u.avatar, "reqtype", agree ? 1 : 0));
		return ok(obj("status", "1"));
	}

	/** A user applies to join; the owner gets intogroup. */
	private String intogroup(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null)
		{
			return fail(NOT_FOUND, "该群组不存在");
		}
		if (g.members.contains(me))
		{
			return ok(obj("status", "2"));
		}
		g.applicants.add(me);
		User u = users.get(me);
		notice(me, g.cuid, "intogroup", obj("requid", me, "reqname", u.uname, "frduavatar", u.avatar, "groupid", g.gid));
		return ok(obj("status", "1"));
	}

	/** The owner answers an application; the applicant gets reqintogroup. */
	private String acceptintogroup(String me, JsonObject p)
	{
		Group g = ownedGroup(me, s(p, "groupid"));
		if (g == null)
		{
			return fail(DENIED, "只有群主可以审核");
		}
		String who = s(p, "requid");
		if (who == null || !g.applicants.remove(who))
		{
			return fail(HANDLED, g.members.contains(who) ? "对方已是群成员" : "该申请已处理");
		}
		boolean agree = "1".equals(s(p, "agree"));
		if (agree)
		{
			g.members.add(who);
			g.invited.remove(who);
		}
		notice(me, who, "reqintogroup", obj("groupid", g.gid, "groupname", g.nm, "groupavatar", g.avatar, "reqtype", agree ? 1 : 0));
		return ok(obj("status", "1"));
	}

	private String removeuser(String me, JsonObject p)
	{
		Group g = ownedGroup(me, s(p, "groupid"));
		if (g == null)
		{
			return fail(DENIED, "只有群主可以移除成员");
		}
		User owner = users.get(me);
		for (String uid : uids(p))
		{
			if (!uid.equals(me) && g.members.remove(uid))
			{
				notice(me, uid, "removegroupuser", obj("remname", owner.uname, "groupid", g.gid, "groupname", g.nm, "groupavatar",
						g.avatar));
			}
		}
		return ok(obj("status", 1));
	}

	private String outoffgroup(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null || !g.members.contains(me))
		{
			return fail(NOT_FOUND, "您不是该群成员");
		}
		if (g.cuid.equals(me))
		{
			return ok(obj("status", "2"));
		}
		g.members.remove(me);
		return ok(obj("status", "1"));
	}

	private String disgroup(String me, JsonObject p)
	{
		JsonObject gp = o(p, "gpinfo");
		String gid = gp == null ? s(p, "groupid") : s(gp, "groupid");
		Group g = groups.get(String.valueOf(gid));
		if (g == null)
		{
			return fail(NOT_FOUND, "该群组不存在");
		}
		if (!g.cuid.equals(me))
		{
			return ok(obj("flag", "2"));
		}
		groups.remove(g.gid);
		User owner = users.get(me);
		for (String uid : g.members)
		{
			if (!uid.equals(me))
			{
				notice(me, uid, "disgroup", obj("disname", owner.uname, "groupid", g.gid, "groupname", g.nm, "frduavatar", g.avatar));
			}
		}
		return ok(obj("flag", "1"));
	}

	// ---- chat relay

	private String peerchat(String me, JsonObject p)
	{
		String to = s(p, "touid");
		if (to == null || !users.get(me).friends.containsKey(to))
		{
			return fail(DENIED, "对方不是您的好友");
		}
		if (p.get("msg") == null || s(p, "msgtype") == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		JsonObject body = obj("uid", me, "touid", to, "msgtype", s(p, "msgtype"));
		body.add("msg", p.get("msg"));
		chat(me, to, "peermsg", body);
		return ok(obj("msgid", s(p, "msgid")));
	}

	private String mulchat(String me, JsonObject p)
	{
		Group g = groups.get(String.valueOf(s(p, "groupid")));
		if (g == null || !g.members.contains(me))
		{
			return fail(DENIED, "您不是该群成员");
		}
		if (p.get("msg") == null || s(p, "msgtype") == null)
		{
			return fail(BAD_PARAMS, "参数错误");
		}
		User u = users.get(me);
		for (String uid : g.members)
		{
			if (!uid.equals(me))
			{
				JsonObject body = obj("uinfo", obj("uid", me, "unm", u.uname, "avatar", u.avatar), "ginfo", obj("groupid", g.gid),
						"msgtype", s(p, "msgtype"));
				body.add("msg", p.get("msg"));
				chat(me, uid, "mulmsg", body);
			}
		}
		return ok(obj("msgid", s(p, "msgid")));
	}

	// ---- helpers

	private void notice(String from, String to, String command, JsonObject body)
	{
		chat(from, to, command, body);
	}

	private void chat(String from, String to, String command, JsonObject body)
	{
		JsonObject message = obj("head", obj("command", command, "timestemp", String.valueOf(stamp())), "body", body);
		xmpp.store(from, to, gson.toJson(message));
	}

	/** Milliseconds, strictly increasing, so that no two notices share a timestamp. */
	private long stamp()
	{
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	/** {"total","index","list"} for one page of the list (page {"pcount","index"}, both optional). */
	private JsonObject page(JsonArray all, JsonObject page, int defaultCount)
	{
		int count = (int) longOr(page == null ? null : s(page, "pcount"), defaultCount);
		int index = (int) longOr(page == null ? null : s(page, "index"), 1);
		if (count <= 0)
		{
			count = defaultCount;
		}
		if (index <= 0)
		{
			index = 1;
		}
		JsonArray list = new JsonArray();
		for (int i = (index - 1) * count; i < all.size() && i < index * count; i++)
		{
			list.add(all.get(i));
		}
		return obj("total", all.size(), "index", index, "list", list);
	}

	private String ok(JsonElement info)
	{
		return gson.toJson(obj("rt", 1, "info", info, "msg", obj("code", OK, "txt", "")));
	}

	private String fail(String code, String txt)
	{
		return gson.toJson(obj("rt", 0, "info", new JsonObject(), "msg", obj("code", code, "txt", txt)));
	}

	static JsonObject obj(Object... kv)
	{
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
		{
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add(k, (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty(k, (Number) v);
			else
				o.addProperty(k, v == null ? null : v.toString());
		}
		return o;
	}

	/** A member as text, whether the app sent it quoted or as a number; null if absent. */
	static String s(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
		{
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A member as an object, also when it came as JSON text. */
	static JsonObject o(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		if (e != null && e.isJsonPrimitive())
		{
			try
			{
				e = JsonParser.parseString(e.getAsString());
			}
			catch (RuntimeException ex)
			{
				return null;
			}
		}
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static long longOr(String text, long otherwise)
	{
		try
		{
			return text == null ? otherwise : Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	static String md5(String text)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
