package railserver;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

/**
 * The stations, trains and date rules of railway-data.txt, and the rules every answer is computed
 * with: running days, cancellations and diversions, delays, fares and seat availability.
 */
final class RailwayData {
    static final String[] DAYS = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    /** Class codes in the order of the fares of the trains-between list (1A 2A 3A 3E CC FC SL 2S). */
    static final String[] CLASSES = {"1A", "2A", "3A", "3E", "CC", "FC", "SL", "2S"};
    private static final double[] RATE = {3.80, 2.25, 1.60, 1.45, 1.30, 1.95, 0.60, 0.35};
    private static final int[] RESERVATION = {60, 50, 40, 40, 40, 50, 20, 15};
    private static final int[] SUPERFAST = {75, 45, 45, 45, 45, 45, 30, 15};
    private static final int[] TATKAL_MIN = {400, 400, 300, 300, 125, 125, 100, 10};
    private static final int[] TATKAL_MAX = {500, 500, 400, 400, 225, 225, 200, 15};
    private static final int[] CATERING = {350, 300, 250, 250, 150, 0, 0, 0};
    static final String[] FARE_TYPES = {"Base Fare", "Reservation Charge", "Superfast Charge",
            "Fuel Amount", "Total Concession", "Tatkal Fare", "Service Charge", "Other Charge",
            "Catering Charge", "Dynamic Fare", "Total Fare", "GST"};

    static final class Station {
        String name, code;
        String label() { return name + " (" + code + ")"; }
    }

    static final class Stop {
        Station st;
        int arr = -1, dep = -1, km, day; // arr/dep: minutes after midnight, -1 = none
        String pf;
    }

    static final class Train {
        String number, name;
        final boolean[] days = new boolean[7];
        List<String> classes;
        boolean pantry;
        final List<Stop> stops = new ArrayList<Stop>();

