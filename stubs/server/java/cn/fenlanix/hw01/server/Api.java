// Stand-in for the app's server (test scope): the endpoints, computed from data.json and the users' state.
package cn.fenlanix.hw01.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers every request the app makes: /api/... as JSON (or the invite PNG), /img/<name>.png,
 * /upload/<name> (pictures the app uploaded), /download/hw01.apk, and a small HTML page for any other path.
 * One request at a time (locks the server).
 */
final class Api {
    private static final Gson GSON = new Gson();

    private final ServerStandIn s;
    private final JsonObject d;
    private final JsonObject prices;
    /** id -> book, in data order */
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final int freeChapters;

    private HttpUrl url;
    private HttpUrl form;
    private byte[] body;

    Api(ServerStandIn s) {
        this.s = s;
        this.d = s.data;
        this.prices = d.getAsJsonObject("prices");
        this.freeChapters = d.get("free_chapters").getAsInt();
        for (JsonElement b : d.getAsJsonArray("books")) {
            books.put(b.getAsJsonObject().get("id").getAsString(), b.getAsJsonObject());
        }
    }

    MockResponse answer(RecordedRequest r) {
        synchronized (s) {
            s.requests.add(r.getMethod() + " " + r.getPath());
            url = r.getRequestUrl();
            body = r.getBody().readByteArray();
            form = HttpUrl.parse("http://form/?" + new String(body, StandardCharsets.UTF_8));
            String path = url.encodedPath();
            try {
                if (path.startsWith("/api/invite/image")) {
                    return Files.png(path.substring("/api/invite/image".length()));
                }
                if (path.startsWith("/api/")) {
                    JsonObject j = api(path.substring(5));
                    return j == null ? json(404, fail("unknown api " + path)) : json(200, j);
                }
                if (path.startsWith("/img/") && path.endsWith(".png")) {
                    return Files.png(url.pathSegments().get(url.pathSegments().size() - 1));
                }
                if (path.startsWith("/upload/")) {
                    byte[] picture = s.uploads.get(path.substring("/upload/".length()));
                    return picture == null ? json(404, fail("no upload " + path)) : Files.bytes("image/png", picture);
                }
                if (path.equals("/download/hw01.apk")) {
                    return Files.apk(str(d.getAsJsonObject("version"), "version_name"));
                }
                return Files.html(url.encodedPath());
            } catch (RuntimeException e) {
                return json(500, fail(String.valueOf(e)));
            }
        }
    }

    private JsonObject api(String p) {
        switch (p) {
            case "user/register":
                return q("uuid").isEmpty() ? fail("缺少设备号") : userJson(s.userFor("dev:" + q("uuid")), "注册成功");
            case "user/info": {
                ServerStandIn.User u = me();
                if (u == null) return fail("请先登录");
                u.unread = false;
                return userJson(u, "ok");
            }
            case "user/msgnum": {
                ServerStandIn.User u = me();
                return u == null ? fail("请先登录") : ok("client_point", u.unread ? 1 : 0);
            }
            case "user/signin": return signin();
            case "user/viprecharge": return vipRecharge();
            case "user/fav": return fav();
            case "user/icon": return icon();
            case "user/upload": return upload();
            case "menu/config": return menus();
            case "task/all": return tasks();
            case "task/go": return taskGo(q("taskid"), null, null);
            case "task/reward": return taskReward();
            case "task/book": return taskGo(q("taskid"), q("booktype"), q("bookid"));
            case "download/order": return order();
            case "download/deduct": return deduct();
            case "bind/wechat": return bind("wx:" + q("code"), q("code"));
            case "bind/facebook": return bind("fb:" + q("fbuid"), q("fbuid"));
            case "login/wechat":
                return q("code").isEmpty() ? fail("微信授权码无效") : userJson(s.userFor("wx:" + q("code")), "登录成功");
            case "login/facebook": return facebookLogin();
            case "video/gold":
            case "video/vip": return video(p.equals("video/vip"));
            case "app/activate": return need("imei");
            case "app/channel": return need("channel");
            case "pop/statistic": return need("action");
            case "app/exit": {
                JsonObject e = d.getAsJsonObject("exit");
                return ok("url", link(str(e, "url")), "img", img(str(e, "img")));
            }
            case "app/moneystatus": return ok("is_show_money", s.moneyShow);
            case "app/version": return version();
            case "pop/config": return ok("data", d.getAsJsonObject("pop").get("config"));
            case "pop/info": return popInfo();
            case "ad/settings": return adSettings();
            case "ad/config": return adConfig();
            case "offline/router": return router();
            case "book/default": return defaultBooks();
            case "book/info": return bookInfo();
            case "book/chapter": return chapter();
            case "store/modules":
            case "store/modulesnew": return modules();
            case "store/shop": {
                JsonArray list = new JsonArray();
                for (JsonElement id : d.getAsJsonObject("shop").getAsJsonArray(sex())) {
                    list.add(brief(books.get(id.getAsString())));
                }
                return ok("data", list);
            }
            case "store/flow": return flow();
            case "store/banner": return banner();
            case "pay/checkgooglepay": return checkGooglePay();
            default: return null;
        }
    }

