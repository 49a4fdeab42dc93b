package com.wiyun.game.event;

import android.text.TextUtils;

import com.wiyun.game.ResourceUtil;
import com.wiyun.game.data.Invitation;
import com.wiyun.game.data.AppInfo;
import com.wiyun.game.data.LoginSession;
import com.wiyun.game.data.Topic;
import com.wiyun.game.data.Achievement;
import com.wiyun.game.data.LeaderboardEntry;
import com.wiyun.game.data.Bid;
import com.wiyun.game.data.Category;
import com.wiyun.game.data.ChallengeParticipant;
import com.wiyun.game.data.ChallengeSummary;
import com.wiyun.game.data.Conversation;
import com.wiyun.game.data.ForumPost;
import com.wiyun.game.data.PrivateMessage;
import com.wiyun.game.data.RechargeOrder;
import com.wiyun.game.data.GameItem;
import com.wiyun.game.data.GameShelf;
import com.wiyun.game.data.GameSummary;
import com.wiyun.game.data.ItemBundle;
import com.wiyun.game.data.ItemDefinition;
import com.wiyun.game.data.UserMessage;
import com.wiyun.game.data.NoticeItem;
import com.wiyun.game.data.User;
import com.wiyun.game.data.Accomplisher;
import com.wiyun.game.data.PlayerStats;
import com.wiyun.game.data.MarketStore;
import com.wiyun.game.data.RechargeOption;
import com.wiyun.game.data.ChallengeHistoryEntry;
import com.wiyun.game.data.FeatureFlags;
import com.wiyun.game.data.PendingChallenge;
import com.wiyun.game.data.SavedGame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw HTTP response bodies into typed results on an ApiResponse, chosen by response.type. It
 * only ever sets data, failed, totalCount, itemsSig and appPoint, and it never throws: any parse
 * failure is reported through response.failed.
 */
public final class ResponseParser {