        String title() { return number + " " + name; }
        String daysText() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 7; i++) if (days[i]) b.append(b.length() > 0 ? " " : "").append(DAYS[i]);
            return b.toString();
        }
        boolean runs(LocalDate start) { return days[start.getDayOfWeek().getValue() - 1]; }
        int indexOf(String code) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).st.code.equalsIgnoreCase(code)) return i;
            return -1;
        }
        Stop first() { return stops.get(0); }
        Stop last() { return stops.get(stops.size() - 1); }
        boolean premium() { return name.contains("RAJDHANI") || name.contains("SHATABDI"); }
    }

    static final class Rule {
        String kind, when, from, to;
        Train train;
        boolean matches(LocalDate d) { return d.getDayOfMonth() % 2 == (when.equals("ODD") ? 1 : 0); }
    }

    final Map<String, Station> stations = new LinkedHashMap<String, Station>();
    final Map<String, Train> trains = new LinkedHashMap<String, Train>();
    final List<Rule> rules = new ArrayList<Rule>();

    /** Reads the source tree's railway-data.txt (the server runs from the project's folder). */
    static RailwayData load() throws Exception {
        RailwayData d = new RailwayData();
        BufferedReader r = new BufferedReader(new InputStreamReader(
                new FileInputStream("stubs/server/railserver/railway-data.txt"), StandardCharsets.UTF_8));
        Train t = null;
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            if (f[0].equals("S")) {
                Station s = new Station();
                s.name = f[1]; s.code = f[2];
                d.stations.put(s.code, s);
            } else if (f[0].equals("T")) {
                t = new Train();
                t.number = f[1]; t.name = f[2];
                for (int i = 0; i < 7; i++) t.days[i] = f[3].contains(DAYS[i]);
                t.classes = f[4].trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(f[4].trim().split("\\s+"));
                t.pantry = f[5].equals("Y");
                d.trains.put(t.number, t);
            } else if (f[0].equals("P")) {
                Stop p = new Stop();
                p.st = d.stations.get(f[1]);
                if (p.st == null) throw new IllegalStateException("unknown station in: " + line);
                p.arr = minutes(f[2]); p.dep = minutes(f[3]);
                p.km = Integer.parseInt(f[4]); p.pf = f[5]; p.day = Integer.parseInt(f[6]);
                t.stops.add(p);
            } else if (f[0].equals("R")) {
                Rule u = new Rule();
                u.kind = f[1]; u.train = d.trains.get(f[2]); u.when = f[3];
                if (f.length > 5) { u.from = f[4]; u.to = f[5]; }
                d.rules.add(u);
            }
        }
        r.close();
        return d;
    }

    private static int minutes(String hhmm) {
        if (hhmm.startsWith("--")) return -1;
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    Train train(String number) { return number == null ? null : trains.get(number.trim()); }

    Station station(String code) { return code == null ? null : stations.get(code.trim().toUpperCase()); }

    /** The rule of this kind for a run starting on that date, or null (never for a day it does not run). */
    Rule rule(Train t, String kind, LocalDate start) {
        if (!t.runs(start)) return null;
        for (Rule u : rules) if (u.train == t && u.kind.equals(kind) && u.matches(start)) return u;
        return null;
    }

    /** Runs of a kind (CANCELLED, PARTIAL, DIVERTED) that start on a date, in train order. */
    List<Rule> exceptions(String kind, LocalDate start) {
        List<Rule> out = new ArrayList<Rule>();
        for (Train t : trains.values()) { Rule u = rule(t, kind, start); if (u != null) out.add(u); }
        return out;
    }

    /**
     * Why stop i of the run is not served, or null: "Cancelled" between the ends of a partial
     * cancellation (and an end that is the first or last stop), "Diverted" strictly between the
     * ends of a diversion.
     */
    String notServed(Train t, LocalDate start, int i) {
        Rule p = rule(t, "PARTIAL", start);
        if (p != null) {
            int a = t.indexOf(p.from), b = t.indexOf(p.to);
            if ((i > a && i < b) || (i == b && b == t.stops.size() - 1) || (i == a && a == 0)) return "Cancelled";
        }
        Rule v = rule(t, "DIVERTED", start);
        if (v != null && i > t.indexOf(v.from) && i < t.indexOf(v.to)) return "Diverted";
        return null;
    }

    /** Delay in minutes at stop i: a base of 0-25 min from train and date, plus 4 min a stop. */
    static int delay(Train t, LocalDate start, int i) {
        int base = Math.floorMod(Integer.parseInt(t.number) * 7 + (int) start.toEpochDay() * 13, 6) * 5;
        return base + 4 * i;
    }

    /** Average delay at stop i over the 30 runs before the given date (cancelled runs left out). */
    int averageDelay(Train t, LocalDate before, int i) {
        int sum = 0, n = 0;
        for (int k = 1; k <= 30; k++) {
            LocalDate s = before.minusDays(k);
            if (t.runs(s) && rule(t, "CANCELLED", s) == null && notServed(t, s, i) == null) { sum += delay(t, s, i); n++; }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    static LocalDateTime at(LocalDate start, Stop p, int minutes) {
        return start.plusDays(p.day - 1).atStartOfDay().plusMinutes(minutes);
    }

    /** The start date of the run that is at stop p on the given date. */
    static LocalDate startFor(Stop p, LocalDate dateAtStop) { return dateAtStop.minusDays(p.day - 1); }

    /**
     * The twelve fare parts (order of FARE_TYPES) for a class between stops a and b: base by a
     * per-km rate, reservation, superfast, fuel (1% of base), concession (SS quota: -40% of base),
     * tatkal (TQ quota: 30% of base within class limits), service (AC 30, other 15), other 0,
     * catering and dynamic (Rajdhani/Shatabdi only; dynamic 0-40% of base by train and date), total
     * = sum of all the others including GST (5% on AC classes).
     */
    static long[] fare(Train t, int a, int b, String cls, String quota, LocalDate date) {
        int c = Arrays.asList(CLASSES).indexOf(cls);
        boolean ac = c <= 4;
        int km = Math.max(50, t.stops.get(b).km - t.stops.get(a).km);
        long[] f = new long[12];
        f[0] = Math.round(km * RATE[c]);
        f[1] = RESERVATION[c];
        f[2] = t.number.startsWith("12") ? SUPERFAST[c] : 0;
        f[3] = Math.round(f[0] * 0.01);
        f[4] = "SS".equals(quota) ? -Math.round(f[0] * 0.4) : 0;
        f[5] = "TQ".equals(quota) ? Math.min(TATKAL_MAX[c], Math.max(TATKAL_MIN[c], Math.round(f[0] * 0.3))) : 0;
        f[6] = ac ? 30 : 15;
        f[7] = 0;
        f[8] = t.premium() ? CATERING[c] : 0;
        f[9] = t.premium() && c > 0 ? Math.round(f[0] * (Math.floorMod((t.number + date).hashCode(), 5) * 0.1)) : 0;
        f[11] = ac ? Math.round(0.05 * (f[0] + f[1] + f[2] + f[3] + f[4] + f[5] + f[8] + f[9])) : 0;
        for (int i = 0; i < 10; i++) f[10] += f[i];
        f[10] += f[11];
        return f;
    }

    /**
     * Seat status for boarding at stop a on a date: TRAIN DEPARTED (past), TRAIN DOES NOT RUN,
     * TRAIN CANCELLED, else AVAILABLE-nnnn, RAC n or <quota>WLn/WLm from a hash of train, date,
     * class, quota and stations; dates further ahead lean towards AVAILABLE.
     */
    String seat(Train t, int a, int b, String cls, String quota, LocalDate board, LocalDate today) {
        LocalDate start = startFor(t.stops.get(a), board);
        if (board.isBefore(today)) return "TRAIN DEPARTED";
        if (!t.runs(start)) return "TRAIN DOES NOT RUN";
        if (rule(t, "CANCELLED", start) != null || notServed(t, start, a) != null || notServed(t, start, b) != null)
            return "TRAIN CANCELLED";
        int h = Math.floorMod((t.number + "|" + start + "|" + cls + "|" + quota + "|" + a + "|" + b).hashCode(), 1000);
        long ahead = board.toEpochDay() - today.toEpochDay();
        int k = h % 10 + (int) Math.min(ahead / 10, 6);
        if (k >= 7) return String.format("AVAILABLE-%04d", h % 180 + 1);
        if (k >= 5) return "RAC " + (h % 40 + 1);
        int wl = h % 60 + 8;
        return quota + "WL" + wl + "/WL" + (wl - h % 7 - 1);
    }
}