    // ---- users ----

    private ServerStandIn.User me() {
        return s.users.get(q("P30"));
    }

    private JsonObject userJson(ServerStandIn.User u, String message) {
        return o("uid", u.uid, "username", "u" + u.uid, "nickname", "读者" + u.uid,
                "groupname", u.vip ? "VIP会员" : "普通会员", "avatar", avatar(u), "viplevel", u.vip ? 1 : 0,
                "groupid", u.vip ? 2 : 1, "isauthor", 0, "money", u.money, "status", 1,
                "P30", u.usercode, "message", message, "usercode", u.usercode);
    }

    private String avatar(ServerStandIn.User u) {
        return u.avatar != null ? u.avatar : img("avatar_" + u.uid);
    }

    /** OtherLoginResponse: the user fields with uid as a string. */
    private JsonObject facebookLogin() {
        if (q("fbuid").isEmpty()) return fail("Facebook 账号无效");
        ServerStandIn.User u = s.userFor("fb:" + q("fbuid"));
        JsonObject j = userJson(u, "登录成功");
        j.addProperty("uid", String.valueOf(u.uid));
        return j;
    }

    private JsonObject signin() {
        ServerStandIn.User u = me();
        if (u == null && !q("uuid").isEmpty()) u = s.user(s.identities.get("dev:" + q("uuid")));
        if (u == null) return fail("请先登录");
        boolean first = u.signinDays.add(LocalDate.now().toString());
        int reward = prices.get("signin").getAsInt();
        if (first) credit(u, reward);
        u.events.add("signin");
        return ok("message", first ? "签到成功，获得" + reward + "金币" : "今天已签到",
                "signin", 1, "days", u.signinDays.size());
    }

    private JsonObject vipRecharge() {
        ServerStandIn.User u = me();
        int price = prices.get("vip").getAsInt();
        if (u == null) return o("status", 0, "message", "请先登录", "url", "usercenter");
        if (u.vip) return ok("message", "您已是VIP会员");
        if (u.money < price) {
            return o("status", 0, "message", "金币不足，开通VIP需要" + price + "金币，当前" + u.money + "金币",
                    "url", "usercenter");
        }
        u.money -= price;
        u.vip = true;
        return ok("message", "已开通VIP，扣除" + price + "金币，剩余" + u.money + "金币");
    }