  /**
   * Any status of 300 or more skips parsing entirely. Otherwise the body is parsed by type.
   * Unknown types fall to default, which leaves data untouched and failed false.
   */
  public static void parseResponse(String data, ApiResponse response) {
    try {
      // For error statuses the raw body is kept as data so that a server-supplied message can be
      // shown. The fallback after the try block replaces it only when it is null or the status is
      // 500.
      if (response.statusCode >= 300) {
        response.data = data;
        response.failed = true;
      } else {
        switch (response.type) {
          case 1:
          case 4:
          case 5: {
            // Types 1, 4 and 5 share one shape. A body with "new": true carries just a username
            // (default ""). Any other body must yield at least one User, or it is reported
            // as a server error.
            JSONObject json = toJsonObject(data);
            if (json.optBoolean("new")) {
              response.data = json.optString("username", "");
            } else {
              JSONArray arr = json.optJSONArray("items");
              List<User> infos = new ArrayList<User>();
              if (arr != null) {
                final int count = arr.length();
                for (int i = 0; i < count; i++) {
                  JSONObject o = arr.getJSONObject(i);
                  User info = User.fromJson(o);
                  if (info != null) {
                    infos.add(info);
                  }
                }
              }
              // An empty or missing items array counts as failure, not as an empty result. The
              // message is set here, so the fallback below leaves it in place.
              if (infos.isEmpty()) {
                response.failed = true;
                response.data = ResourceUtil.getString("wy_toast_server_error");
              } else {
                response.data = infos;
              }
            }
            break;
          }
          case 2:
            response.data = toJsonObject(data).optString("user_id", null);
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 6:
            response.data = User.fromJson(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 7: {
            JSONObject json = toJsonObject(data);
            LoginSession ro = new LoginSession();
            // A non-empty session_key is the only required field. Without it the whole result is
            // null and the response is flagged as an error.
            String v = json.optString("session_key");
            if (TextUtils.isEmpty(v)) {
              ro = null;
            } else {
              ro.setUserId(json.optString("user_id"));
              ro.setUsername(json.optString("username"));
              ro.setPoint(json.optInt("point"));
              ro.setAvatar(json.optString("avatar"));
              ro.setLastAppId(json.optString("last_app_id"));
              ro.setLastAppName(json.optString("last_app_name"));
              ro.setResId(json.optString("res_id"));
              ro.setSessionKey(v);
              ro.setBindEmail(json.optString("bind_email"));
              ro.setBindMobile(json.optString("bind_mobile"));
              ro.setSupportEmail(json.optString("items_sig"));
              ro.setPlatform(json.optString("platform"));
              // Missing brand becomes "unknown", and a missing platform list becomes "android".
              ro.setBrand(json.optString("brand", "unknown"));
              String platform = json.optString("last_app_platform", "android");
              // A comma-separated list is split into entries, e.g. "android,ios" gives ["android",
              // "ios"]. String.split drops trailing empty entries, so "android," gives
              // ["android"].
              if (platform.indexOf(',') == -1) {
                ro.setLastAppPlatforms(new String[] { platform });
              } else {
                ro.setLastAppPlatforms(platform.split(","));
              }
            }
            response.data = ro;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 9: {
            JSONObject json = toJsonObject(data);
            FeatureFlags ro = new FeatureFlags();
            // Every option defaults to true when its key is absent, except register_cancelable,
            // which defaults to false.
            ro.setShowLeaderboard(json.optBoolean("show_leaderboard", true));
            ro.setShowAchievement(json.optBoolean("show_achievement", true));
            ro.setShowChallenge(json.optBoolean("show_challenge", true));
            ro.setShowDiscussion(json.optBoolean("show_discussion", true));
            ro.setShowWhoIsPlaying(json.optBoolean("show_who_is_playing", true));
            ro.setHintRegister(json.optBoolean("hint_register", true));
            ro.setRegisterCancelable(json.optBoolean("register_cancelable", false));
            response.data = ro;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 10:
            parseCategories(data, response);
            break;
          case 11:
            parseLeaderboardEntries(data, response);
            break;
          case 12: {
            JSONObject json = toJsonObject(data);
            response.data = LeaderboardEntry.fromJson(json);
            break;
          }
          case 13: {
            JSONObject json = toJsonObject(data);
            // This type only reports a rank, stored in totalCount; data keeps whatever it held
            // before.
            response.totalCount = json.optInt("rank");
            break;
          }
          case 15:
            response.data = User.fromJson(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 22:
            parseUsers(data, response);
            break;
          case 23:
            parsePlayers(data, response);
            break;
          case 24:
            parseOnlinePlayers(data, response);
            break;
          case 25:
            parseUserMessages(data, response);
            break;
          case 32:
          case 70:
            parseGameSummaries(data, response);
            break;
          case 33:
            parseFirstGameSummary(data, response);
            break;
          case 34:
            parseInvitations(data, response);
            break;
          case 39:
          case 40:
            parseAchievements(data, response);
            break;
          case 41:
            parseAccomplishers(data, response);
            break;
          case 44:
            parsePendingChallenges(data, response);
            break;
          case 45:
            parseChallengeStats(data, response);
            break;
          case 47:
            parseChallengeHistory(data, response);
            break;
          case 48:
            parseChallengeSummaries(data, response);
            break;
          case 49:
            parseChallengeDetail(data, response);
            break;
          case 50: {
            JSONObject json = toJsonObject(data);
            ItemDefinition def = new ItemDefinition();
            // A non-empty id is required; without it the result is null and the response is an
            // error.
            String id = json.optString("id");
            if (TextUtils.isEmpty(id)) {
              def = null;
            } else {
              def.setDefinitionId(id);
              def.setName(json.optString("name"));
              def.setIcon(json.optString("icon"));
              def.setDescription(json.optString("description"));
              def.setMinPoint(json.optInt("min_point"));
              def.setMaxPoint(json.optInt("max_point"));
              def.setChallengeType(json.optInt("challenge_type"));
            }
            response.data = def;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 55:
            parseTopics(data, response);
            break;
          case 57:
            parseForumPosts(data, response);
            break;
          case 61:
            parseRankedPlayers(data, response);
            break;
          case 62:
            parseTopPlayers(data, response);
            break;
          case 63:
            parseConversations(data, response);
            break;
          case 64:
            parsePrivateMessages(data, response);
            break;
          case 66:
            response.data = PrivateMessage.fromJson(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 67:
            parseNotifications(data, response);
            break;
          case 69: {
            JSONObject json = toJsonObject(data);
            GameShelf ro = new GameShelf();
            ro.setFeaturedUpdateTime(json.optLong("featured_game_update_time"));
            ro.setRecommendedUpdateTime(json.optLong("recommended_game_update_time"));
            ro.setFriendGameCount(json.optInt("friend_game_count"));
            ro.setFeaturedIcon(json.optString("featured_game_icon"));
            ro.setRecommendedIcon(json.optString("recommended_game_icon"));
            ro.setFriendIcon(json.optString("friend_game_icon"));
            ro.setPopularIcon(json.optString("popular_game_icon"));
            ro.setDeveloperIcon(json.optString("developer_app_icon"));
            response.data = ro;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 71:
            response.data = AppInfo.parseAppInfo(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 72:
            parseSavedGames(data, response);
            break;
          case 75:
            // optString yields "" for a missing key, so these single-string types never raise an
            // error themselves; callers get an empty string instead.
            response.data = toJsonObject(data).optString("order_id");
            break;
          case 76:
          case 77:
          case 78: {
            JSONObject json = toJsonObject(data);
            response.data = json.optString("redirect_url");
            break;
          }
          case 79:
            parseRechargeOrders(data, response);
            break;
          case 80:
            response.data = RechargeOrder.fromJson(toJsonObject(data));
            break;
          case 81:
            parseRechargeOptions(data, response);
            break;
          case 82:
            response.data = RechargeOrder.fromJson(toJsonObject(data));
            break;
          case 83:
            parseRechargeOrders(data, response);
            break;
          case 84:
            parseSignedRechargeOrders(data, response);
            break;
          case 85:
          case 86: {
            JSONObject json = toJsonObject(data);
            response.data = json.optString("items_sig");
            break;
          }
          case 87:
            parseMarketStores(data, response);
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      // Catches JSONException from malformed bodies and non-object array elements. It also catches
      // the NullPointerException that a null body causes in toJsonObject. Data may already be
      // partly set when this runs.
      response.failed = true;
    }

    // Every error ends with a displayable message: a missing data value, or any 500 response
    // regardless of its body, becomes the localized server-error string. The check runs after the
    // catch so that exceptions are covered too.
    if (response.failed &&
        (response.data == null ||
            response.statusCode == 500)) {
      response.data = ResourceUtil.getString("wy_toast_server_error");
    }
  }

  /**
   * Collects every item that LeaderboardEntry.fromJson accepts and silently drops the rejected
   * ones.
   * totalCount is the server's total, which can exceed the list size when results are paged.
   */
  private static void parseLeaderboardEntries(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    List<LeaderboardEntry> ret = new ArrayList<LeaderboardEntry>();
    JSONArray arr = json.optJSONArray("items");
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        // getJSONObject throws if an element is not an object, which aborts the whole response
        // rather than skipping one entry. The same holds for every list parser here.
        JSONObject m = arr.getJSONObject(i);
        LeaderboardEntry a = LeaderboardEntry.fromJson(m);
        if (a != null) {
          ret.add(a);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Every element becomes a RechargeOption, with no required field. totalCount is left untouched.
   */
  private static void parseRechargeOptions(String data, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(data);
    JSONArray arr = json.optJSONArray("items");
    List<RechargeOption> ret = new ArrayList<RechargeOption>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        RechargeOption p = new RechargeOption();
        p.setId(m.optString("id"));
        p.setName(m.optString("name"));
        p.setExchangeRate(m.optInt("exchange"));
        p.setChannel(m.optString("provider_id"));
        p.setType(m.optString("channel_type"));
        ret.add(p);
      }
    }
    r.data = ret;
  }

  /**
   * Like parseRechargeOrders, but it also records items_sig on the response.
   */
  private static void parseSignedRechargeOrders(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    r.itemsSig = json.optString("items_sig");
    JSONArray arr = json.optJSONArray("items");
    List<RechargeOrder> gifts = new ArrayList<RechargeOrder>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        RechargeOrder r2 = RechargeOrder.fromJson(m);
        if (r2 != null) {
          gifts.add(r2);
        }
      }
    }
    r.data = gifts;
  }

  private static void parseRechargeOrders(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<RechargeOrder> gifts = new ArrayList<RechargeOrder>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        RechargeOrder r2 = RechargeOrder.fromJson(m);
        if (r2 != null) {
          gifts.add(r2);
        }
      }
    }
    r.data = gifts;
  }

  /**
   * Stores items_sig alongside the list and total. Entries that GameItem.fromJson rejects are
   * dropped.
   */
  private static void parseItems(String data, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(data);
    r.totalCount = json.optInt("total_count");
    r.itemsSig = json.optString("items_sig");
    JSONArray arr = json.optJSONArray("items");
    List<GameItem> items = new ArrayList<GameItem>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        GameItem r2 = GameItem.fromJson(m);
        if (r2 != null) {
          items.add(r2);
        }
      }
    }
    r.data = items;
  }

  /**
   * As with types 1, 4 and 5, an empty category list is treated as a server error rather than an
   * empty result.
   */
  private static void parseCategories(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    List<Category> ret = new ArrayList<Category>();
    JSONArray arr = json.optJSONArray("items");
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        Category r2 = Category.parseCategory(m);
        if (r2 != null) {
          ret.add(r2);
        }
      }
    }
    if (ret.isEmpty()) {
      r.failed = true;
      r.data = ResourceUtil.getString("wy_toast_server_error");
    } else {
      r.data = ret;
    }
  }

  private static void parseMarketStores(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<MarketStore> stats = new ArrayList<MarketStore>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        MarketStore stat = MarketStore.fromJson(o);
        if (stat != null) {
          stats.add(stat);
        }
      }
    }
    r.data = stats;
  }

