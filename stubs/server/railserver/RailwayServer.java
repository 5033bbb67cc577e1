/*
 * Stand-in for the railway web services the app calls (not reachable here): the running-status
 * pages, the schedule search, the timetable, live-station, seat, fare and trains-between APIs and
 * the cancelled/diverted trains pages. Every answer is computed from railway-data.txt, the request
 * and the clock. Built only on the JDK's HttpServer/HttpsServer; jsoup is used for escaping.
 *
 * HTTP on 127.0.0.1:80 (-Drailserver.http.port), HTTPS on 127.0.0.1:443 (-Drailserver.https.port)
 * for enquiry.indianrail.gov.in, with the key from -Drailserver.keystore (default
 * target/railserver.jks, password changeit), made with the JDK's keytool when missing. -Drailserver.clock=2025-12-16T10:30 fixes the clock.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Entities;

import railserver.RailwayData.Rule;
import railserver.RailwayData.Station;
import railserver.RailwayData.Stop;
import railserver.RailwayData.Train;

/**
 * The public railway sites answer from live operations. Every page here is rebuilt per request
 * from fixed data, so the same clock and request always give the same answer, and nothing a client
 * sends changes later answers.
 */
public final class RailwayServer {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter D_MON_Y = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
    private static final DateTimeFormatter FORM_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    static RailwayData data;

    private RailwayServer() {}

    /** Starts both servers once per JVM; later calls do nothing while they run. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        data = RailwayData.load();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "railserver"); t.setDaemon(true); return t; });
        try {
            // Only the loopback address is bound, while the public services are reached by name
            // over the network, so a client gets these answers only when its requests for those
            // hosts go to 127.0.0.1.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("railserver.http.port", 80)), 50);
            http.createContext("/", RailwayServer::handle);
            http.setExecutor(pool);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("railserver.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", RailwayServer::handle);
            https.setExecutor(pool);
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("railserver could not start: " + e, e);
        }
        System.out.println("railserver: http on 127.0.0.1:" + http.getAddress().getPort()
                + ", https on 127.0.0.1:" + https.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null; https = null; pool = null;
    }

    /** Runs the server until killed. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Keystore of the https server; made with the JDK's keytool when the file is missing. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("railserver.keystore", "target/railserver.jks");
        String pw = "changeit";
        File f = new File(path).getAbsoluteFile();
        if (!f.isFile()) {
            f.getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            // The key pair is self-signed for that host name, localhost and 127.0.0.1. The public
            // site's certificate chains to a public certificate authority, so a client that checks
            // trust accepts this one only when told to trust it.
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "railserver", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=enquiry.indianrail.gov.in",
                    "-ext", "SAN=dns:enquiry.indianrail.gov.in,dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", pw, "-keypass", pw)
                    .redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) { ks.load(in, pw.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[0], null);
        // Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
        // security providers (the JDK's server side cannot read Conscrypt's EC parameters).
        ctx.createSSLEngine();
        return ctx;
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        final int status; final String type, body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Reply json(JSONObject o) throws Exception { return new Reply(200, "application/json; charset=UTF-8", o.toString()); }
    private static Reply html(String s) { return new Reply(200, "text/html; charset=UTF-8", s); }
    private static Reply error(String key, String message) throws Exception { return json(new JSONObject(Collections.singletonMap(key, message))); }

    private static void handle(HttpExchange ex) {
        Reply r;
        try {
            Map<String, String> p = params(ex);
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r = route(host, ex.getRequestURI().getPath(), p, now());
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=UTF-8", "railserver error: " + e);
        }
        try {
            byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /** By host and path; for "localhost" or "127.0.0.1" the path alone chooses. */
    private static Reply route(String host, String path, Map<String, String> p, LocalDateTime now) throws Exception {
        boolean any = host.equals("localhost") || host.equals("127.0.0.1");
        if ((any || host.equals("runningstatus.in")) && path.startsWith("/status/"))
            return runningStatus(path.substring("/status/".length()), now);
        if ((any || host.equals("www.indianrail.gov.in")) && path.equals("/cgi_bin/inet_trnnum_cgi.cgi"))
            return scheduleSearch(p.get("lccp_trnname"));
        if ((any || host.equals("timetable.example")) && path.equals("/api/newtrainschedule"))
            return timetable(p.get("trainNum"), now.toLocalDate());
        if ((any || host.equals("api.liveboard.example")) && path.equals("/livestation"))
            return stationBoard(p.get("station"), now);
        if (any || host.equals("api.indianrails.in")) {
            if (path.equals("/seat")) return seat(p, now.toLocalDate());
            if (path.equals("/fare")) return fare(p);
            if (path.equals("/trainsbetween")) return trainsBetween(p);
        }
        if ((any || host.equals("enquiry.indianrail.gov.in")) && path.startsWith("/mntes/"))
            return exceptions(p, now.toLocalDate());
        return new Reply(404, "text/plain; charset=UTF-8", "railserver: nothing at " + host + path);
    }

