// Stand-in for the app's server (test scope): the app's own server cannot be had, so this small working
// replacement answers its API on 127.0.0.1 from data.json and from the state the requests change.
package cn.fenlanix.hw01.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The server stand-in. {@link #start()} runs it once per JVM and points System property "hw01.host"
 * (read by Constant.HOST) at it, so call it before any app class loads. Tests seed and inspect the
 * state through {@link #get()}: users (by usercode or device), the request log, reset.
 */
public final class ServerStandIn {

    /** One user of the server; tests may read and change the fields (coins, VIP, ...). */
    public static class User {
        public final int uid;
        public final String usercode;
        public int money;
        public boolean vip;
        public String avatar;
        /** Ad-free until this time (ms), set by video/vip. */
        public long adFreeUntil;
        /** Unread messages (msgnum's client_point); set by credits, cleared by user/info. */
        public boolean unread = true;
        /** Book id of the last download/order quote (what download/deduct charges). */
        public String quotedBook;
        /** VIP free book unlocks used (have_download_num = free unlocks left). */
        public int freeDownloadsUsed;
        public final Set<String> favourites = new LinkedHashSet<>();
        /** Books the user was charged for (or unlocked): their paid chapters are readable. */
        public final Set<String> bought = new LinkedHashSet<>();
        /** Done task events: signin, read, fav, video, bind. */
        public final Set<String> events = new HashSet<>();
        public final Set<String> claimedTasks = new HashSet<>();
        public final Set<String> signinDays = new LinkedHashSet<>();

        User(int uid, String usercode, int money) {
            this.uid = uid;
            this.usercode = usercode;
            this.money = money;
        }
    }

    private static ServerStandIn instance;

    final String host;
    final JsonObject data;
    final Map<String, User> users = new HashMap<>();
    /** "dev:<uuid>", "wx:<code>", "fb:<fbuid>" -> usercode */
    final Map<String, String> identities = new HashMap<>();
    final Set<String> creditedPayids = new HashSet<>();
    /** Pictures posted to user/upload, by the name they are served under (/upload/<name>). */
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** app/moneystatus's is_show_money: data.json's money_show (1, gold mode); a test may set 0. */
    public volatile int moneyShow;
    private int nextUid = 10001;

    private ServerStandIn(String host, JsonObject data) {
        this.host = host;
        this.data = data;
        this.moneyShow = data.get("money_show").getAsInt();
    }

    /** Starts the server once per JVM, sets "hw01.host" and returns the host ("http://127.0.0.1:<port>/"). */
    public static synchronized String start() {
        if (instance == null) {
            try (Reader r = new InputStreamReader(ServerStandIn.class.getResourceAsStream("data.json"),
                    StandardCharsets.UTF_8)) {
                JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
                MockWebServer web = new MockWebServer();
                web.start(InetAddress.getByName("127.0.0.1"), 0);
                ServerStandIn s = new ServerStandIn("http://127.0.0.1:" + web.getPort() + "/", data);
                Api api = new Api(s);
                web.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        return api.answer(request);
                    }
                });
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in failed to start", e);
            }
        }
        System.setProperty("hw01.host", instance.host);
        return instance.host;
    }

    /** The running server (started if needed). */
    public static ServerStandIn get() {
        start();
        return instance;
    }

    public String host() {
        return host;
    }

    /** The user holding this usercode (the P30 the app sends), or null. */
    public synchronized User user(String usercode) {
        return usercode == null ? null : users.get(usercode);
    }

    /** The device's user as user/register makes it (created if new). */
    public synchronized User deviceUser(String uuid) {
        return userFor("dev:" + uuid);
    }

    /** Requests seen so far, "METHOD /path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Forgets all users, orders, uploads and requests. */
    public synchronized void reset() {
        users.clear();
        identities.clear();
        creditedPayids.clear();
        uploads.clear();
        requests.clear();
        moneyShow = data.get("money_show").getAsInt();
        nextUid = 10001;
    }

    /** The user for an identity key, created with the start coins when new. */
    User userFor(String identity) {
        String code = identities.get(identity);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            users.put(code, new User(nextUid++, code,
                    data.getAsJsonObject("prices").get("start_money").getAsInt()));
            identities.put(identity, code);
        }
        return users.get(code);
    }
}