  /**
   * Each entry needs a non-empty id; others are skipped. A missing name becomes "" rather than the
   * optString default.
   */
  private static void parseSavedGames(String data, ApiResponse response) throws JSONException {
    JSONObject json = toJsonObject(data);
    response.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<SavedGame> game2 = new ArrayList<SavedGame>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        SavedGame r = new SavedGame();
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) {
          r = null;
        } else {
          r.setId(id);
          r.setName(o.optString("name", ""));
          r.setDescription(o.optString("description"));
          r.setTime(o.optLong("save_time"));
          r.setScreenshot(o.optString("image"));
          r.setBlob(o.optString("blob"));
        }
        if (r != null) {
          game2.add(r);
        }
      }
    }
    response.data = game2;
  }

  /**
   * No total_count is read here, so totalCount keeps its previous value.
   */
  private static void parsePlayers(String s, ApiResponse r)
      throws JSONException {
    JSONArray arr = toJsonObject(s).optJSONArray("items");
    List<User> items = new ArrayList<User>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        User item = User.fromJson(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * Stores only the first entry that parses, as a single object rather than a list. If none
   * parses, data is left as it was and no error is set.
   */
  private static void parseFirstGameSummary(String s, ApiResponse r)
      throws JSONException {
    JSONArray arr = toJsonObject(s).optJSONArray("items");
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        GameSummary item = GameSummary.parseGameSummary(m);
        if (item != null) {
          r.data = item;
          return;
        }
      }
    }
  }

  /**
   * Entries without a non-empty id are skipped.
   */
  private static void parseTopics(String data, ApiResponse response) throws JSONException {
    JSONObject json = toJsonObject(data);
    response.totalCount = json.optInt("total_count");
    List<Topic> info = new ArrayList<Topic>();
    JSONArray a = json.optJSONArray("items");
    if (a != null) {
      final int count = a.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = a.getJSONObject(i);
        Topic r = new Topic();
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) {
          r = null;
        } else {
          r.setTopicId(id);
          r.setCategory(o.optString("category"));
          r.setTitle(o.optString("title"));
          r.setContent(o.optString("content"));
          r.setCreatedTime(o.optLong("create_time"));
          r.setLastPostTime(o.optLong("last_time"));
          r.setStarred(o.optBoolean("starred"));
          r.setId(o.optString("id"));
          r.setAuthor(o.optString("username"));
          r.setLastPoster(o.optString("last_username"));
        }
        if (r != null) {
          info.add(r);
        }
      }
    }
    response.data = info;
  }

  /**
   * An entry is kept only when it has a non-empty id, a params object, and a type handled below.
   * Anything else is dropped without flagging an error.
   */
  private static void parseNotifications(String s, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<NoticeItem> game = new ArrayList<NoticeItem>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        NoticeItem r2 = new NoticeItem();
        String id = o.optString("id");
        String type = o.optString("type");
        if (TextUtils.isEmpty(id)) {
          r2 = null;
        } else {
          r2.setId(id);
          r2.setType(type);
          r2.setBody(o.optString("body"));
          r2.setTime(o.optLong("time"));
          JSONObject params = o.optJSONObject("params");
          if (params == null) {
            r2 = null;
          } else {
            // Per-type fields come from params, but gender is read from the outer entry. A
            // case-insensitive "F" marks the sender as female.
            if ("messages_received".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("app_share".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setAppId(params.optString("app_id"));
              r2.setAppName(params.optString("app_name"));
              r2.setAppIcon(params.optString("app_icon"));
              r2.setMessage(params.optString("message"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("friends_invite".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setMessage(params.optString("message"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("friends_accept".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("join_accept".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setEmail(params.optString("email"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("challenge_to_user".equals(type) ||
                "challenge_completed".equals(type)) {
              r2.setUserId(params.optString("user_id"));
              r2.setUsername(params.optString("username"));
              r2.setAvatar(params.optString("avatar"));
              r2.setChallengeId(params.optString("challenge_id"));
              r2.setAppId(params.optString("app_id"));
              r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("unlock_sys_achievement".equals(type)) {
              r2.setAchievementName(params.optString("achievement_name"));
              r2.setAchievementPoint(params.optInt("achievement_point"));
            } else if ("comment_new_reply".equals(type)) {
              r2.setAppId(params.optString("app_id"));
              r2.setTopicId(params.optString("topic_id"));
              r2.setTopicTitle(params.optString("topic_title"));
            } else {
              r2 = null;
            }
          }
        }
        if (r2 != null) {
          game.add(r2);
        }
      }
    }
    r.data = game;
  }

  private static void parsePrivateMessages(String data, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(data);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<PrivateMessage> game = new ArrayList<PrivateMessage>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        PrivateMessage r2 = PrivateMessage.fromJson(o);
        if (r2 != null) {
          game.add(r2);
        }
      }
    }
    r.data = game;
  }

  /**
   * A top-level "topic" object, when present and accepted, is placed first, ahead of the items.
   * totalCount comes from the server and does not count it.
   */
  private static void parseForumPosts(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    List<ForumPost> ret = new ArrayList<ForumPost>();
    JSONObject m = json.optJSONObject("topic");
    if (m != null) {
      ForumPost t = ForumPost.fromJson(m);
      if (t != null) {
        ret.add(t);
      }
    }
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        m = arr.getJSONObject(i);
        ForumPost t = ForumPost.fromJson(m);
        if (t != null) {
          ret.add(t);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Both id and user_id must be non-empty for an entry to be kept.
   */
  private static void parseUserMessages(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<UserMessage> ret = new ArrayList<UserMessage>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        UserMessage r2 = new UserMessage();
        final String id = m.optString("id");
        final String user_id = m.optString("user_id");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(user_id)) {
          r2 = null;
        } else {
          r2.setId(id);
          r2.setUserId(user_id);
          r2.setUsername(m.optString("username"));
          r2.setAvatar(m.optString("avatar"));
          r2.setPoint(m.optInt("point"));
          r2.setMessage(m.optString("message"));
          r2.setSentTime(m.optLong("sent"));
          r2.setFemale("F".equalsIgnoreCase(m.optString("gender")));
        }
        if (r2 != null) {
          ret.add(r2);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Also records app_point from the top level alongside the total.
   */
  private static void parseRankedPlayers(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    r.appPoint = json.optInt("app_point");
    JSONArray arr = json.optJSONArray("items");
    List<User> ret = new ArrayList<User>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        User u = User.fromJson(m);
        if (u != null) {
          ret.add(u);
        }
      }
    }
    r.data = ret;
  }

  private static void parseTopPlayers(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<User> ret = new ArrayList<User>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        User u = User.fromJson(m);
        if (u != null) {
          ret.add(u);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Same as parsePlayers: totalCount is not touched.
   */
  private static void parseOnlinePlayers(String s, ApiResponse r)
      throws JSONException {
    JSONArray arr = toJsonObject(s).optJSONArray("items");
    List<User> items = new ArrayList<User>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        User item = User.fromJson(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * Entries need a non-empty user_id. Gender "F", in any case, marks the conversation as female.
   */
  private static void parseConversations(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<Conversation> conversations = new ArrayList<Conversation>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        Conversation c = new Conversation();
        String userId = m.optString("user_id");
        if (TextUtils.isEmpty(userId)) {
          c = null;
        } else {
          c.setUserId(userId);
          c.setAvatar(m.optString("avatar"));
          c.setUsername(m.optString("username"));
          c.setUnreadCount(m.optInt("unread_message_count"));
          c.setLastSentTime(m.optLong("last_sent_time"));
          c.setLastMessage(m.optString("last_message"));
          c.setFemale("F".equalsIgnoreCase(m.optString("gender")));
        }
        if (c != null) {
          conversations.add(c);
        }
      }
    }
    r.data = conversations;
  }

  /**
   * The top level must yield both a definition and a bid, or data is null and the response is an
   * error. Participants are added in array order, and each needs a non-empty id and user_id.
   */
  private static void parseChallengeDetail(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    ItemDefinition definition = ItemDefinition.parseDefinition(json);
    ItemBundle bundle;
    if (definition == null) {
      bundle = null;
    } else {
      Bid bid = Bid.parseBid(json);
      if (bid == null) {
        bundle = null;
      } else {
        bundle = new ItemBundle();
        bundle.setDefinition(definition);
        bundle.setDetail(bid);
      }
    }
    if (bundle != null) {
      JSONArray arr = json.optJSONArray("items");
      if (arr != null) {
        final int count = arr.length();
        for (int i = 0; i < count; i++) {
          JSONObject m = arr.getJSONObject(i);
          ChallengeParticipant e = new ChallengeParticipant();
          String id = m.optString("id");
          String user_id = m.optString("user_id");
          if (TextUtils.isEmpty(id) || TextUtils.isEmpty(user_id)) {
            e = null;
          } else {
            e.setId(id);
            e.setUserId(user_id);
            e.setUsername(m.optString("username"));
            e.setAvatar(m.optString("avatar"));
            e.setResult(m.optInt("result"));
            e.setScore(m.optInt("score"));
            e.setStatus(m.optInt("status"));
            e.setFemale("F".equalsIgnoreCase(m.optString("gender")));
          }
          if (e != null) {
            bundle.addEntry(e);
          }
        }
      }
    }
    r.data = bundle;
    if (r.data == null) {
      r.failed = true;
    }
  }

  /**
   * Each entry needs an app definition and a non-empty id for its bid. Entries missing either are
   * skipped.
   */
  private static void parseChallengeSummaries(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<ChallengeSummary> items = new ArrayList<ChallengeSummary>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        ItemDefinition definition = ItemDefinition.parseAppDefinition(m);
        ChallengeSummary item;
        if (definition == null) {
          item = null;
        } else {
          Bid bid = new Bid();
          String id = m.optString("id");
          if (TextUtils.isEmpty(id)) {
            bid = null;
          } else {
            bid.setId(id);
            bid.setMessage(m.optString("message"));
            bid.setBidPoint(m.optInt("bid_point"));
            bid.setScore(m.optInt("score"));
            bid.setHasBlob(m.optBoolean("has_blob"));
          }
          if (bid == null) {
            item = null;
          } else {
            item = new ChallengeSummary();
            item.setDefinition(definition);
            item.setBid(bid);
            item.setUserCount(m.optInt("user_count"));
            item.setUsername(m.optString("username"));
            item.setResult(m.optInt("result"));
            item.setAvatar(m.optString("avatar"));
          }
        }
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * Each kept entry needs a definition and a bid. The attached participant carries only the result
   * field.
   */
  private static void parseChallengeHistory(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<ChallengeHistoryEntry> ret = new ArrayList<ChallengeHistoryEntry>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        ItemDefinition definition = ItemDefinition.parseAppDefinition(m);
        ChallengeHistoryEntry r2;
        if (definition == null) {
          r2 = null;
        } else {
          Bid bid = Bid.parseBid(m);
          if (bid == null) {
            r2 = null;
          } else {
            ChallengeParticipant p = new ChallengeParticipant();
            p.setResult(m.optInt("result"));
            r2 = new ChallengeHistoryEntry();
            r2.setDefinition(definition);
            r2.setBid(bid);
            r2.setReward(p);
          }
        }
        if (r2 != null) {
          ret.add(r2);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Entries need a non-empty user_id.
   */
  private static void parseAccomplishers(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<Accomplisher> game = new ArrayList<Accomplisher>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        Accomplisher r2 = new Accomplisher();
        String userId = o.optString("user_id");
        if (TextUtils.isEmpty(userId)) {
          r2 = null;
        } else {
          r2.setUserId(userId);
          r2.setUsername(o.optString("username"));
          r2.setPoint(o.optInt("point"));
          r2.setAvatar(o.optString("avatar"));
          r2.setStatus(o.optInt("status"));
          r2.setCompleteTime(o.optLong("complete_time"));
          r2.setFemale("F".equalsIgnoreCase(o.optString("gender")));
        }
        if (r2 != null) {
          game.add(r2);
        }
      }
    }
    r.data = game;
  }

  private static void parseAchievements(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<Achievement> items = new ArrayList<Achievement>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        Achievement item = Achievement.fromJson(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  private static void parseGameSummaries(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<GameSummary> items = new ArrayList<GameSummary>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        GameSummary item = GameSummary.parseGameSummary(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * An entry is kept only if all three parts are present: a definition, a non-empty challenge_id
   * for the bid, and a non-empty id for the participant. The bid's id is challenge_id, while the
   * participant's id is the entry's own id.
   */
  private static void parsePendingChallenges(String s, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<PendingChallenge> ret = new ArrayList<PendingChallenge>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        ItemDefinition definition = ItemDefinition.parseDefinition(m);
        PendingChallenge r2;
        if (definition == null) {
          r2 = null;
        } else {
          Bid bid = new Bid();
          String challengeId = m.optString("challenge_id");
          if (TextUtils.isEmpty(challengeId)) {
            bid = null;
          } else {
            bid.setId(challengeId);
            bid.setUsername(m.optString("username"));
            bid.setUserId(m.optString("user_id"));
            bid.setMessage(m.optString("message"));
            bid.setBidPoint(m.optInt("bid_point"));
            bid.setScore(m.optInt("score"));
            bid.setHasBlob(m.optBoolean("has_blob"));
            bid.setType(m.optInt("type"));
            bid.setAvatar(m.optString("avatar"));
            bid.setFemale("F".equalsIgnoreCase(m.optString("gender")));
          }
          if (bid == null) {
            r2 = null;
          } else {
            ChallengeParticipant participant = new ChallengeParticipant();
            String id = m.optString("id");
            if (TextUtils.isEmpty(id)) {
              participant = null;
            } else {
              participant.setId(id);
              participant.setResult(m.optInt("result"));
            }
            if (participant == null) {
              r2 = null;
            } else {
              r2 = new PendingChallenge();
              r2.setDefinition(definition);
              r2.setBid(bid);
              r2.setReward(participant);
            }
          }
        }
        if (r2 != null) {
          ret.add(r2);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Entries without a non-empty id are skipped. The counters are copied into the setters exactly
   * as written below.
   */
  private static void parseChallengeStats(String s, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<PlayerStats> stats = new ArrayList<PlayerStats>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        ItemDefinition definition = new ItemDefinition();
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) {
          definition = null;
        } else {
          definition.setDefinitionId(id);
          definition.setName(o.optString("name"));
          definition.setIcon(o.optString("icon"));
        }
        PlayerStats stat = definition == null? null: new PlayerStats();
        if (stat != null) {
          stat.setDefinition(definition);
          stat.setWinCount(o.optInt("win_count"));    // wins
          stat.setLossCount(o.optInt("loss_count"));    // losses
          stat.setDrawCount(o.optInt("tie_count"));    // draws
          stat.setRejectCount(o.optInt("reject_count"));
          stat.setPointsWon(o.optInt("win_point"));
          stat.setPointsLost(o.optInt("loss_point"));
          stats.add(stat);
        }
      }
    }
    r.data = stats;
  }

  private static void parseUsers(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<User> items = new ArrayList<User>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        User item = User.fromJson(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * An entry needs non-empty id, app_id and user_id; the setters below receive the fields in that
   * order.
   */
  private static void parseInvitations(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<Invitation> ret = new ArrayList<Invitation>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        Invitation r2 = new Invitation();
        final String id = m.optString("id");
        final String app_id = m.optString("app_id");
        final String user_id = m.optString("user_id");
        if (TextUtils.isEmpty(id) ||
            TextUtils.isEmpty(app_id) || TextUtils.isEmpty(user_id)) {
          r2 = null;
        } else {
          r2.setId(id);
          r2.setAppId(app_id);
          r2.setUserId(user_id);
          r2.setAppName(m.optString("app_name"));
          r2.setAppIcon(m.optString("app_icon"));
          r2.setUsername(m.optString("username"));
          r2.setAvatar(m.optString("avatar"));
          r2.setMessage(m.optString("message"));
          r2.setSentTime(m.optLong("sent_time"));
          r2.setFemale("F".equalsIgnoreCase(m.optString("gender")));
        }
        if (r2 != null) {
          ret.add(r2);
        }
      }
    }
    r.data = ret;
  }

  // A bare JSON array is wrapped as {"items": [...]}
  private static JSONObject toJsonObject(String s) throws JSONException {
    // Only a body whose very first character is '[' is wrapped. For example, [{"a":1}] becomes
    // {"items":[{"a":1}]}, so list parsers can always read "items". Leading whitespace skips the
    // wrap, and JSONObject then rejects the array.
    if (s.startsWith("[")) {
      StringBuilder s2 = new StringBuilder();
      s2.append("{\"").append("items").append("\":");
      s2.append(s).append('}');
      return new JSONObject(s2.toString());
    } else {
      return new JSONObject(s);
    }
  }
}
