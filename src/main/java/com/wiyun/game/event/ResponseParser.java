/*
 * Converts a raw HTTP response body into a typed result stored on an ApiResponse. parseResponse
 * first checks the status code, then switches on response.type and either builds the value inline
 * or hands the body to a private helper for that response shape. Every parsing case reads the body
 * through toJsonObject, so both a JSON object and a bare JSON array are accepted, and the list
 * helpers always look for their array under "items". Most list helpers follow one pattern: copy
 * total_count (and sometimes items_sig or app_point) onto the response, turn each array element
 * into a model object, and skip elements that lack a required id or that their factory rejects.
 * The only state is the ApiResponse passed in, so callers must set statusCode and type before the
 * call and read data, failed and the count fields afterwards.
 */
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
    // A single try covers every branch. A JSONException from getJSONObject on a non-object
    // element, a NullPointerException on a null body, and any exception a model factory throws all
    // land in the catch below and set failed.
    try {
      // Error statuses keep the raw body as data. For example, a 404 with body "not found" leaves
      // data as "not found" with failed set to true. A 500 has its body replaced by the
      // server-error text in the block after the try.
      if (response.statusCode >= 300) {
        response.data = data;
        response.failed = true;
      } else {
        // Each type value selects one body shape. Several types share a branch, so changing a
        // shared helper changes every type routed to it.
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
              // If items is missing or is not an array, arr is null and the user list stays empty.
              // That sends the response into the server-error branch below.
              JSONArray arr = json.optJSONArray("items");
              List<User> users = new ArrayList<User>();
              if (arr != null) {
                final int count = arr.length();
                for (int i = 0; i < count; i++) {
                  // getJSONObject throws when an element is not an object. That aborts the whole
                  // parse through the outer catch instead of skipping the element, and the same
                  // applies in every loop in this class.
                  JSONObject o = arr.getJSONObject(i);
                  User user = User.fromJson(o);
                  if (user != null) {
                    users.add(user);
                  }
                }
              }
              if (users.isEmpty()) {
                response.failed = true;
                response.data = ResourceUtil.getString("wy_toast_server_error");
              } else {
                response.data = users;
              }
            }
            break;
          }
          case 2:
            // The null fallback is what makes a missing user_id detectable. With the
            // single-argument optString, a missing key would return an empty string and the check
            // below would not see it.
            response.data = toJsonObject(data).optString("user_id", null);
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 6:
            // A null from User.fromJson marks the response failed. The block after the try then
            // replaces the null data with the server-error text.
            response.data = User.fromJson(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 7: {
            JSONObject json = toJsonObject(data);
            // A session is filled in only when session_key is non-empty. Otherwise data becomes
            // null, failed is set, and the caller receives the server-error text.
            LoginSession session = new LoginSession();
            String sessionKey = json.optString("session_key");
            if (TextUtils.isEmpty(sessionKey)) {
              session = null;
            } else {
              session.setUserId(json.optString("user_id"));
              session.setUsername(json.optString("username"));
              session.setPoint(json.optInt("point"));
              session.setAvatar(json.optString("avatar"));
              session.setLastAppId(json.optString("last_app_id"));
              session.setLastAppName(json.optString("last_app_name"));
              session.setResId(json.optString("res_id"));
              session.setSessionKey(sessionKey);
              session.setBindEmail(json.optString("bind_email"));
              session.setBindMobile(json.optString("bind_mobile"));
              session.setSupportEmail(json.optString("items_sig"));
              session.setPlatform(json.optString("platform"));
              // brand falls back to "unknown" when the key is absent. The other string fields fall
              // back to an empty string.
              session.setBrand(json.optString("brand", "unknown"));
              // last_app_platform defaults to "android" and may list several platforms separated
              // by commas. "android,ios" becomes {"android", "ios"}, and a value with no comma
              // becomes a one-element array. String.split drops trailing empty pieces, so
              // "android," yields {"android"}.
              String platform = json.optString("last_app_platform", "android");
              if (platform.indexOf(',') == -1) {
                session.setLastAppPlatforms(new String[] { platform });
              } else {
                session.setLastAppPlatforms(platform.split(","));
              }
            }
            response.data = session;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 9: {
            JSONObject json = toJsonObject(data);
            // The flags object is always built. Every show and hint flag defaults to true when its
            // key is absent, while register_cancelable defaults to false. An empty object {}
            // therefore shows every section and gives a register prompt that cannot be cancelled.
            FeatureFlags flags = new FeatureFlags();
            flags.setShowLeaderboard(json.optBoolean("show_leaderboard", true));
            flags.setShowAchievement(json.optBoolean("show_achievement", true));
            flags.setShowChallenge(json.optBoolean("show_challenge", true));
            flags.setShowDiscussion(json.optBoolean("show_discussion", true));
            flags.setShowWhoIsPlaying(json.optBoolean("show_who_is_playing", true));
            flags.setHintRegister(json.optBoolean("hint_register", true));
            flags.setRegisterCancelable(json.optBoolean("register_cancelable", false));
            response.data = flags;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 10:
            // This is the only list type besides types 1, 4 and 5 that treats an empty result as
            // failure; parseCategories sets the error text itself.
            parseCategories(data, response);
            break;
          case 11:
            parseLeaderboardEntries(data, response);
            break;
          case 12: {
            JSONObject json = toJsonObject(data);
            // The entry from LeaderboardEntry.fromJson is stored as is, without a null check. A
            // rejected entry leaves data null while failed stays false, so the error text below is
            // not applied.
            response.data = LeaderboardEntry.fromJson(json);
            break;
          }
          case 13: {
            JSONObject json = toJsonObject(data);
            // Type 13 returns only a number, and it is carried in totalCount rather than data.
            // data is left as it was, and a missing rank reads as 0.
            response.totalCount = json.optInt("rank");
            break;
          }
          case 15:
            // Type 15 uses the same single-user rule as type 6: a null user means failure.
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
          // Types 32 and 70 return the same list of game summaries.
          case 70:
            parseGameSummaries(data, response);
            break;
          case 33:
            // Type 33 stores a single summary, not a list. If no element is accepted, data is left
            // unchanged and no failure is reported.
            parseFirstGameSummary(data, response);
            break;
          case 34:
            parseInvitations(data, response);
            break;
          case 39:
          // Types 39 and 40 share one achievement list format.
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
            // An item definition needs a non-empty id, or the response fails. The point and
            // challenge-type ints default to 0 when absent.
            ItemDefinition def = new ItemDefinition();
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
            // A single private message. A null from the factory marks the response failed.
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
            // The shelf is always built. Missing update times and counts read as 0, and missing
            // icon keys read as empty strings.
            GameShelf shelf = new GameShelf();
            shelf.setFeaturedUpdateTime(json.optLong("featured_game_update_time"));
            shelf.setRecommendedUpdateTime(json.optLong("recommended_game_update_time"));
            shelf.setFriendGameCount(json.optInt("friend_game_count"));
            shelf.setFeaturedIcon(json.optString("featured_game_icon"));
            shelf.setRecommendedIcon(json.optString("recommended_game_icon"));
            shelf.setFriendIcon(json.optString("friend_game_icon"));
            shelf.setPopularIcon(json.optString("popular_game_icon"));
            shelf.setDeveloperIcon(json.optString("developer_app_icon"));
            response.data = shelf;
            if (response.data == null) {
              response.failed = true;
            }
            break;
          }
          case 71:
            // AppInfo.parseAppInfo returning null marks the response failed.
            response.data = AppInfo.parseAppInfo(toJsonObject(data));
            if (response.data == null) {
              response.failed = true;
            }
            break;
          case 72:
            parseSavedGames(data, response);
            break;
          case 75:
            // order_id reads as an empty string when absent, and this case never sets failed.
            response.data = toJsonObject(data).optString("order_id");
            break;
          case 76:
          case 77:
          case 78: {
            JSONObject json = toJsonObject(data);
            // Types 76 to 78 all return only the redirect_url string, which is empty when the key
            // is missing.
            response.data = json.optString("redirect_url");
            break;
          }
          case 79:
            // Types 79 and 83 share parseRechargeOrders. Type 84 uses the variant that also
            // records items_sig.
            parseRechargeOrders(data, response);
            break;
          case 80:
            // Types 80 and 82 store the single order or null, without setting failed.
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
            // Types 85 and 86 put the items_sig string into data itself, not into the itemsSig
            // field that the list helpers use.
            response.data = json.optString("items_sig");
            break;
          }
          case 87:
            parseMarketStores(data, response);
            break;
          // An unknown type parses nothing, so data keeps whatever it held before the call.
          default:
            break;
        }
      }
    } catch (Exception e) {
      // Branches assign data only after their parsing work finishes. An exception therefore leaves
      // data with the value it had before the call, or null if it had none.
      response.failed = true;
    }

    // The error text replaces data only when the response failed and there is either nothing to
    // show or the status is 500. A failed 200 parse with null data gets the text. A 404 with a
    // body keeps that body. Types 1, 4, 5 and 10 have already stored the same text themselves.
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
    // total_count defaults to 0. A bare-array body is wrapped with only an items key, so its
    // totalCount is always 0.
    r.totalCount = json.optInt("total_count");
    List<LeaderboardEntry> ret = new ArrayList<LeaderboardEntry>();
    JSONArray arr = json.optJSONArray("items");
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        LeaderboardEntry entry = LeaderboardEntry.fromJson(m);
        if (entry != null) {
          ret.add(entry);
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
        // Every element becomes an option, with no required field and no filtering. exchange reads
        // as 0 when absent, and provider_id and channel_type map to the channel and type fields.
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
    // itemsSig is an empty string when the body has no items_sig key.
    r.itemsSig = json.optString("items_sig");
    JSONArray arr = json.optJSONArray("items");
    List<RechargeOrder> orders = new ArrayList<RechargeOrder>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        RechargeOrder order = RechargeOrder.fromJson(m);
        if (order != null) {
          orders.add(order);
        }
      }
    }
    r.data = orders;
  }

  /**
   * Builds the order list for types 79 and 83. total_count is copied to the response, and elements
   * rejected by RechargeOrder.fromJson are skipped.
   */
  private static void parseRechargeOrders(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<RechargeOrder> orders = new ArrayList<RechargeOrder>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject m = arr.getJSONObject(i);
        RechargeOrder order = RechargeOrder.fromJson(m);
        if (order != null) {
          orders.add(order);
        }
      }
    }
    r.data = orders;
  }

  /**
   * Builds a GameItem list and records both total_count and items_sig on the response. Elements
   * that GameItem.fromJson rejects are left out.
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
        GameItem item = GameItem.fromJson(m);
        if (item != null) {
          items.add(item);
        }
      }
    }
    r.data = items;
  }

  /**
   * Builds the category list for type 10. total_count is not read, so totalCount keeps its earlier
   * value.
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
        Category category = Category.parseCategory(m);
        if (category != null) {
          ret.add(category);
        }
      }
    }
    // An empty result counts as failure, whether items was missing, empty, or every element was
    // rejected. In that case data holds the server-error text instead of a list.
    if (ret.isEmpty()) {
      r.failed = true;
      r.data = ResourceUtil.getString("wy_toast_server_error");
    } else {
      r.data = ret;
    }
  }

  /**
   * Builds the market store list for type 87. Stores that MarketStore.fromJson rejects are
   * dropped.
   */
  private static void parseMarketStores(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<MarketStore> stores = new ArrayList<MarketStore>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        MarketStore store = MarketStore.fromJson(o);
        if (store != null) {
          stores.add(store);
        }
      }
    }
    r.data = stores;
  }

  /**
   * Builds the saved-game list for type 72. Each element needs a non-empty id, and elements
   * without one are skipped.
   */
  private static void parseSavedGames(String data, ApiResponse response) throws JSONException {
    JSONObject json = toJsonObject(data);
    response.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<SavedGame> games = new ArrayList<SavedGame>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        SavedGame game = new SavedGame();
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) {
          game = null;
        } else {
          game.setId(id);
          // name falls back to an empty string. save_time maps to time and image to the
          // screenshot; blob is kept as a plain string.
          game.setName(o.optString("name", ""));
          game.setDescription(o.optString("description"));
          game.setTime(o.optLong("save_time"));
          game.setScreenshot(o.optString("image"));
          game.setBlob(o.optString("blob"));
        }
        if (game != null) {
          games.add(game);
        }
      }
    }
    response.data = games;
  }

  /**
   * Builds the player list for type 23. Unlike most list helpers, it does not read total_count, so
   * totalCount keeps its earlier value.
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
   * Walks the items in order and keeps only the first element that GameSummary.parseGameSummary
   * accepts, then returns at once. For items [rejected, A, B], data becomes A and B is never
   * parsed.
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
   * Builds the topic list for type 55. Each element needs a non-empty id, and that same id is
   * stored as both the topic id and the general id.
   */
  private static void parseTopics(String data, ApiResponse response) throws JSONException {
    JSONObject json = toJsonObject(data);
    response.totalCount = json.optInt("total_count");
    List<Topic> topics = new ArrayList<Topic>();
    JSONArray a = json.optJSONArray("items");
    if (a != null) {
      final int count = a.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = a.getJSONObject(i);
        Topic topic = new Topic();
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) {
          topic = null;
        } else {
          topic.setTopicId(id);
          topic.setCategory(o.optString("category"));
          topic.setTitle(o.optString("title"));
          topic.setContent(o.optString("content"));
          topic.setCreatedTime(o.optLong("create_time"));
          topic.setLastPostTime(o.optLong("last_time"));
          topic.setStarred(o.optBoolean("starred"));
          topic.setId(o.optString("id"));
          topic.setAuthor(o.optString("username"));
          topic.setLastPoster(o.optString("last_username"));
        }
        if (topic != null) {
          topics.add(topic);
        }
      }
    }
    response.data = topics;
  }

  /**
   * A notice is kept only if it has a non-empty id, a params object, and one of the types listed
   * below. Per-type fields come from params, while gender is read from the notice element itself.
   */
  private static void parseNotifications(String s, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<NoticeItem> notices = new ArrayList<NoticeItem>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        NoticeItem notice = new NoticeItem();
        String id = o.optString("id");
        String type = o.optString("type");
        if (TextUtils.isEmpty(id)) {
          notice = null;
        } else {
          notice.setId(id);
          notice.setType(type);
          notice.setBody(o.optString("body"));
          notice.setTime(o.optLong("time"));
          // A notice without a params object is dropped, even when it has an id.
          JSONObject params = o.optJSONObject("params");
          if (params == null) {
            notice = null;
          } else {
            // Each recognised type copies a different subset of params. The user id, username and
            // avatar are read only for the person-related types.
            if ("messages_received".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("app_share".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setAppId(params.optString("app_id"));
              notice.setAppName(params.optString("app_name"));
              notice.setAppIcon(params.optString("app_icon"));
              notice.setMessage(params.optString("message"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("friends_invite".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setMessage(params.optString("message"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("friends_accept".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("join_accept".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setEmail(params.optString("email"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("challenge_to_user".equals(type) ||
                "challenge_completed".equals(type)) {
              notice.setUserId(params.optString("user_id"));
              notice.setUsername(params.optString("username"));
              notice.setAvatar(params.optString("avatar"));
              notice.setChallengeId(params.optString("challenge_id"));
              notice.setAppId(params.optString("app_id"));
              notice.setFemale("F".equalsIgnoreCase(o.optString("gender")));
            } else if ("unlock_sys_achievement".equals(type)) {
              notice.setAchievementName(params.optString("achievement_name"));
              notice.setAchievementPoint(params.optInt("achievement_point"));
            } else if ("comment_new_reply".equals(type)) {
              notice.setAppId(params.optString("app_id"));
              notice.setTopicId(params.optString("topic_id"));
              notice.setTopicTitle(params.optString("topic_title"));
            } else {
              notice = null;
            }
          }
        }
        if (notice != null) {
          notices.add(notice);
        }
      }
    }
    r.data = notices;
  }

  /**
   * Builds the private message list for type 64. Messages that PrivateMessage.fromJson rejects are
   * skipped.
   */
  private static void parsePrivateMessages(String data, ApiResponse r) throws JSONException {
    JSONObject json = toJsonObject(data);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        PrivateMessage message = PrivateMessage.fromJson(o);
        if (message != null) {
          messages.add(message);
        }
      }
    }
    r.data = messages;
  }

  /**
   * Builds the post list for type 57. A top-level topic object, when present and accepted, goes in
   * at index 0 ahead of the items. The list can therefore be one longer than the items array,
   * while totalCount reflects only the server's total_count.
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
   * Builds the user message list for type 25. Both id and user_id must be non-empty, or the
   * message is skipped.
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
        UserMessage message = new UserMessage();
        final String id = m.optString("id");
        final String user_id = m.optString("user_id");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(user_id)) {
          message = null;
        } else {
          message.setId(id);
          message.setUserId(user_id);
          message.setUsername(m.optString("username"));
          message.setAvatar(m.optString("avatar"));
          message.setPoint(m.optInt("point"));
          message.setMessage(m.optString("message"));
          message.setSentTime(m.optLong("sent"));
          // female is true only for gender "F" or "f". A missing or any other value gives false,
          // and the other helpers apply the same rule.
          message.setFemale("F".equalsIgnoreCase(m.optString("gender")));
        }
        if (message != null) {
          ret.add(message);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Builds the ranked player list for type 61. Besides total_count it records app_point on the
   * response, which defaults to 0 when absent.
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

  /**
   * Builds the top player list for type 62 from total_count and the accepted users.
   */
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
   * Builds the online player list for type 24. It does not read total_count, so totalCount keeps
   * its earlier value.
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
   * Builds the conversation list for type 63. Each entry needs a non-empty user_id.
   * unread_message_count becomes the unread count, defaulting to 0.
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
   * The top-level object is parsed twice, once as the definition and once as the bid. Both must
   * succeed or the result is null and failed is set. Participants from items are added only when
   * the bundle exists.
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
          // A participant needs both id and user_id; one lacking either is skipped and the rest of
          // the bundle is kept.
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
   * Builds the challenge summary list for type 48. Each element must give an app definition and a
   * non-empty id for its inline bid, or it is skipped.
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
   * Builds the challenge history list for type 47. The definition and the bid both come from the
   * same element, and the reward participant carries only the result field.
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
        ChallengeHistoryEntry entry;
        if (definition == null) {
          entry = null;
        } else {
          Bid bid = Bid.parseBid(m);
          if (bid == null) {
            entry = null;
          } else {
            ChallengeParticipant p = new ChallengeParticipant();
            p.setResult(m.optInt("result"));
            entry = new ChallengeHistoryEntry();
            entry.setDefinition(definition);
            entry.setBid(bid);
            entry.setReward(p);
          }
        }
        if (entry != null) {
          ret.add(entry);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Builds the accomplisher list for type 41. Each entry needs a non-empty user_id, and
   * complete_time reads as 0 when absent.
   */
  private static void parseAccomplishers(String s, ApiResponse r)
      throws JSONException {
    JSONObject json = toJsonObject(s);
    r.totalCount = json.optInt("total_count");
    JSONArray arr = json.optJSONArray("items");
    List<Accomplisher> accomplishers = new ArrayList<Accomplisher>();
    if (arr != null) {
      final int count = arr.length();
      for (int i = 0; i < count; i++) {
        JSONObject o = arr.getJSONObject(i);
        Accomplisher accomplisher = new Accomplisher();
        String userId = o.optString("user_id");
        if (TextUtils.isEmpty(userId)) {
          accomplisher = null;
        } else {
          accomplisher.setUserId(userId);
          accomplisher.setUsername(o.optString("username"));
          accomplisher.setPoint(o.optInt("point"));
          accomplisher.setAvatar(o.optString("avatar"));
          accomplisher.setStatus(o.optInt("status"));
          accomplisher.setCompleteTime(o.optLong("complete_time"));
          accomplisher.setFemale("F".equalsIgnoreCase(o.optString("gender")));
        }
        if (accomplisher != null) {
          accomplishers.add(accomplisher);
        }
      }
    }
    r.data = accomplishers;
  }

  /**
   * Builds the achievement list for types 39 and 40, skipping elements that Achievement.fromJson
   * rejects.
   */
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

  /**
   * Builds the game summary list for types 32 and 70. Unlike parseFirstGameSummary, it keeps every
   * accepted summary.
   */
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
   * An element is kept only when all three of these succeed: the definition parses, challenge_id
   * is non-empty (the bid id), and id is non-empty (the participant id). An element with
   * challenge_id "c1" but no id is dropped.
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
        PendingChallenge challenge;
        if (definition == null) {
          challenge = null;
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
            challenge = null;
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
              challenge = null;
            } else {
              challenge = new PendingChallenge();
              challenge.setDefinition(definition);
              challenge.setBid(bid);
              challenge.setReward(participant);
            }
          }
        }
        if (challenge != null) {
          ret.add(challenge);
        }
      }
    }
    r.data = ret;
  }

  /**
   * Builds per-definition win and loss statistics for type 45. Each element needs a non-empty id,
   * and only the id, name and icon of the definition are filled in.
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

  /**
   * Builds the user list for type 22. It copies total_count and skips users that User.fromJson
   * rejects.
   */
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
   * Builds the invitation list for type 34. id, app_id and user_id must all be non-empty, or the
   * invitation is skipped.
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
        Invitation invitation = new Invitation();
        final String id = m.optString("id");
        final String app_id = m.optString("app_id");
        final String user_id = m.optString("user_id");
        if (TextUtils.isEmpty(id) ||
            TextUtils.isEmpty(app_id) || TextUtils.isEmpty(user_id)) {
          invitation = null;
        } else {
          invitation.setId(id);
          invitation.setAppId(app_id);
          invitation.setUserId(user_id);
          invitation.setAppName(m.optString("app_name"));
          invitation.setAppIcon(m.optString("app_icon"));
          invitation.setUsername(m.optString("username"));
          invitation.setAvatar(m.optString("avatar"));
          invitation.setMessage(m.optString("message"));
          invitation.setSentTime(m.optLong("sent_time"));
          invitation.setFemale("F".equalsIgnoreCase(m.optString("gender")));
        }
        if (invitation != null) {
          ret.add(invitation);
        }
      }
    }
    r.data = ret;
  }

  // A bare JSON array is wrapped as {"items": [...]}
  private static JSONObject toJsonObject(String s) throws JSONException {
    // Only the first character is checked. Anything not starting with "[" goes straight to the
    // JSONObject constructor, which throws JSONException when the text is not an object. A null
    // body throws NullPointerException here, and the catch in parseResponse turns that into
    // failure.
    if (s.startsWith("[")) {
      StringBuilder wrapped = new StringBuilder();
      // A body like [{"id":"a"}] becomes {"items":[{"id":"a"}]}. The helpers then find the array
      // under items, and total_count reads as 0.
      wrapped.append("{\"").append("items").append("\":");
      wrapped.append(s).append('}');
      return new JSONObject(wrapped.toString());
    } else {
      return new JSONObject(s);
    }
  }
}
