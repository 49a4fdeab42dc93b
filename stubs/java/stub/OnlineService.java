// Stand-in for the SDK's online game service, which can't be had here. A small HTTP server on a
// free loopback port that keeps its state in memory and answers each POST <path> (form-encoded
// parameters, session_key naming the signed-in player) with the JSON that
// com.wiyun.game.event.ResponseParser reads for that reply's type. What the app sends is stored and
// comes back; what only the service could create (app catalogue, achievement and challenge
// definitions, recharge methods, packages) comes from stubs/seed.json, its images (plain placeholder
// PNGs) from stubs/files/, served at file/NAME. Errors answer a status >= 300
// with a plain message. Recharge orders stay unpaid until a test calls markPaid(orderId). Achievements
// are unlocked by the game's report, unlock(username, id), which tests and Play call.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class OnlineService {
	private static final int PAGE = 25;
	private static final long DAY = 24L * 3600 * 1000;

	private final HttpServer server;
	private final Map<String, Object> seed;
	private final java.nio.file.Path seedDir;
	private int seq;
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	// Each list holds records (Maps) with an "owner" or "user_id" field saying whose they are.
	private final List<Map<String, Object>> messages = new ArrayList<>(), notices = new ArrayList<>(),
			scores = new ArrayList<>(), topics = new ArrayList<>(), posts = new ArrayList<>(),
			challenges = new ArrayList<>(), entries = new ArrayList<>(), saves = new ArrayList<>(),
			invitations = new ArrayList<>(), unlocks = new ArrayList<>();

	/** Starts the stand-in on a free loopback port with the seed file stubs/seed.json. */
	public static OnlineService start() throws IOException {
		return new OnlineService("stubs/seed.json");
	}

	@SuppressWarnings("unchecked")
	public OnlineService(String seedFile) throws IOException {
		seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		seedDir = Paths.get(seedFile).toAbsolutePath().getParent();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::exchange);
		server.start();
	}

	/** The base URL, ending with '/'. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The payment provider's confirmation: the order becomes paid and its points are credited. */
	public synchronized void markPaid(String orderId) {
		Map<String, Object> o = orders.get(orderId);
		o.put("status", "fulfilled");
		Map<String, Object> u = users.get(o.get("user_id"));
		u.put("point", num(u.get("point")) + num(o.get("points")));
	}

	/**
	 * The named player's game reports its score for the earliest challenge the player has not
	 * played yet (this game has no challenge mode to send it): above the challenge's score wins,
	 * below loses, equal draws; the bid moves from the loser to the winner.
	 */
	public synchronized void finishChallenge(String username, int score) {
		Map<String, Object> u = byName(username), e = null;
		for (Map<String, Object> x : mine(entries, "user_id", u.get("user_id")))
			if (e == null && num(x.get("status")) == -2) e = x;
		Map<String, Object> c = challenge((String) e.get("challenge_id"));
		int result = Long.compare(score, num(c.get("score")));
		e.put("status", 1);
		e.put("result", result);
		e.put("score", score);
		long bid = num(c.get("bid_point")) * result;
		u.put("point", num(u.get("point")) + bid);
		Map<String, Object> from = user((String) c.get("user_id"));
		from.put("point", num(from.get("point")) - bid);
	}

	/** The game's report that a player unlocked an achievement of the seed (no request of the app makes one). */
	public synchronized void unlock(String username, String achievementId) {
		Map<String, Object> a = found(find(seedList("achievements"), "id", achievementId), "achievement");
		unlocks.add(rec("achievement_id", a.get("id"), "user_id", found(byName(username), "player").get("user_id"),
				"time", System.currentTimeMillis()));
	}

	private static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			if (path.startsWith("file/")) {
				body = files.get(path.substring(5));
				// the seed's images (app icons, screenshots) sit in files/ beside it
				java.nio.file.Path seeded = seedDir.resolve("files").resolve(path.substring(5)).normalize();
				if (body == null && seeded.startsWith(seedDir) && Files.isRegularFile(seeded))
					body = Files.readAllBytes(seeded);
				type = "application/octet-stream";
				if (body == null) throw new Fail(404, "Not found");
			} else if (path.startsWith("pay/")) {
				type = "text/html";
				body = ("<html><body><p>Order " + path.substring(4)
						+ ": waiting for payment (online-service stand-in).</p></body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				synchronized (this) {
					body = Json.write(handle(path, p)).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Fail f) {
			status = f.status;
			type = "text/plain";
			body = f.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			type = "text/plain";
			body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<>();
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private Object handle(String path, Map<String, String> p) {
		long now = System.currentTimeMillis();
		if (path.equals("user/register")) {
			String name = need(p, "username");
			if (byName(name) != null) throw new Fail(409, "The name " + name + " is taken.");
			Map<String, Object> u = rec("user_id", "u" + (++seq), "username", name, "gender", p.getOrDefault("gender", "M"),
					"avatar", "", "point", num(seed.get("start_point")), "searchable", true, "show_online", true,
					"bind_email", "", "bind_mobile", "", "password", "");
			users.put((String) u.get("user_id"), u);
			return rec("user_id", name);
		}
		if (path.equals("user/login")) {
			Map<String, Object> u = p.containsKey("user_id") ? user(p.get("user_id")) : byName(need(p, "username"));
			if (u == null) throw new Fail(404, "No player with that name.");
			String key = UUID.randomUUID().toString();
			sessions.put(key, (String) u.get("user_id"));
			Map<String, Object> r = userJson(u, u);
			r.put("session_key", key);
			return r;
		}
		if (path.equals("user/bound")) {
			if (users.isEmpty()) return rec("new", true, "username", "");
			return list(users.values(), null);
		}
		if (path.equals("user/info")) return userJson(user(need(p, "user_id")), viewer(p));
		Map<String, Object> me = viewer(p);
		// user/bind takes a bound account back with its password without a session (a new device)
		if (me == null && !path.equals("user/bind")) throw new Fail(401, "Please sign in first.");
		String uid = me == null ? null : (String) me.get("user_id");
		switch (path) {
			case "user/bind": {
				String email = p.get("email"), mobile = p.get("username"), pwd = need(p, "password");
				Map<String, Object> u = find(users.values(), email != null ? "bind_email" : "bind_mobile", email != null ? email : mobile);
				if (u == null) {
					if (me == null) throw new Fail(404, "No account is bound to that.");
					me.put(email != null ? "bind_email" : "bind_mobile", email != null ? email : mobile);
					me.put("password", pwd);
					u = me;
				} else if (!pwd.equals(u.get("password"))) throw new Fail(403, "Wrong password.");
				return userJson(u, me);
			}
			case "user/unbind":
				me.put("bind_email", "");
				me.put("bind_mobile", "");
				me.put("password", "");
				return userJson(me, me);
			case "user/settings":
				me.put("searchable", Boolean.valueOf(p.get("searchable")));
				me.put("show_online", Boolean.valueOf(p.get("show_online")));
				return userJson(me, me);
			case "user/name": {
				Map<String, Object> other = byName(need(p, "username"));
				if (other != null && other != me) throw new Fail(409, "The name " + p.get("username") + " is taken.");
				me.put("username", p.get("username"));
				return userJson(me, me);
			}
			case "user/portrait":
				me.put("avatar", store("avatar-" + uid + "-" + (++seq), need(p, "image")));
				return userJson(me, me);
			case "user/portrait/reset":
				me.put("avatar", "");
				return userJson(me, me);
			case "user/search": {
				String key = need(p, "keyword").toLowerCase();
				List<Map<String, Object>> found = new ArrayList<>();
				for (Map<String, Object> u : users.values())
					if (u != me && Boolean.TRUE.equals(u.get("searchable")) && ((String) u.get("username")).toLowerCase().contains(key))
						found.add(u);
				return page(list(found, me), p);
			}
			case "user/nearby": {
				me.put("lat", Double.valueOf(need(p, "lat")));
				me.put("lon", Double.valueOf(need(p, "lon")));
				return page(list(nearby(me, users.values()), me), p);
			}
			case "friend/list":
				return list(users(friendsOf(p.getOrDefault("user_id", uid))), me);
			case "friend/requests": {
				String to = p.getOrDefault("user_id", uid);
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> u : users.values())
					if (friendsOf((String) u.get("user_id")).contains(to) && !friendsOf(to).contains(u.get("user_id"))) l.add(u);
				return list(l, me);
			}
			case "friend/add": {
				Map<String, Object> u = user(need(p, "user_id"));
				friendsOf(uid).add((String) u.get("user_id"));
				if (friendsOf((String) u.get("user_id")).contains(uid)) notice(u, "friends_accept", me, now);
				else notice(u, "friends_invite", me, now, "message", p.getOrDefault("message", ""));
				return userJson(u, me);
			}
			case "friend/remove":
				friendsOf(uid).remove(need(p, "user_id"));
				return rec();
			case "message/send": {
				Map<String, Object> to = user(need(p, "user_id"));
				Map<String, Object> m = rec("id", "m" + (++seq), "sender_id", uid, "owner", to.get("user_id"),
						"content", need(p, "content"), "time", now, "read", false);
				messages.add(m);
				notice(to, "messages_received", me, now);
				return messageJson(m);
			}
			case "message/list": {
				String other = need(p, "user_id");
				List<Object> l = new ArrayList<>();
				// newest first: MessageList reverses each page and puts it above the rows it has
				for (Map<String, Object> m : messages)
					if (between(m, uid, other)) l.add(0, messageJson(m));
				return page(l, p);
			}
			case "message/read":
				for (Map<String, Object> m : messages)
					if (uid.equals(m.get("owner")) && need(p, "user_id").equals(m.get("sender_id"))) m.put("read", true);
				return rec();
			case "message/threads": {
				Map<String, Map<String, Object>> threads = new LinkedHashMap<>();
				for (int i = messages.size() - 1; i >= 0; i--) {
					Map<String, Object> m = messages.get(i);
					String other = uid.equals(m.get("sender_id")) ? (String) m.get("owner") : (String) m.get("sender_id");
					if (!between(m, uid, other)) continue;
					Map<String, Object> t = threads.get(other);
					if (t == null) {
						Map<String, Object> u = user(other);
						threads.put(other, t = rec("user_id", other, "username", u.get("username"), "avatar", u.get("avatar"),
								"gender", u.get("gender"), "last_sent_time", m.get("time"), "last_message", m.get("content"),
								"unread_message_count", 0));
					}
					if (uid.equals(m.get("owner")) && !Boolean.TRUE.equals(m.get("read")))
						t.put("unread_message_count", num(t.get("unread_message_count")) + 1);
				}
				return page(new ArrayList<Object>(threads.values()), p);
			}
			case "notice/list": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> n : mine(notices, "owner", uid))
					l.add(0, rec("id", n.get("id"), "type", n.get("type"), "body", n.get("body"), "time", n.get("time"),
							"gender", n.get("gender"), "params", n.get("params")));
				return page(l, p);
			}
			case "notice/clear": {
				List<String> ids = Arrays.asList(need(p, "ids").split(","));
				notices.removeIf(n -> uid.equals(n.get("owner")) && ids.contains(n.get("id")));
				return rec();
			}
			case "score/submit": {
				String lb = need(p, "leaderboard_id");
				long score = Long.parseLong(need(p, "score"));
				scores.add(rec("leaderboard_id", lb, "user_id", uid, "score", score, "time", now,
						"details", p.getOrDefault("details", ""), "tag", p.getOrDefault("tag", "")));
				int rank = 1;
				for (Map<String, Object> s : best(lb, "A", null, now))
					if (!uid.equals(s.get("user_id")) && num(s.get("score")) > score) rank++;
				return rec("rank", rank);
			}
			case "score/list":
			case "score/mine": {
				Set<String> only = null;
				if ("friends".equals(p.get("scope"))) {
					only = new HashSet<>(friendsOf(uid));
					only.add(uid);
				} else if ("nearby".equals(p.get("scope"))) {
					me.put("lat", Double.valueOf(need(p, "lat")));
					me.put("lon", Double.valueOf(need(p, "lon")));
					only = new HashSet<>();
					for (Map<String, Object> u : nearby(null, users.values())) only.add((String) u.get("user_id"));
				}
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> s : best(need(p, "leaderboard_id"), p.getOrDefault("period", "A"), only, now)) {
					Map<String, Object> u = user((String) s.get("user_id"));
					Map<String, Object> e = rec("id", s.get("user_id") + "-" + s.get("time"), "user_id", u.get("user_id"),
							"username", u.get("username"), "avatar", u.get("avatar"), "gender", u.get("gender"),
							"score", s.get("score"), "rank", l.size() + 1, "time", s.get("time"));
					if (path.equals("score/mine") && uid.equals(u.get("user_id"))) return e;
					l.add(e);
				}
				return path.equals("score/mine") ? rec() : page(l, p);
			}
			case "score/competitors": {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> s : best(need(p, "leaderboard_id"), "A", null, now))
					if (!uid.equals(s.get("user_id"))) l.add(user((String) s.get("user_id")));
				return list(l, me);
			}
			case "achievement/list":
			case "achievement/unlocked": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> a : seedList("achievements")) {
					Map<String, Object> u = find(mine(unlocks, "user_id", uid), "achievement_id", a.get("id"));
					if (path.equals("achievement/unlocked") ? u == null : p.containsKey("app_id") && !p.get("app_id").equals(a.get("app_id")))
						continue;
					Map<String, Object> r = new LinkedHashMap<>(a);
					r.put("completed", u != null);
					r.put("complete_time", u == null ? 0 : u.get("time"));
					l.add(r);
				}
				return page(l, p);
			}
			case "achievement/accomplishers": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> u : mine(unlocks, "achievement_id", need(p, "achievement_id"))) {
					Map<String, Object> who = user((String) u.get("user_id"));
					l.add(rec("user_id", who.get("user_id"), "username", who.get("username"), "avatar", who.get("avatar"),
							"gender", who.get("gender"), "point", who.get("point"), "complete_time", u.get("time")));
				}
				return page(l, p);
			}
			case "app/list": {
				String catalog = need(p, "catalog");
				Set<String> fav = new HashSet<>();
				for (String f : friendsOf(uid)) fav.addAll(favouritesOf(f));
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> a : seedList("apps"))
					if (((List<?>) a.get("catalogs")).contains(catalog) || catalog.equals("friend") && fav.contains(a.get("app_id")))
						l.add(appJson(a, uid, uid));
				return page(l, p);
			}
			case "app/user": {
				String owner = (String) user(need(p, "user_id")).get("user_id");
				List<Object> l = new ArrayList<>();
				for (String id : appsOf(owner)) l.add(appJson(app(id), owner, uid));
				return page(l, p);
			}
			case "app/detail": {
				Map<String, Object> a = new LinkedHashMap<>(app(need(p, "app_id")));
				a.put("app_icon", abs(a.get("app_icon")));
				a.put("screenshots", absUrls(a.get("screenshots")));
				a.put("downloads", absUrls(a.get("downloads")));
				return a;
			}
			case "app/packages":
				return page(new ArrayList<Object>(seedList("packages")), p);
			case "app/favorite":
				favouritesOf(uid).add((String) app(need(p, "favorite_app_id")).get("app_id"));
				return rec();
			case "app/unfavorite":
				favouritesOf(uid).remove(need(p, "favorite_app_id"));
				return rec();
			case "app/share": {
				Map<String, Object> a = app(need(p, "app_id"));
				for (String to : need(p, "user_ids").split(",")) {
					invitations.add(rec("id", "i" + (++seq), "owner", user(to).get("user_id"), "app_id", a.get("app_id"),
							"user_id", uid, "message", p.getOrDefault("message", ""), "sent_time", now));
					notice(user(to), "app_share", me, now, "app_id", a.get("app_id"), "app_name", a.get("app_name"),
							"app_icon", a.get("app_icon"), "message", p.getOrDefault("message", ""));
				}
				return rec();
			}
			case "invitation/list": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> i : mine(invitations, "owner", uid)) {
					Map<String, Object> a = app((String) i.get("app_id")), from = user((String) i.get("user_id"));
					l.add(rec("id", i.get("id"), "app_id", a.get("app_id"), "user_id", from.get("user_id"), "app_name", a.get("app_name"),
							"app_icon", abs(a.get("app_icon")), "username", from.get("username"), "avatar", from.get("avatar"),
							"message", i.get("message"), "sent_time", i.get("sent_time"), "gender", from.get("gender")));
				}
				return page(l, p);
			}
			case "invitation/delete":
				invitations.removeIf(i -> uid.equals(i.get("owner")) && (!p.containsKey("id") || p.get("id").equals(i.get("id"))));
				return rec();
			case "topic/post": {
				Map<String, Object> t = rec("id", "t" + (++seq), "app_id", need(p, "app_id"), "category", p.getOrDefault("category", "question"),
						"title", p.getOrDefault("title", ""), "content", need(p, "content"), "user_id", uid, "create_time", now,
						"last_time", now, "last_user_id", uid, "starred", new HashSet<String>());
				topics.add(0, t);
				return rec("id", t.get("id"));
			}
			case "topic/list": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> t : mine(topics, "app_id", need(p, "app_id")))
					l.add(rec("id", t.get("id"), "category", t.get("category"), "title", t.get("title"), "content", t.get("content"),
							"create_time", t.get("create_time"), "last_time", t.get("last_time"),
							"starred", ((Set<?>) t.get("starred")).contains(uid), "username", user((String) t.get("user_id")).get("username"),
							"last_username", user((String) t.get("last_user_id")).get("username")));
				return page(l, p);
			}
			case "topic/posts": {
				Map<String, Object> t = topic(need(p, "topic_id"));
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> r : mine(posts, "topic_id", t.get("id"))) l.add(postJson(r));
				Map<String, Object> r = page(l, p);
				r.put("topic", postJson(rec("id", t.get("id"), "user_id", t.get("user_id"), "title", t.get("title"),
						"content", t.get("content"), "time", t.get("create_time"))));
				return r;
			}
			case "topic/reply": {
				Map<String, Object> t = topic(need(p, "topic_id"));
				posts.add(rec("id", "p" + (++seq), "topic_id", t.get("id"), "user_id", uid, "title", t.get("title"),
						"content", need(p, "content"), "time", now));
				t.put("last_time", now);
				t.put("last_user_id", uid);
				if (!uid.equals(t.get("user_id")))
					notice(user((String) t.get("user_id")), "comment_new_reply", null, now, "app_id", t.get("app_id"),
							"topic_id", t.get("id"), "topic_title", t.get("title"));
				return rec();
			}
			case "topic/star":
			case "topic/unstar": {
				@SuppressWarnings("unchecked")
				Set<String> starred = (Set<String>) topic(need(p, "topic_id")).get("starred");
				if (path.equals("topic/star")) starred.add(uid); else starred.remove(uid);
				return rec();
			}
			case "challenge/definition":
				return definition(need(p, "definition_id"));
			case "challenge/send": {
				Map<String, Object> d = definition(need(p, "definition_id"));
				String blob = p.containsKey("blob") ? store("challenge-" + (++seq), p.get("blob")) : "";
				Map<String, Object> c = rec("id", "c" + (++seq), "definition_id", d.get("id"), "app_id", d.get("app_id"),
						"user_id", uid, "message", p.getOrDefault("message", ""), "bid_point", num(p.get("bid_point")),
						"score", num(p.get("score")), "blob", blob, "has_blob", !blob.isEmpty(), "time", now);
				challenges.add(0, c);
				for (String to : need(p, "user_ids").split(",")) {
					entries.add(rec("id", "e" + (++seq), "challenge_id", c.get("id"), "user_id", user(to).get("user_id"),
							"status", -2, "result", -2, "score", 0));
					notice(user(to), "challenge_to_user", me, now, "challenge_id", c.get("id"), "app_id", c.get("app_id"));
				}
				return rec("id", c.get("id"));
			}
			case "challenge/pending": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> e : mine(entries, "user_id", uid)) {
					Map<String, Object> c = challenge((String) e.get("challenge_id"));
					if (num(e.get("status")) != -2 || !c.get("app_id").equals(need(p, "app_id"))) continue;
					Map<String, Object> d = definition((String) c.get("definition_id")), from = user((String) c.get("user_id"));
					l.add(rec("definition_id", d.get("id"), "app_id", d.get("app_id"), "definition_name", d.get("name"),
							"definition_icon", d.get("icon"), "challenge_id", c.get("id"), "username", from.get("username"),
							"user_id", from.get("user_id"), "avatar", from.get("avatar"), "gender", from.get("gender"),
							"message", c.get("message"), "bid_point", c.get("bid_point"), "score", c.get("score"),
							"has_blob", c.get("has_blob"), "type", d.get("challenge_type"), "id", e.get("id"), "result", e.get("result")));
				}
				return page(l, p);
			}
			case "challenge/stats": {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> d : seedList("challenges")) {
					if (!d.get("app_id").equals(need(p, "app_id"))) continue;
					long[] n = new long[6];
					for (Map<String, Object> e : mine(entries, "user_id", uid)) {
						Map<String, Object> c = challenge((String) e.get("challenge_id"));
						int result = (int) num(e.get("result"));
						if (!c.get("definition_id").equals(d.get("id"))) continue;
						if (num(e.get("status")) == 2) n[3]++;
						if (num(e.get("status")) != 1) continue;
						n[result == 1 ? 0 : result == -1 ? 1 : 2]++;
						if (result == 1) n[4] += num(c.get("bid_point"));
						if (result == -1) n[5] -= num(c.get("bid_point"));
					}
					l.add(rec("id", d.get("id"), "name", d.get("name"), "icon", d.get("icon"), "win_count", n[0], "loss_count", n[1],
							"tie_count", n[2], "reject_count", n[3], "win_point", n[4], "loss_point", n[5]));
				}
				return page(l, p);
			}
			case "challenge/history":
			case "challenge/mine": {
				List<Object> l = new ArrayList<>();
				boolean mineOnly = path.equals("challenge/mine");
				for (Map<String, Object> c : challenges) {
					if (!c.get("definition_id").equals(need(p, "definition_id"))) continue;
					List<Map<String, Object>> es = mine(entries, "challenge_id", c.get("id"));
					Map<String, Object> e = find(es, "user_id", uid), d = definition((String) c.get("definition_id"));
					if (mineOnly ? !uid.equals(c.get("user_id")) : e == null) continue;
					Map<String, Object> from = user((String) c.get("user_id"));
					Map<String, Object> r = rec("app_id", c.get("app_id"), "name", d.get("name"), "icon", d.get("icon"));
					r.putAll(bid(c, from));
					r.put("result", mineOnly ? es.get(0).get("result") : e.get("result"));
					if (mineOnly) {
						Map<String, Object> target = user((String) es.get(0).get("user_id"));
						r.put("user_count", es.size());
						r.put("username", target.get("username"));
						r.put("avatar", target.get("avatar"));
					}
					l.add(r);
				}
				return page(l, p);
			}
			case "challenge/detail": {
				Map<String, Object> c = challenge(need(p, "challenge_id"));
				Map<String, Object> d = definition((String) c.get("definition_id"));
				Map<String, Object> r = rec("definition_id", d.get("id"), "app_id", d.get("app_id"), "definition_name", d.get("name"),
						"definition_icon", d.get("icon"));
				r.putAll(bid(c, user((String) c.get("user_id"))));
				List<Object> items = new ArrayList<>();
				for (Map<String, Object> e : mine(entries, "challenge_id", c.get("id"))) {
					Map<String, Object> u = user((String) e.get("user_id"));
					items.add(rec("id", e.get("id"), "user_id", u.get("user_id"), "username", u.get("username"), "avatar", u.get("avatar"),
							"gender", u.get("gender"), "result", e.get("result"), "score", e.get("score"), "status", e.get("status")));
				}
				r.put("items", items);
				return r;
			}
			case "challenge/withdraw": {
				Map<String, Object> e = find(mine(entries, "user_id", uid), "id", need(p, "id"));
				e.put("status", 2);
				e.put("result", 2);
				return rec();
			}
			case "challenge/cancel": {
				Map<String, Object> c = challenge(need(p, "challenge_id"));
				if (!uid.equals(c.get("user_id"))) throw new Fail(403, "Only the sender can cancel a challenge.");
				challenges.remove(c);
				entries.removeIf(e -> c.get("id").equals(e.get("challenge_id")));
				return rec();
			}
			case "game/save": {
				String id = "s" + (++seq);
				saves.add(rec("id", id, "user_id", uid, "name", p.getOrDefault("name", ""), "description", p.getOrDefault("description", ""),
						"save_time", now, "image", p.containsKey("image") ? store(id + "-image", p.get("image")) : "",
						"blob", store(id + "-blob", need(p, "blob"))));
				return rec("id", id);
			}
			case "game/saves":
				return page(new ArrayList<Object>(mine(saves, "user_id", uid)), p);
			case "game/delete":
				saves.removeIf(s -> uid.equals(s.get("user_id")) && need(p, "id").equals(s.get("id")));
				return rec();
			case "recharge/methods":
				return seedList("recharge_methods");
			case "recharge/card":
			case "recharge/order": {
				Map<String, Object> m = path.equals("recharge/card") ? find(seedList("recharge_methods"), "id", need(p, "method_id"))
						: find(seedList("recharge_methods"), "channel_type", need(p, "channel_type"));
				if (m == null) throw new Fail(404, "No such recharge method.");
				double amount = Double.parseDouble(need(p, "amount"));
				String id = "o" + (++seq);
				orders.put(id, rec("id", id, "user_id", uid, "name", m.get("name"), "description", p.getOrDefault("channel", ""),
						"amount", amount, "points", Math.round(amount * num(m.get("exchange"))), "time", now, "status", "pending"));
				return path.equals("recharge/card") ? rec("order_id", id) : rec("redirect_url", url() + "pay/" + id);
			}
			case "recharge/status": {
				Map<String, Object> o = orders.get(need(p, "order_id"));
				if (o == null || !uid.equals(o.get("user_id"))) throw new Fail(404, "No such order.");
				return o;
			}
			case "recharge/history": {
				List<Object> l = new ArrayList<>(mine(new ArrayList<>(orders.values()), "user_id", uid));
				Collections.reverse(l);
				// the whole history: RechargeHistory asks for no further page
				return rec("total_count", l.size(), "items", l);
			}
			default:
				throw new Fail(404, "Unknown request " + path);
		}
	}

	// ---- records -------------------------------------------------------------------------------

	private static Map<String, Object> rec(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static long num(Object o) {
		return o == null ? 0 : o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) throw new Fail(400, "Missing " + name + ".");
		return v;
	}

	private static Map<String, Object> find(Iterable<Map<String, Object>> l, String key, Object value) {
		for (Map<String, Object> m : l)
			if (value != null && value.equals(m.get(key))) return m;
		return null;
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> l, String key, Object value) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> m : l)
			if (value.equals(m.get(key))) r.add(m);
		return r;
	}

	private static Map<String, Object> found(Map<String, Object> m, String what) {
		if (m == null) throw new Fail(404, "No such " + what + ".");
		return m;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> seedList(String name) {
		return (List<Map<String, Object>>) seed.get(name);
	}

	private Map<String, Object> user(String id) {
		return found(users.get(id), "player");
	}

	private Map<String, Object> byName(String name) {
		return find(users.values(), "username", name);
	}

	private Map<String, Object> viewer(Map<String, String> p) {
		return users.get(sessions.get(p.get("session_key")));
	}

	private Map<String, Object> app(String id) {
		return found(find(seedList("apps"), "app_id", id), "app");
	}

	private Map<String, Object> definition(String id) {
		return found(find(seedList("challenges"), "id", id), "challenge definition");
	}

	private Map<String, Object> challenge(String id) {
		return found(find(challenges, "id", id), "challenge");
	}

	private Map<String, Object> topic(String id) {
		return found(find(topics, "id", id), "topic");
	}

	private Set<String> friendsOf(String uid) {
		return friends.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<>());
	}

	private Set<String> favouritesOf(String uid) {
		return favourites.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<>());
	}

	/** A player's games: the game that hosts this SDK (seed host_app), which every player plays, and their favourites. */
	private Set<String> appsOf(String uid) {
		Set<String> l = new java.util.LinkedHashSet<>();
		l.add((String) seed.get("host_app"));
		l.addAll(favouritesOf(uid));
		return l;
	}

	/** The seed's image and link paths (file/NAME) as URLs of this server. */
	private Object abs(Object path) {
		return path instanceof String && ((String) path).startsWith("file/") ? url() + path : path;
	}

	private List<Object> absUrls(Object records) {
		List<Object> l = new ArrayList<>();
		for (Object o : (List<?>) records) {
			Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
			r.put("url", abs(r.get("url")));
			r.put("icon", abs(r.get("icon")));
			l.add(r);
		}
		return l;
	}

	private List<Map<String, Object>> users(Set<String> ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String id : ids) l.add(user(id));
		return l;
	}

	/** Saves uploaded base64 bytes and gives the URL they are served at. */
	private String store(String name, String base64) {
		files.put(name, Base64.getDecoder().decode(base64));
		return url() + "file/" + name;
	}

	private void notice(Map<String, Object> to, String type, Map<String, Object> from, long now, Object... params) {
		Map<String, Object> ps = from == null ? rec()
				: rec("user_id", from.get("user_id"), "username", from.get("username"), "avatar", from.get("avatar"));
		ps.putAll(rec(params));
		notices.add(rec("id", "n" + (++seq), "owner", to.get("user_id"), "type", type, "time", now, "body", "",
				"gender", from == null ? "" : from.get("gender"), "params", ps));
	}

	private static boolean between(Map<String, Object> m, String a, String b) {
		return a.equals(m.get("sender_id")) && b.equals(m.get("owner")) || b.equals(m.get("sender_id")) && a.equals(m.get("owner"));
	}

	/** Players with a known place other than me, nearest to me first. */
	private static List<Map<String, Object>> nearby(Map<String, Object> me, Iterable<Map<String, Object>> all) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> u : all)
			if (u != me && u.containsKey("lat")) l.add(u);
		if (me != null)
			l.sort(Comparator.comparingDouble(u -> Math.hypot((Double) u.get("lat") - (Double) me.get("lat"),
					(Double) u.get("lon") - (Double) me.get("lon"))));
		return l;
	}

	/** Each player's best score on a leaderboard within the period (A all, D/W/M last day/week/month), best first. */
	private List<Map<String, Object>> best(String lb, String period, Set<String> only, long now) {
		long since = period.equals("D") ? now - DAY : period.equals("W") ? now - 7 * DAY : period.equals("M") ? now - 30 * DAY : 0;
		Map<String, Map<String, Object>> best = new LinkedHashMap<>();
		for (Map<String, Object> s : scores) {
			String u = (String) s.get("user_id");
			if (!lb.equals(s.get("leaderboard_id")) || num(s.get("time")) < since || only != null && !only.contains(u)) continue;
			if (!best.containsKey(u) || num(best.get(u).get("score")) < num(s.get("score"))) best.put(u, s);
		}
		List<Map<String, Object>> l = new ArrayList<>(best.values());
		l.sort((a, b) -> Long.compare(num(b.get("score")), num(a.get("score"))));
		return l;
	}

	// ---- replies -------------------------------------------------------------------------------

	private Map<String, Object> userJson(Map<String, Object> u, Map<String, Object> viewer) {
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("password");
		r.put("online", 1);
		r.put("friend", viewer != null && friendsOf((String) viewer.get("user_id")).contains(u.get("user_id")));
		return r;
	}

	private List<Object> list(Iterable<Map<String, Object>> us, Map<String, Object> viewer) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> u : us) l.add(userJson(u, viewer));
		return l;
	}

	private static Map<String, Object> page(List<Object> all, Map<String, String> p) {
		int from = (int) Math.min(num(p.get("offset")), all.size());
		return rec("total_count", all.size(), "items", all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	private Map<String, Object> messageJson(Map<String, Object> m) {
		Map<String, Object> from = user((String) m.get("sender_id"));
		return rec("id", m.get("id"), "sender_id", from.get("user_id"), "username", from.get("username"),
				"avatar", from.get("avatar"), "content", m.get("content"), "time", m.get("time"));
	}

	private Map<String, Object> postJson(Map<String, Object> r) {
		Map<String, Object> u = user((String) r.get("user_id"));
		return rec("id", r.get("id"), "user_id", u.get("user_id"), "username", u.get("username"), "avatar", u.get("avatar"),
				"gender", u.get("gender"), "title", r.get("title"), "content", r.get("content"), "time", r.get("time"));
	}

	/** An app on owner's list as viewer sees it: my_ fields are the viewer's, my_point only when the viewer plays it. */
	private Map<String, Object> appJson(Map<String, Object> a, String owner, String viewer) {
		int count = 0;
		for (Set<String> f : favourites.values()) if (f.contains(a.get("app_id"))) count++;
		Map<String, Object> r = rec("id", a.get("app_id"), "name", a.get("app_name"), "icon", abs(a.get("app_icon")), "point", a.get("point"),
				"favorite", favouritesOf(owner).contains(a.get("app_id")), "my_favorite", favouritesOf(viewer).contains(a.get("app_id")),
				"favorite_count", count, "platform", a.get("platform"));
		if (appsOf(viewer).contains(a.get("app_id"))) r.put("my_point", a.get("point"));
		return r;
	}

	private static Map<String, Object> bid(Map<String, Object> c, Map<String, Object> from) {
		return rec("id", c.get("id"), "username", from.get("username"), "user_id", from.get("user_id"), "avatar", from.get("avatar"),
				"message", c.get("message"), "bid_point", c.get("bid_point"), "score", c.get("score"),
				"has_blob", c.get("has_blob"), "blob", c.get("blob"));
	}
}