    private JsonObject fav() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        JsonObject b = books.get(q("bookid"));
        if (b == null) return fail("书籍不存在");
        u.events.add("fav");
        return ok("message", u.favourites.add(q("bookid")) ? "《" + str(b, "name") + "》已收藏" : "已在收藏中");
    }

    private JsonObject icon() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        if (q("url").isEmpty()) return fail("头像地址为空");
        u.avatar = q("url");
        return ok("message", "头像已更新", "avatar", u.avatar);
    }

    /** Keeps the posted picture and answers the address it is served at. */
    private JsonObject upload() {
        if (me() == null) return fail("请先登录");
        if (body.length == 0) return fail("图片为空");
        String name = "icon_" + (s.uploads.size() + 1) + ".png";
        s.uploads.put(name, body);
        return ok("message", "上传成功", "avatar", s.host + "upload/" + name);
    }

    private JsonObject bind(String identity, String id) {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        if (id.isEmpty()) return fail("授权无效");
        String owner = s.identities.get(identity);
        if (owner != null && !owner.equals(u.usercode)) return fail("该账号已绑定其他用户");
        s.identities.put(identity, u.usercode);
        u.events.add("bind");
        return ok("message", owner == null ? "绑定成功" : "已绑定");
    }

    private JsonObject video(boolean vip) {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        u.events.add("video");
        if (vip) {
            u.adFreeUntil = System.currentTimeMillis() + 30 * 60_000L;
            return ok("message", "30分钟内免广告");
        }
        int gold = prices.get("video_gold").getAsInt();
        credit(u, gold);
        return ok("message", "获得" + gold + "金币");
    }

    private void credit(ServerStandIn.User u, int coins) {
        u.money += coins;
        u.unread = true;
    }

    // ---- menus and tasks ----

    private JsonObject menus() {
        JsonElement groups = d.getAsJsonObject("menus").get(q("type"));
        if (groups == null) return fail("未知菜单 " + q("type"));
        ServerStandIn.User u = me();
        JsonArray out = groups.deepCopy().getAsJsonArray();
        for (JsonElement g : out) {
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("sub")) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("item_subtitle", str(item, "item_subtitle")
                        .replace("{money}", u == null ? "" : u.money + "金币")
                        .replace("{favs}", u == null ? "" : u.favourites.size() + "本")
                        .replace("{vip_price}", u != null && u.vip ? "已开通" : prices.get("vip").getAsInt() + "金币"));
                item.addProperty("item_target", link(str(item, "item_target")));
                item.addProperty("item_icon", img(str(item, "item_icon")));
            }
        }
        return ok("data", out);
    }

    private JsonObject task(String taskid) {
        for (JsonElement g : d.getAsJsonArray("tasks")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("list")) {
                if (str(t.getAsJsonObject(), "taskid").equals(taskid)) return t.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tasks() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        JsonArray groups = new JsonArray();
        for (JsonElement g : d.getAsJsonArray("tasks")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject t = e.getAsJsonObject();
                String id = str(t, "taskid");
                int status = u.claimedTasks.contains(id) ? 2 : u.events.contains(str(t, "event")) ? 1 : 0;
                list.add(o("taskid", id, "title", str(t, "title"), "reward", str(t, "reward"), "status", status));
            }
            groups.add(o("name", str(g.getAsJsonObject(), "name"), "list", list));
        }
        return ok("data", groups);
    }

    /** task/go (booktype null) or task/book: for a book task, the first (or next after bookid) book of the sex. */
    private JsonObject taskGo(String taskid, String booktype, String bookid) {
        JsonObject t = task(taskid);
        if (t == null) return fail("任务不存在");
        if (!t.has("book")) {
            return ok("message", str(t, "title"), "url", link(str(t, "url")), "bookid", "", "booktype", "",
                    "name", str(t, "title"));
        }
        String sex = "nan".equals(booktype) || "nv".equals(booktype) ? booktype : sex();
        List<JsonObject> list = booksOf(sex);
        int i = 0;
        for (int k = 0; bookid != null && k < list.size(); k++) {
            if (str(list.get(k), "id").equals(bookid)) i = (k + 1) % list.size();
        }
        JsonObject b = list.get(i);
        return ok("message", str(t, "title") + "：《" + str(b, "name") + "》", "url", link("books/" + str(b, "id")),
                "bookid", str(b, "id"), "booktype", sex, "name", str(b, "name"));
    }

    private JsonObject taskReward() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        JsonObject t = task(q("taskid"));
        if (t == null) return fail("任务不存在");
        if (u.claimedTasks.contains(q("taskid"))) return fail("奖励已领取");
        if (!u.events.contains(str(t, "event"))) return fail("任务未完成");
        int reward = t.get("reward").getAsInt();
        u.claimedTasks.add(q("taskid"));
        credit(u, reward);
        return ok("message", "获得" + reward + "金币", "money", reward);
    }

    // ---- books, chapters, downloads ----

    private List<JsonObject> booksOf(String sex) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (str(b, "sex").equals(sex)) list.add(b);
        }
        return list;
    }

    private int chapterCount(JsonObject b) {
        return b.getAsJsonArray("chapters").size();
    }

    /** Chapter n (1-based) of book 1001 has id 10010 + n. */
    private int chapterId(JsonObject b, int n) {
        return b.get("id").getAsInt() * 10 + n;
    }

    private JsonObject defaultBooks() {
        String sex = "nan".equals(q("sex")) ? "nan" : "nv";
        JsonArray list = new JsonArray();
        for (JsonObject b : booksOf(sex)) {
            if (b.get("shelf").getAsInt() == 1) {
                list.add(o("SiteBookID", str(b, "id"), "name", str(b, "name"), "author", str(b, "author"),
                        "cover", cover(b), "source", str(b, "source"), "chapterid", chapterId(b, 1)));
            }
        }
        return ok("data", list);
    }

    private JsonObject bookInfo() {
        JsonObject b = books.get(q("bookid"));
        if (b == null) return fail("书籍不存在");
        JsonArray chapters = new JsonArray();
        for (int n = 1; n <= chapterCount(b); n++) {
            chapters.add(o("id", chapterId(b, n), "title", part(b, n, 0), "free", n <= freeChapters ? 1 : 0));
        }
        return ok("data", o("ID", b.get("id").getAsInt(), "SiteBookID", str(b, "id"), "name", str(b, "name"),
                "author", str(b, "author"), "cover", cover(b), "intro", str(b, "intro"),
                "source", str(b, "source"), "chapters", chapters));
    }

    private String part(JsonObject b, int n, int part) {
        return b.getAsJsonArray("chapters").get(n - 1).getAsJsonArray().get(part).getAsString();
    }

    private JsonObject chapter() {
        JsonObject b = books.get(q("bookid"));
        if (b == null) return fail("书籍不存在");
        String c = q("chapterid");
        int n = c.isEmpty() || c.equals("0") ? 1 : parse(c) - chapterId(b, 0);
        if (n < 1 || n > chapterCount(b)) return fail("章节不存在");
        ServerStandIn.User u = me();
        if (n > freeChapters && !entitled(u, str(b, "id"))) {
            return fail(u == null ? "收费章节，请先登录" : "本章为收费章节，请先开通VIP并购买本书");
        }
        if (u != null) u.events.add("read");
        return ok("message", "ok", "data", o("chapterid", chapterId(b, n), "title", part(b, n, 0),
                "content", part(b, n, 1), "prev", n > 1 ? chapterId(b, n - 1) : 0,
                "next", n < chapterCount(b) ? chapterId(b, n + 1) : 0, "free", n <= freeChapters ? 1 : 0));
    }

    /** Bought, or a VIP with a free unlock left (the unlock is used now and the book counts as bought). */
    private boolean entitled(ServerStandIn.User u, String bookid) {
        if (u == null) return false;
        if (u.bought.contains(bookid)) return true;
        if (u.vip && freeDownloadsLeft(u) > 0) {
            u.freeDownloadsUsed++;
            u.bought.add(bookid);
            return true;
        }
        return false;
    }

    private int freeDownloadsLeft(ServerStandIn.User u) {
        return u.vip ? Math.max(0, prices.get("vip_free_downloads").getAsInt() - u.freeDownloadsUsed) : 0;
    }

    private int bookPrice(ServerStandIn.User u, JsonObject b) {
        return u.bought.contains(str(b, "id")) ? 0
                : Math.max(0, chapterCount(b) - freeChapters) * prices.get("chapter").getAsInt();
    }

    private JsonObject order() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        JsonObject b = books.get(q("bookid"));
        if (b == null) return fail("书籍不存在");
        u.quotedBook = str(b, "id");
        return ok("free_chapter_count", Math.min(freeChapters, chapterCount(b)),
                "have_download_num", freeDownloadsLeft(u), "need_total_money", bookPrice(u, b),
                "user_money", u.money, "is_vip", u.vip ? 1 : 0);
    }

    private JsonObject deduct() {
        ServerStandIn.User u = me();
        if (u == null) return fail("请先登录");
        JsonObject b = u.quotedBook == null ? null : books.get(u.quotedBook);
        if (b == null) return fail("没有待购买的书籍");
        if (!u.vip) return fail("开通VIP后才能下载全部章节");
        if (u.bought.contains(str(b, "id"))) return ok("message", "《" + str(b, "name") + "》已购买");
        int price = bookPrice(u, b);
        if (u.money < price) return fail("金币不足，还差" + (price - u.money) + "金币");
        u.money -= price;
        u.bought.add(str(b, "id"));
        return ok("message", "扣除" + price + "金币，剩余" + u.money + "金币");
    }

    // ---- store ----

    private JsonObject brief(JsonObject b) {
        return o("classid", b.get("classid").getAsInt(), "bookid", b.get("id").getAsInt(), "title", str(b, "name"),
                "author", str(b, "author"), "cover", cover(b), "intro", str(b, "intro"));
    }

    private int favCount(String bookid) {
        int n = 0;
        for (ServerStandIn.User u : s.users.values()) {
            if (u.favourites.contains(bookid)) n++;
        }
        return n;
    }

    private JsonObject modules() {
        String type = q("type");
        String sex = q("sex");
        JsonObject pages = d.getAsJsonObject("pages");
        if (!pages.has(sex) || !pages.getAsJsonObject(sex).has(type)) {
            sex = pages.getAsJsonObject("nv").has(type) ? "nv" : "nan";
        }
        JsonArray out = new JsonArray();
        JsonElement modules = pages.getAsJsonObject(sex).get(type);
        for (JsonElement e : modules == null ? new JsonArray() : modules.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            JsonArray content = new JsonArray();
            if (m.has("classes")) {
                for (JsonElement c : m.getAsJsonArray("classes")) {
                    content.add(o("classid", c.getAsInt(), "title", str(d.getAsJsonObject("classes"), c.getAsString()),
                            "cover", img("class_" + c.getAsString())));
                }
            } else if (m.has("books")) {
                for (JsonElement id : m.getAsJsonArray("books")) content.add(brief(books.get(id.getAsString())));
            } else {
                // ranked by how many users have the book in their favourites
                List<JsonObject> list = booksOf(sex);
                list.sort((a, b) -> favCount(str(b, "id")) - favCount(str(a, "id")));
                for (JsonObject b : list) content.add(brief(b));
            }
            out.add(o("title", str(m, "title"), "content", content));
        }
        return o("data", out);
    }

    /** Books of the class named by any of tab/target/target_id (callers mix their order), else of the sex. */
    private JsonObject flow() {
        JsonArray list = new JsonArray();
        for (String key : new String[]{"tab", "target", "target_id"}) {
            for (JsonObject b : books.values()) {
                if (!q(key).isEmpty() && str(b, "classid").equals(q(key))) list.add(brief(b));
            }
            if (list.size() > 0) return ok("data", list);
        }
        for (JsonObject b : booksOf(sex())) list.add(brief(b));
        return ok("data", list);
    }

    private JsonObject banner() {
        JsonArray list = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            list.add(o("imgurl", img(str(b, "img")), "clickurl", b.has("link") ? link(str(b, "link")) : null));
        }
        return o("data", list);
    }

    // ---- app, ads, pop-ups ----

    private JsonObject version() {
        JsonObject v = d.getAsJsonObject("version");
        boolean newer = compareVersions(str(v, "version_name"), q("P27")) > 0;
        return o("status", newer ? 1 : 0, "version_code", v.get("version_code"), "version_name", str(v, "version_name"),
                "url", s.host + "download/hw01.apk", "message", newer ? str(v, "message") : "已是最新版本");
    }

    /** Dotted numbers compared part by part; an empty client version is older than anything. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
            if (c != 0) return c;
        }
        return y.length == 0 ? 1 : 0;
    }

    private JsonObject popInfo() {
        JsonObject page = d.getAsJsonObject("pop").getAsJsonObject("pages").getAsJsonObject(q("page"));
        if (page == null) return fail("未知页面 " + q("page"));
        JsonObject out = ok();
        for (String k : new String[]{"float", "popup"}) {
            if (page.has(k)) {
                JsonObject p = page.getAsJsonObject(k).deepCopy();
                p.addProperty("img", img(str(p, "img")));
                p.addProperty("link", link(str(p, "link")));
                out.add(k, p);
            }
        }
        return out;
    }

    private JsonObject adSettings() {
        JsonObject out = d.getAsJsonObject("ad_settings").deepCopy();
        for (String k : out.keySet()) {
            if (k.endsWith("_link")) out.addProperty(k, link(str(out, k)));
        }
        return ok("data", out);
    }

    private JsonObject adConfig() {
        ServerStandIn.User u = me();
        boolean adFree = u != null && (u.vip || System.currentTimeMillis() < u.adFreeUntil);
        return ok("isAdVip", adFree ? 1 : 0, "offline_ver", str(d.getAsJsonObject("router"), "version"),
                "data", d.get("ad_config"));
    }

    private JsonObject router() {
        JsonObject r = d.getAsJsonObject("router");
        JsonObject routes = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("routes").entrySet()) {
            routes.addProperty(e.getKey(), link(e.getValue().getAsString()));
        }
        return ok("version", str(r, "version"), "routes", routes);
    }

    private JsonObject need(String param) {
        return q(param).isEmpty() ? fail("缺少参数 " + param) : ok();
    }

    /** status 2 when the product is known and payid/recp are given; coins credited once per payid. */
    private JsonObject checkGooglePay() {
        JsonElement coins = d.getAsJsonObject("products").get(q("productid"));
        ServerStandIn.User u = me();
        if (coins == null || q("payid").isEmpty() || q("recp").isEmpty() || u == null) {
            return o("status", 1, "message", "订单未通过验证");
        }
        if (s.creditedPayids.add(q("payid"))) credit(u, coins.getAsInt());
        return o("status", 2, "message", "充值成功");
    }

    // ---- helpers ----

    private String sex() {
        String sex = q("P31");
        return "nan".equals(sex) ? "nan" : "nv";
    }

    /** A form field (POST) or a query parameter, "" if absent. */
    private String q(String name) {
        String v = form.queryParameter(name);
        if (v == null) v = url.queryParameter(name);
        return v == null ? "" : v;
    }

    private String cover(JsonObject b) {
        return img("cover_" + str(b, "id"));
    }

    private String img(String name) {
        return name.isEmpty() ? "" : s.host + "img/" + name + ".png";
    }

    /** Links without a scheme that name a path get the host; keywords (usercenter, app_wall...) stay. */
    private String link(String l) {
        return l.contains("://") || !(l.contains("/") || l.contains(".")) ? l : s.host + l;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject j = o("status", 1, "message", "ok");
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    private static JsonObject fail(String message) {
        return o("status", 0, "message", message);
    }

    private static MockResponse json(int code, JsonObject j) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(j.toString());
    }
}