    private static LocalDateTime now() {
        String fixed = System.getProperty("railserver.clock");
        return fixed != null ? LocalDateTime.parse(fixed) : LocalDateTime.now();
    }

    /** Query and form-body parameters (the body's win). */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), m);
        decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void decode(String s, Map<String, String> m) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static String esc(String s) { return Entities.escape(s); }

    private static String hm(int minutes) { return String.format("%02d:%02d", minutes / 60, minutes % 60); }

    private static LocalDate parseDmy(String s) {
        try { return LocalDate.parse(s.trim(), DMY); } catch (Exception e) { return null; }
    }

    // ---------------------------------------------------------------- runningstatus.in

    /** "NUMBER-today|yesterday|tomorrow": the run that starts on that day, per the clock. */
    private static Reply runningStatus(String arg, LocalDateTime now) throws Exception {
        int dash = arg.lastIndexOf('-');
        String num = dash < 0 ? arg : arg.substring(0, dash);
        String word = dash < 0 ? "" : arg.substring(dash + 1).toLowerCase(Locale.ROOT);
        int offset = word.equals("yesterday") ? -1 : word.equals("tomorrow") ? 1 : 0;
        Train t = data.train(num);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><title>Running Status</title></head><body>");
        String stamp = "Status as of " + now.format(LONG) + " " + now.format(HM) + ". ";
        if (t == null) {
            h.append("<div class=\"runningstatus-widget-title\"><h1>Train ").append(esc(num)).append(" (not found)</h1></div>")
             .append("<div class=\"runningstatus-widget-content\">No running status.</div>")
             .append("<div class=\"runningstatus-widget-content\">").append(stamp)
             .append("No train has the number ").append(esc(num)).append(".")
             .append("</div></body></html>");
            return html(h.toString());
        }
        LocalDate start = now.toLocalDate().plusDays(offset);
        boolean runs = t.runs(start), cancelled = data.rule(t, "CANCELLED", start) != null;
        StringBuilder rows = new StringBuilder();
        String message = null;
        Stop prev = null;
        LocalDateTime prevDep = null;
        for (int i = 0; i < t.stops.size(); i++) {
            Stop p = t.stops.get(i);
            String eta = "Waiting for Update", speed = "-", status, gap = data.notServed(t, start, i);
            if (!runs) status = "Does not run";
            else if (cancelled) status = "Cancelled";
            else if (gap != null) { status = gap; eta = "E.T.A.: - / E.T.D.: -"; }
            else {
                // The delay is a formula of train number, start date and stop index, not a
                // reported position. It is a base of 0 to 25 minutes in steps of 5, plus 4 minutes
                // a stop, so a run's lateness grows along the route and is known ahead for any
                // date. For example, a base of 10 gives 22 minutes late at stop index 3.
                int d = RailwayData.delay(t, start, i);
                LocalDateTime aa = p.arr < 0 ? null : RailwayData.at(start, p, p.arr).plusMinutes(d);
                LocalDateTime ad = p.dep < 0 ? null : RailwayData.at(start, p, p.dep).plusMinutes(d);
                String late = d == 0 ? ", on time" : ", " + d + " min late";
                if (!(aa != null ? aa : ad).isAfter(now)) {
                    eta = "E.T.A.: " + (aa == null ? "Source" : aa.format(HM)) + " / E.T.D.: " + (ad == null ? "Destination" : ad.format(HM));
                    boolean left = ad != null && !ad.isAfter(now);
                    status = (ad == null ? "Reached" : left ? "Departed" : "Arrived") + late;
                    message = (ad == null ? "Train reached " + p.st.label() + " at " + aa.format(HM)
                            : left ? "Train departed from " + p.st.label() + " at " + ad.format(HM)
                            : "Train is at " + p.st.label() + " since " + aa.format(HM)) + late + ".";
                    if (prev != null && aa != null) {
                        long mins = java.time.Duration.between(prevDep, aa).toMinutes();
                        speed = mins > 0 ? Math.round((p.km - prev.km) * 60.0 / mins) + " km/h" : "-";
                    }
                    prev = p;
                    prevDep = ad;
                } else {
                    status = "Yet to arrive";
                    LocalDateTime sch = RailwayData.at(start, p, p.dep >= 0 ? p.dep : p.arr);
                    if (message == null) message = "Train has not started yet; it is due to leave " + p.st.label()
                            + " at " + sch.format(HM) + " on " + sch.format(LONG) + (d == 0 ? "." : ", expected " + d + " min late.");
                }
            }
            rows.append("<tr><td>").append(esc(p.st.label())).append("</td><td>").append(esc(p.pf))
                .append("</td><td>").append(p.arr < 0 ? "Source" : hm(p.arr)).append("</td><td>")
                .append(p.dep < 0 ? "Destination" : hm(p.dep)).append("</td><td>").append(eta)
                .append("</td><td>").append(speed).append("</td><td>").append(esc(status)).append("</td></tr>\n");
        }
        if (!runs) message = "Train " + t.number + " does not run on " + start.getDayOfWeek().toString().charAt(0)
                + start.getDayOfWeek().toString().substring(1).toLowerCase(Locale.ROOT) + ", " + start.format(LONG)
                + " (runs " + t.daysText() + ").";
        else if (cancelled) message = "Train is cancelled on its run starting " + start.format(LONG) + ".";
        for (String kind : new String[]{"PARTIAL", "DIVERTED"}) {
            Rule u = runs && !cancelled ? data.rule(t, kind, start) : null;
            if (u != null) message += (kind.equals("PARTIAL") ? " Cancelled between " : " Diverted between ")
                    + data.station(u.from).label() + " and " + data.station(u.to).label() + ".";
        }
        h.append("<div class=\"runningstatus-widget-title\"><h1>").append(esc(t.title())).append(" (")
         .append(t.first().st.code).append("-").append(t.last().st.code).append(") Running Status</h1></div>\n")
         .append("<div class=\"runningstatus-widget-content\">Run starting ").append(start.format(LONG)).append(" from ")
         .append(esc(t.first().st.label())).append(" to ").append(esc(t.last().st.label())).append("</div>\n")
         .append("<div class=\"runningstatus-widget-content\">").append(stamp).append(esc(message)).append("</div>\n")
         .append("<table class=\"table table-striped table-bordered\"><thead><tr><th>Station</th><th>PF</th>")
         .append("<th>Sch. Arr</th><th>Sch. Dep</th><th>E.T.A. / E.T.D.</th><th>Avg. Speed</th><th>Status</th></tr></thead>\n<tbody>\n")
         .append(rows).append("</tbody></table></body></html>");
        return html(h.toString());
    }

    // ---------------------------------------------------------------- www.indianrail.gov.in

    /** Trains whose number or name contains the text ("NAME - NUMBER" looks up the number); none: no table. */
    private static Reply scheduleSearch(String query) throws Exception {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String num = q.contains("-") ? q.substring(q.lastIndexOf('-') + 1).trim() : null;
        List<Train> found = new ArrayList<Train>();
        for (Train t : data.trains.values()) {
            boolean hit = num != null && num.matches("\\d+") ? t.number.equals(num)
                    : !q.isEmpty() && (t.number.contains(q) || t.name.toLowerCase(Locale.ROOT).contains(q));
            if (hit) found.add(t);
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><title>Train Schedule</title></head><body>\n");
        if (found.isEmpty()) {
            h.append("<p class=\"error\">No train found for \"").append(esc(q)).append("\".</p></body></html>");
            return html(h.toString());
        }
        h.append("<table class=\"table_border_both\">\n<tr><td colspan=\"6\">Trains matching \"").append(esc(q))
         .append("\"</td></tr>\n<tr><td>Train No.</td><td>Train Name</td><td>Source Code</td><td>Source Station</td>")
         .append("<td>Destination Code</td><td>Destination Station</td></tr>\n");
        for (Train t : found) {
            h.append("<tr><td>").append(t.number).append("</td><td>").append(esc(t.name)).append("</td><td>")
             .append(t.first().st.code).append("</td><td>").append(esc(t.first().st.name)).append("</td><td>")
             .append(t.last().st.code).append("</td><td>").append(esc(t.last().st.name)).append("</td></tr>\n");
        }
        return html(h.append("</table></body></html>").toString());
    }

    // ---------------------------------------------------------------- timetable.example

    private static Reply timetable(String number, LocalDate today) throws Exception {
        Train t = data.train(number);
        if (t == null) return error("errorMessage", "Train not found: " + number);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < t.stops.size(); i++) {
            Stop p = t.stops.get(i);
            rows.put(new JSONObject().put("stationName", p.st.label())
                    .put("arrivalTime", p.arr < 0 ? "Source" : hm(p.arr))
                    .put("departureTime", p.dep < 0 ? "Destination" : hm(p.dep))
                    .put("distance", String.valueOf(p.km)).put("avgDelay", data.averageDelay(t, today, i) + " min")
                    .put("platform", p.pf).put("day", String.valueOf(p.day)));
        }
        return json(new JSONObject().put("daysRunning", "Days: " + t.daysText()).put("scheduleData", rows));
    }

    // ---------------------------------------------------------------- api.liveboard.example

    /** Trains due at the station from 1 hour ago to 24 hours ahead, with the delay rule applied. */
    private static Reply stationBoard(String code, LocalDateTime now) throws Exception {
        Station s = data.station(code);
        if (s == null) return json(new JSONObject().put("titleString", "No station with the code " + code).put("scheduleData", new JSONArray()));
        List<Object[]> due = new ArrayList<Object[]>();
        for (Train t : data.trains.values()) {
            int i = t.indexOf(s.code);
            if (i < 0) continue;
            Stop p = t.stops.get(i);
            for (int back = -3; back <= 1; back++) {
                LocalDate start = now.toLocalDate().plusDays(back);
                LocalDateTime at = RailwayData.at(start, p, p.arr >= 0 ? p.arr : p.dep);
                if (!t.runs(start) || at.isBefore(now.minusHours(1)) || !at.isBefore(now.plusHours(24))) continue;
                String gap = data.rule(t, "CANCELLED", start) != null ? "Cancelled" : data.notServed(t, start, i);
                int d = RailwayData.delay(t, start, i);
                due.add(new Object[]{at, new JSONObject().put("trainNumber", t.title())
                        .put("scheduledTime", at.format(HM) + ", " + at.format(DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)))
                        .put("delay", gap != null ? gap : d == 0 ? "Right Time" : d + " min late")
                        .put("estimatedTime", gap != null ? "-" : at.plusMinutes(d).format(HM)).put("platformNo", p.pf)});
            }
        }
        due.sort((a, b) -> ((LocalDateTime) a[0]).compareTo((LocalDateTime) b[0]));
        JSONArray rows = new JSONArray();
        for (Object[] d : due) rows.put(d[1]);
        return json(new JSONObject().put("scheduleData", rows)
                .put("titleString", s.label() + ": " + due.size() + " trains from " + now.minusHours(1).format(HM) + " for 24 hours"));
    }

    // ---------------------------------------------------------------- api.indianrails.in

    private static String v(Map<String, String> p, String key) { return String.valueOf(p.get(key)).trim(); }

    /** The first problem with trainNo, dt, sourceStation, destinationStation (in route order), class; else null. */
    private static String check(Map<String, String> p) {
        Train t = data.train(p.get("trainNo"));
        String src = v(p, "sourceStation"), dst = v(p, "destinationStation"), cls = v(p, "class");
        if (t == null) return "Train not found - " + p.get("trainNo");
        if (parseDmy(v(p, "dt")) == null) return "Invalid date - " + p.get("dt");
        if (t.indexOf(src) < 0) return "Station not on the route of " + t.number + " - " + src;
        if (t.indexOf(dst) < 0) return "Station not on the route of " + t.number + " - " + dst;
        if (t.indexOf(src) >= t.indexOf(dst)) return "Source must come before destination - " + src + " " + dst;
        if (!t.classes.contains(cls)) return "Class not available on " + t.number + " - " + cls;
        return null;
    }

    private static String quota(Map<String, String> p) {
        String q = v(p, "quota");
        return q.isEmpty() || q.equals("null") ? "GN" : q.toUpperCase(Locale.ROOT);
    }

    /** Six dates from dt (the app steps on from the last date, and "prev" drops ten of two loads). */
    private static Reply seat(Map<String, String> p, LocalDate today) throws Exception {
        String problem = check(p);
        if (problem != null) return error("errorMessage", problem);
        Train t = data.train(p.get("trainNo"));
        LocalDate date = parseDmy(v(p, "dt"));
        String cls = v(p, "class"), quota = quota(p);
        int a = t.indexOf(v(p, "sourceStation")), b = t.indexOf(v(p, "destinationStation"));
        JSONObject c = new JSONObject().put("trainNo", t.title()).put("dt", date.format(DMY))
                .put("sourceStation", t.stops.get(a).st.label()).put("destinationStation", t.stops.get(b).st.label());
        JSONArray days = new JSONArray();
        // Each of the six dates gets its status from a hash of the request, not from bookings, so
        // asking again never changes it and no seat is ever taken.
        for (int k = 0; k < 6; k++)
            days.put(new JSONObject().put("date", date.plusDays(k).format(DMY))
                    .put("status", data.seat(t, a, b, cls, quota, date.plusDays(k), today)));
        return json(new JSONObject().put("clusterStation", new JSONArray().put(c)).put("seatAvailability", days));
    }

    private static Reply fare(Map<String, String> p) throws Exception {
        String problem = check(p);
        if (problem != null) return error("error", problem);
        Train t = data.train(p.get("trainNo"));
        long[] f = RailwayData.fare(t, t.indexOf(v(p, "sourceStation")), t.indexOf(v(p, "destinationStation")),
                v(p, "class"), quota(p), parseDmy(v(p, "dt")));
        JSONArray parts = new JSONArray();
        for (int i = 0; i < 12; i++) parts.put(new JSONObject().put("fareType", RailwayData.FARE_TYPES[i]).put("fare", f[i]));
        return json(new JSONObject().put("fareDetail", parts));
    }

    /**
     * Trains calling at from, then to, whose run passes from on the date, by departure. days: 7 booleans
     * MON..SUN of departures from "from"; fares: GN total per class, "-" for classes it lacks.
     */
    private static Reply trainsBetween(Map<String, String> p) throws Exception {
        Station from = data.station(p.get("from")), to = data.station(p.get("to"));
        LocalDate date = parseDmy(String.valueOf(p.get("date")));
        if (from == null || to == null) return error("errorMessage", "Unknown station: " + (from == null ? p.get("from") : p.get("to")));
        if (from == to) return error("errorMessage", "Source and destination are the same station");
        if (date == null) return error("errorMessage", "Invalid date: " + p.get("date") + " (dd-MM-yyyy)");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Train t : data.trains.values()) {
            int a = t.indexOf(from.code), b = t.indexOf(to.code);
            if (a < 0 || b <= a) continue;
            Stop sa = t.stops.get(a), sb = t.stops.get(b);
            if (!t.runs(RailwayData.startFor(sa, date))) continue;
            int mins = (sb.day - sa.day) * 1440 + sb.arr - sa.dep, km = sb.km - sa.km;
            JSONArray days = new JSONArray();
            for (int k = 0; k < 7; k++) days.put(t.days[Math.floorMod(k - (sa.day - 1), 7)]);
            JSONObject fares = new JSONObject();
            for (String c : RailwayData.CLASSES)
                fares.put(c, t.classes.contains(c) ? String.valueOf(RailwayData.fare(t, a, b, c, "GN", date)[10]) : "-");
            list.add(new JSONObject().put("number", t.number).put("name", t.name).put("srcCode", from.code)
                    .put("dstCode", to.code).put("dep", hm(sa.dep)).put("arr", hm(sb.arr))
                    .put("travelTime", String.format("%02d.%02d", mins / 60, mins % 60)).put("distance", String.valueOf(km))
                    .put("speed", String.valueOf(Math.round(km * 60.0 / mins))).put("days", days)
                    .put("classes", new JSONArray(t.classes)).put("pantry", t.pantry).put("fares", fares));
        }
        list.sort((x, y) -> x.optString("dep").compareTo(y.optString("dep")));
        if (list.isEmpty()) return error("errorMessage", "No trains between " + from.code + " and " + to.code + " on " + date.format(DMY));
        return json(new JSONObject().put("trains", new JSONArray(list)));
    }

    // ---------------------------------------------------------------- enquiry.indianrail.gov.in

    /**
     * EC (fully cancelled), EPC (partially cancelled) or ED (diverted), from the form's excpType,
     * else the query's; for the runs starting on the form's excpDate (dd-MMM-yyyy), else today.
     */
    private static Reply exceptions(Map<String, String> p, LocalDate today) throws Exception {
        String type = String.valueOf(p.get("excpType")).trim().toUpperCase(Locale.ROOT);
        LocalDate date = today;
        String asked = p.get("excpDate");
        if (asked != null) {
            try { date = LocalDate.parse(asked.trim().replace("Sept", "Sep"), FORM_DATE); } catch (Exception ignored) { }
        }
        String kind = type.equals("EPC") ? "PARTIAL" : type.equals("ED") ? "DIVERTED" : "CANCELLED";
        String heading = type.equals("EPC") ? "Partially Cancelled Trains" : type.equals("ED") ? "Diverted Trains" : "Fully Cancelled Trains";
        List<Rule> runs = data.exceptions(kind, date);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><title>").append(heading)
                .append("</title></head><body>\n<table class=\"table table-bordered table-condensed table-striped\">\n")
                .append("<tr><td colspan=\"4\">").append(heading).append(" on ").append(date.format(D_MON_Y))
                .append(" (").append(runs.size()).append(")</td></tr>\n")
                .append("<tr><th>Train</th><th>Type</th><th>Start</th><th>")
                .append(kind.equals("CANCELLED") ? "Route" : kind.equals("PARTIAL") ? "Cancelled From / To" : "Diverted From / To")
                .append("</th></tr>\n");
        if (!kind.equals("CANCELLED")) h.append("<tr><th>No. / Name</th><th></th><th>Date Time</th><th>Station [Code]</th></tr>\n");
        for (Rule u : runs) {
            Train t = u.train;
            String type1 = t.name.contains("RAJDHANI") ? "Rajdhani" : t.name.contains("SHATABDI") ? "Shatabdi" : "Superfast";
            String route = t.first().st.code + "-" + t.last().st.code;
            h.append("<tr><td>");
            if (kind.equals("CANCELLED")) h.append("<span>").append(t.number).append("</span> <a href=\"#\">").append(esc(t.name))
                    .append("</a> <font>").append(type1).append("</font> <font>Runs: ").append(t.daysText()).append("</font> <font>")
                    .append(route).append("</font>");
            else if (kind.equals("PARTIAL")) h.append("<span>").append(t.number).append("</span> <a href=\"#\">").append(esc(t.name))
                    .append("</a> <font>").append(route).append("</font>");
            else h.append("<span>").append(esc(t.title())).append("</span> <font>").append(type1).append("</font> <font>")
                    .append(route).append("</font>");
            h.append("</td><td>").append(kind.equals("CANCELLED") ? "Fully Cancelled" : kind.equals("PARTIAL") ? "Partially Cancelled" : "Diverted")
             .append("</td><td>").append(date.format(D_MON_Y)).append(" ").append(hm(t.first().dep)).append("</td><td>");
            Station a = data.station(u.from), b = data.station(u.to);
            if (kind.equals("CANCELLED")) h.append(esc(t.first().st.label())).append(" to ").append(esc(t.last().st.label()));
            else if (kind.equals("PARTIAL")) h.append("<span>").append(esc(a.name)).append(" [").append(a.code).append("</span>] to <span>")
                    .append(esc(b.name)).append(" [").append(b.code).append("</span>]");
            else h.append("<font>").append(esc(a.name)).append("</font> <span>").append(a.code).append("</span> to <font>")
                    .append(esc(b.name)).append("</font> <span>").append(b.code).append("</span>");
            h.append("</td></tr>\n");
        }
        return html(h.append("</table></body></html>").toString());
    }
}
