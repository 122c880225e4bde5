/*
 * Stand-in for the game's community server, which is not rebuilt: a plain HTTP server on this
 * machine that answers every request OlympicsCanvas sends, in the text format the game reads,
 * from data it holds in memory: one registered user, other players and their best times, 13
 * events (9 being this game's), player classes, shop items, the user's items and one activity.
 *
 * Start: java -cp target/classes community.CommunityServer <port>
 */
package community;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CommunityServer implements HttpHandler {
    static final String CRLF = "\r\n";
    static final String OK = "0 OK" + CRLF;
    /** The request body starts with a fixed header of this many bytes. */
    static final int HEADER_LENGTH = 16;
    static final String[] EVENTS = { "田径", "游泳", "举重", "射箭", "体操", "跳水", "击剑", "柔道",
        "飞 碟", "速射", "混合射击", "帆船", "自行车" };
    static final String[][] CLASSES = { { "1", "三级" }, { "2", "二级" }, { "3", "一级" }, { "4", "健将" } };
    /** Shop items: code, name, price, item id (the hit radius it gives), detail. */
    static final String[][] SHOP = {
        { "101", "红点瞄准镜", "60", "12", "比赛中命中半径增大到12" },
        { "102", "全息瞄准镜", "150", "16", "比赛中命中半径增大到16" } };
    static final String ACTIVITY_NAME = "飞碟挑战赛";
    static final String ACTIVITY_TEXT = "冬季飞碟挑战赛进行中，成绩以飞碟项目最好成绩计";

    final String userCode = "10001";
    final String password = "pw1234";
    int coins = 100;
    /** Players: code to {nickname, class code}; the user is the first. */
    final Map<String, String[]> players = new LinkedHashMap<String, String[]>();
    /** Best times in hundredths of a second: event id to (player code to time). */
    final Map<Integer, Map<String, Integer>> bests = new HashMap<Integer, Map<String, Integer>>();
    /** The user's items: code to count. */
    final Map<String, Integer> items = new LinkedHashMap<String, Integer>();
    private HttpServer server;

    public CommunityServer() {
        player("10001", "Hunter", "2");
        player("10002", "Ace", "2");
        player("10003", "Bolt", "2");
        player("10004", "Crow", "2");
        player("10005", "Duke", "2");
        player("10006", "Echo", "2");
        player("10007", "Fox", "1");
        player("10008", "Gale", "3");
        best(9, "10001", 5800);
        best(9, "10002", 4210);
        best(9, "10003", 4680);
        best(9, "10004", 5120);
        best(9, "10005", 5530);
        best(9, "10006", 6010);
        best(9, "10007", 7200);
        best(9, "10008", 3950);
        best(1, "10003", 1050);
        best(1, "10007", 1120);
    }

    void player(String code, String nickname, String classCode) {
        players.put(code, new String[] { nickname, classCode });
    }

    void best(int event, String code, int time) {
        Map<String, Integer> times = bests.get(event);
        if (times == null) bests.put(event, times = new HashMap<String, Integer>());
        Integer old = times.get(code);
        if (old == null || time < old) times.put(code, time);
    }

    /** Listens on 127.0.0.1 at the port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new CommunityServer().start(Integer.parseInt(args[0]));
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        byte[] bytes = body.toByteArray();
        String text = bytes.length > HEADER_LENGTH ? new String(bytes, HEADER_LENGTH, bytes.length - HEADER_LENGTH, "UTF-8") : "";
        String reply;
        synchronized (this) {
            reply = answer(text.split(CRLF));
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** lines[0] holds the params; the upload carries more lines. */
    protected String answer(String[] lines) {
        String[] p = lines[0].split("&");
        String request = p.length < 2 ? "" : p[0] + "&" + p[1];
        if (request.equals("0&4")) return login();
        if (request.equals("2&3")) return events();
        if (request.equals("2&7")) return classes();
        if (request.equals("5&1")) return OK + ACTIVITY_NAME + "&" + ACTIVITY_TEXT + CRLF + CRLF;
        if (request.equals("2&4")) return ranking(Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]), Integer.parseInt(p[5]));
        if (request.equals("2&5")) return ownPlace(Integer.parseInt(p[2]), p[3]);
        if (request.equals("2&6")) return medals();
        if (request.equals("3&3")) return rivals(Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        if (request.equals("3&2")) return upload(Integer.parseInt(p[2]), Integer.parseInt(p[3]), lines);
        if (request.equals("4&1")) return shop();
        if (request.equals("4&2")) return rent(p[2]);
        if (request.equals("4&3")) return userItems();
        if (request.equals("4&4")) return useItem(p[3]);
        if (request.equals("5&2")) return activity(Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        if (request.equals("0&5")) return nickname(p[2]);
        return error(9, "unknown request");
    }

    static String error(int code, String message) {
        return code + " " + message + CRLF;
    }

    /** Status, the header with the record count last, one line a row, then an empty line. */
    static String table(String header, List<String> rows) {
        StringBuilder sb = new StringBuilder(OK).append(header).append('&').append(rows.size()).append(CRLF);
        for (String row : rows) sb.append(row).append(CRLF);
        return sb.append(CRLF).toString();
    }

    static String join(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (Object field : fields) sb.append(sb.length() == 0 ? "" : "&").append(field);
        return sb.toString();
    }

    static String formatTime(int time) {
        return String.format("%d:%02d.%02d", time / 6000, time / 100 % 60, time % 100);
    }

    String className(String classCode) {
        for (String[] c : CLASSES)
            if (c[0].equals(classCode)) return c[1];
        return "";
    }

    /** Codes of the players with a best in the event, of the class (null for all), fastest first. */
    List<String> standings(int event, final String classCode) {
        final Map<String, Integer> times = bests.containsKey(event) ? bests.get(event) : new HashMap<String, Integer>();
        List<String> codes = new ArrayList<String>();
        for (String code : times.keySet())
            if (classCode == null || players.get(code)[1].equals(classCode)) codes.add(code);
        Collections.sort(codes, (a, b) -> times.get(a).equals(times.get(b)) ? a.compareTo(b) : times.get(a) - times.get(b));
        return codes;
    }

    String login() {
        String[] user = players.get(userCode);
        return OK + "2" + CRLF + "欢迎来到掌上运动会社区！|" + CRLF + "新赛季已经开始|本周飞碟比赛胜一人得10金钱" + CRLF
            + join(userCode, user[0], password, 1, 4, user[1], coins, className(user[1]), 1) + CRLF + CRLF;
    }

    String events() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < EVENTS.length; i++) rows.add(join(i + 1, EVENTS[i]));
        return table("id&name", rows);
    }

    String classes() {
        List<String> rows = new ArrayList<String>();
        for (String[] c : CLASSES) rows.add(join(c[0], c[1]));
        return table("code&name", rows);
    }

    /** Places from to to (inclusive) of the class in the event. */
    String ranking(int event, String classCode, int from, int to) {
        List<String> codes = standings(event, classCode);
        if (codes.isEmpty()) return error(1, "nobody took part");
        List<String> rows = new ArrayList<String>();
        for (int place = Math.max(from, 1); place <= Math.min(to, codes.size()); place++) {
            String code = codes.get(place - 1);
            rows.add(join(place, code, formatTime(bests.get(event).get(code)), players.get(code)[0]));
        }
        return table("place&code&best&nickname", rows);
    }

    String ownPlace(int event, String classCode) {
        int place = standings(event, classCode).indexOf(userCode) + 1;
        if (place == 0) return error(1, "no score");
        return table("place&code&best", Collections.singletonList(join(place, userCode, formatTime(bests.get(event).get(userCode)))));
    }

    String medals() {
        List<String> rows = new ArrayList<String>();
        for (int event = 1; event <= EVENTS.length; event++) {
            List<String> codes = standings(event, null);
            if (codes.isEmpty()) continue;
            StringBuilder row = new StringBuilder().append(event);
            for (int i = 0; i < 3; i++) {
                String code = i < codes.size() ? codes.get(i) : "0";
                row.append('&').append(code).append('&').append(i < codes.size() ? players.get(code)[0] : "空");
                if (i < 2) row.append('&').append(i < codes.size() ? formatTime(bests.get(event).get(code)) : "");
            }
            rows.add(row.toString());
        }
        if (rows.isEmpty()) return error(1, "no medals");
        return table("event&gold&silver&bronze", rows);
    }

    /** The fastest other players of the user's class in the event, count at most. */
    String rivals(int event, int count) {
        List<String> rows = new ArrayList<String>();
        for (String code : standings(event, players.get(userCode)[1])) {
            if (code.equals(userCode) || rows.size() == count) continue;
            int time = bests.get(event).get(code);
            rows.add(join(code, players.get(code)[0], players.get(code)[1], event, time, formatTime(time), rows.size() + 1));
        }
        return table("code&nickname&class&event&time&shown&place", rows);
    }

    /** Keeps a better time as the user's best; each rival beaten earns 10 coins. */
    String upload(int event, int time, String[] lines) {
        best(event, userCode, time);
        int place = 1;
        for (int i = 2; i < lines.length; i++) {
            if (Integer.parseInt(lines[i].split("&")[1]) > time) coins += 10;
            else place++;
        }
        return join(0, players.get(userCode)[1], place, coins) + CRLF;
    }

    String shop() {
        List<String> rows = new ArrayList<String>();
        for (String[] item : SHOP) rows.add(join((Object[]) item));
        return table("code&name&price&id&detail", rows);
    }

    String[] shopItem(String code) {
        for (String[] item : SHOP)
            if (item[0].equals(code)) return item;
        return null;
    }

    String rent(String code) {
        String[] item = shopItem(code);
        if (item == null) return error(1, "no such item");
        int price = Integer.parseInt(item[2]);
        if (coins < price) return error(2, "not enough coins");
        coins -= price;
        items.put(code, items.containsKey(code) ? items.get(code) + 1 : 1);
        return join(0, code, coins) + CRLF;
    }

    String userItems() {
        List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            String[] item = shopItem(e.getKey());
            if (e.getValue() > 0) rows.add(join(item[0], e.getValue(), item[1], item[3], item[4]));
        }
        if (rows.isEmpty()) return error(1, "no items");
        return table("code&count&name&id&detail", rows);
    }

    String useItem(String code) {
        Integer count = items.get(code);
        if (count == null || count == 0) return error(1, "no such item");
        items.put(code, count - 1);
        return join(0, code, count - 1) + CRLF;
    }

    /** The activity ranks every player's best in this game's event (9). */
    String activity(int from, int to) {
        List<String> codes = standings(9, null);
        List<String> rows = new ArrayList<String>();
        for (int place = Math.max(from, 1); place <= Math.min(to, codes.size()); place++) {
            String code = codes.get(place - 1);
            rows.add(join(place, players.get(code)[0], formatTime(bests.get(9).get(code))));
        }
        return table(join("名次", "选手", "成绩", ACTIVITY_TEXT, from, to), rows);
    }

    String nickname(String nickname) {
        players.get(userCode)[0] = nickname;
        return OK + join(userCode, nickname, password) + CRLF + CRLF;
    }
}
