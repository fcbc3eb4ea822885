/*
 * Stand-in for the bus company's data: the made-up city the stub server answers from
 * (stubs/server/data/city.json), and the buses, which run along each segment by the clock.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class City {

    public static class Station {
        public String StationID, StationName, StationMemo;
        public double Latitude, Longitude;
    }

    public static class Bus {
        public String BusID, BusName, Temperature;
    }

    public static class Segment {
        public String SegmentID;
        public List<String> Stations;
        /** Metres from the first station to each station, along the straight lines between them. */
        transient double[] along;
        transient Route route;
        transient int index;
    }

    public static class Route {
        public String RouteID, RouteName, Parent, Price, FirstTime, LastTime;
        public int Interval;
        public double Speed;
        public List<Segment> Segments;
        public List<Bus> Buses;
    }

    /** A bus on its way: the departure it makes and how far it has come along its segment. */
    public static class Run {
        public Bus bus;
        public Segment segment;
        public double along;
        public boolean last;
    }

    public String AppKey, CityName;
    /** The live weather the map stand-in's search reports: Weather (in words) and Temperature. */
    public Map<String, String> Weather;
    public Map<String, String> Update;
    public List<Station> Stations;
    public List<Route> Routes;
    public List<Map<String, String>> News, Banners, LostGoods, Inquiries, POIClasses, Districts, TypeEntries, Config;
    public List<Map<String, Object>> POIs;
    public Map<String, List<String>> Pages;

    private final transient Map<String, Station> stationById = new LinkedHashMap<>();

    public static City load(Path file) throws IOException {
        City city = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), City.class);
        for (Station s : city.Stations) {
            city.stationById.put(s.StationID, s);
        }
        for (Route r : city.Routes) {
            for (int i = 0; i < r.Segments.size(); i++) {
                Segment seg = r.Segments.get(i);
                seg.route = r;
                seg.index = i;
                seg.along = new double[seg.Stations.size()];
                for (int k = 1; k < seg.along.length; k++) {
                    seg.along[k] = seg.along[k - 1] + distance(city.station(seg, k - 1), city.station(seg, k));
                }
            }
        }
        return city;
    }

    public Station station(String id) {
        return stationById.get(id);
    }

    public Station station(Segment seg, int k) {
        return stationById.get(seg.Stations.get(k));
    }

    public Route route(String id) {
        for (Route r : Routes) {
            if (r.RouteID.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The route itself followed by its sub-routes. */
    public List<Route> withSubRoutes(Route route) {
        List<Route> list = new ArrayList<>();
        list.add(route);
        for (Route r : Routes) {
            if (route.RouteID.equals(r.Parent)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static double distance(Station a, Station b) {
        return distance(a.Latitude, a.Longitude, b.Latitude, b.Longitude);
    }

    static int minutes(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    /** Seconds since midnight by the server's clock. */
    public static int now() {
        return LocalTime.now().toSecondOfDay();
    }

    /** "yyyy-MM-dd HH:mm:00" of today at the given "HH:mm". */
    public static String today(String hhmm) {
        return LocalDate.now() + " " + hhmm + ":00";
    }

    public static double metresPerSecond(Route r) {
        return r.Speed / 3.6;
    }

    /** Departure times of the segment's buses from its first station, in seconds of the day. */
    public static List<Integer> departures(Segment seg) {
        List<Integer> list = new ArrayList<>();
        Route r = seg.route;
        for (int m = minutes(r.FirstTime); m <= minutes(r.LastTime); m += r.Interval) {
            list.add(m * 60);
        }
        return list;
    }

    /** The buses now between the first and the last station of the segment. */
    public List<Run> runs(Segment seg, int now) {
        List<Run> runs = new ArrayList<>();
        List<Integer> departures = departures(seg);
        double length = seg.along[seg.along.length - 1];
        List<Bus> fleet = seg.route.Buses;
        for (int j = 0; j < departures.size(); j++) {
            double along = (now - departures.get(j)) * metresPerSecond(seg.route);
            if (along >= 0 && along <= length) {
                Run run = new Run();
                // Up and down runs take turns through the fleet, so no bus runs twice at once.
                run.bus = fleet.get((2 * j + seg.index) % fleet.size());
                run.segment = seg;
                run.along = along;
                run.last = j == departures.size() - 1;
                runs.add(run);
            }
        }
        return runs;
    }

    public List<Run> allRuns(int now) {
        List<Run> runs = new ArrayList<>();
        for (Route r : Routes) {
            for (Segment seg : r.Segments) {
                runs.addAll(runs(seg, now));
            }
        }
        return runs;
    }

    /** Index of the last station the run has reached. */
    public static int passed(Run run) {
        int k = 0;
        while (k + 1 < run.segment.along.length && run.segment.along[k + 1] <= run.along) {
            k++;
        }
        return k;
    }

    /** {latitude, longitude} of the run, between the two stations it is travelling between. */
    public double[] position(Run run) {
        Segment seg = run.segment;
        int k = passed(run);
        Station a = station(seg, k);
        if (k + 1 == seg.along.length) {
            return new double[]{a.Latitude, a.Longitude};
        }
        Station b = station(seg, k + 1);
        double t = (run.along - seg.along[k]) / (seg.along[k + 1] - seg.along[k]);
        return new double[]{a.Latitude + t * (b.Latitude - a.Latitude), a.Longitude + t * (b.Longitude - a.Longitude)};
    }
}
