/*
 * Stand-in for the map SDK's cloud search service, which cannot be had here: under /amap/ the stub
 * server answers the searches of the map stand-in (stubs/amap, com.amap.api.services) from the
 * same made-up city, as JSON in the shape of the stand-in's result classes: input tips (stations
 * and places whose names hold the typed text), a bus line's shape, transit schemes between two
 * points (walk to a station near the start, ride a line that serves it and then a station near
 * the end, walk on; lines sharing both stations are alternatives of one scheme) and the city's
 * live weather. An unknown line, a bad parameter or an unknown path gets no answer (404 or 400).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * handle decodes the raw query into a name-to-value map, chooses the answer from the path after
 * /amap/ and writes it as Gson JSON. A RuntimeException thrown while building the answer gives
 * 400; a missing or malformed origin is one example. A null answer gives 404. For transit, schemes
 * keeps each segment's fastest ride within walking reach and ranks the groups, then path builds
 * each scheme from walk and line.
 */
class AmapSearch {
    /** The farthest walk to or from a station, in metres. */
    private static final double WALK_LIMIT = 1500;
    private static final double WALK_SPEED = 1.2;
    private static final int MAX_TIPS = 10;
    private static final int MAX_SCHEMES = 5;

    private final City city;
    private final Gson gson = new Gson();

    AmapSearch(City city) {
        this.city = city;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Object result;
        int status = 200;
        try {
            switch (ex.getRequestURI().getPath().substring("/amap/".length())) {
                case "inputtips":
                    result = tips(q.getOrDefault("keywords", ""), q.getOrDefault("city", ""), "true".equals(q.get("citylimit")));
                    break;
                case "busline":
                    result = busLine(q.getOrDefault("id", ""));
                    break;
                case "route/bus":
                    result = Map.of("paths", schemes(point(q.get("origin")), point(q.get("destination"))));
                    break;
                case "weather":
                    result = Map.of("liveResult", Map.of("weather", city.Weather.get("Weather"), "temperature", city.Weather.get("Temperature")));
                    break;
                default:
                    result = null;
            }
        } catch (RuntimeException e) {
            result = null;
            status = 400;
        }
        byte[] body = result == null ? new byte[0] : gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // With no result and status still 200 (an unknown path or line), the reply becomes 404.
        // The length -1 tells HttpServer that no body follows.
        ex.sendResponseHeaders(result != null ? 200 : status == 200 ? 404 : status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "lat,lng" as {lat, lng}. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, Object> latLon(double latitude, double longitude) {
        return Map.of("latitude", latitude, "longitude", longitude);
    }

    private static Map<String, Object> latLon(City.Station s) {
        return latLon(s.Latitude, s.Longitude);
    }

    private List<Map<String, Object>> tips(String keyword, String cityName, boolean cityLimit) {
        List<Map<String, Object>> tips = new ArrayList<>();
        if (cityLimit && !city.CityName.equals(cityName)) {
            return tips;
        }
        // The app puts the city's name before what was typed.
        String key = keyword.startsWith(city.CityName) ? keyword.substring(city.CityName.length()) : keyword;
        // A leading 市 left after the city name is dropped as well. A key that is empty after
        // trimming gives no tips.
        key = (key.startsWith("市") ? key.substring(1) : key).trim();
        if (key.isEmpty()) {
            return tips;
        }
        Set<String> names = new LinkedHashSet<>();
        for (City.Station s : city.Stations) {
            if (s.StationName.contains(key) && names.add(s.StationName)) {
                tips.add(Map.of("name", s.StationName, "point", latLon(s)));
            }
        }
        for (Map<String, Object> p : city.POIs) {
            String name = (String) p.get("Name");
            if ((name.contains(key) || ((String) p.get("Address")).contains(key)) && names.add(name)) {
                tips.add(Map.of("name", name, "point", latLon((Double) p.get("Latitude"), (Double) p.get("Longitude"))));
            }
        }
        return tips.size() > MAX_TIPS ? tips.subList(0, MAX_TIPS) : tips;
    }

    private Object busLine(String id) {
        for (City.Route route : city.Routes) {
            for (City.Segment seg : route.Segments) {
                if (seg.SegmentID.equals(id)) {
                    List<Object> shape = new ArrayList<>();
                    for (int k = 0; k < seg.Stations.size(); k++) {
                        shape.add(latLon(city.station(seg, k)));
                    }
                    return Map.of("busLines", List.of(Map.of("directionsCoordinates", shape)));
                }
            }
        }
        return null;
    }

    /** One ride: board at station a of the segment and leave at station b. */
    private static class Ride {
        City.Segment seg;
        int a, b;
        double walkTo, walkFrom, seconds;
    }

    private List<Map<String, Object>> schemes(double[] from, double[] to) {
        // Each segment's best ride, the rides sharing both stations grouped as alternatives.
        Map<String, List<Ride>> groups = new LinkedHashMap<>();
        for (City.Route route : city.Routes) {
            for (City.Segment seg : route.Segments) {
                Ride best = null;
                for (int a = 0; a < seg.Stations.size(); a++) {
                    for (int b = a + 1; b < seg.Stations.size(); b++) {
                        Ride ride = new Ride();
                        ride.seg = seg;
                        ride.a = a;
                        ride.b = b;
                        ride.walkTo = distance(from, city.station(seg, a));
                        ride.walkFrom = distance(to, city.station(seg, b));
                        // For example, walks of 300 m and 180 m take 480 / 1.2 = 400 s. The ride
                        // adds the along-distance between the two stations divided by the route's
                        // speed.
                        ride.seconds = (ride.walkTo + ride.walkFrom) / WALK_SPEED
                                + (seg.along[b] - seg.along[a]) / City.metresPerSecond(route);
                        if (ride.walkTo <= WALK_LIMIT && ride.walkFrom <= WALK_LIMIT && (best == null || ride.seconds < best.seconds)) {
                            best = ride;
                        }
                    }
                }
                if (best != null) {
                    // The key joins the boarding and leaving station entries with ">". Segments
                    // whose best rides share both stations therefore land in one group as
                    // alternatives.
                    groups.computeIfAbsent(seg.Stations.get(best.a) + ">" + seg.Stations.get(best.b), k -> new ArrayList<>()).add(best);
                }
            }
        }
        List<List<Ride>> sorted = new ArrayList<>(groups.values());
        for (List<Ride> rides : sorted) {
            rides.sort(Comparator.comparingDouble(ride -> ride.seconds));
        }
        // Groups are ranked by their fastest ride. Only the first MAX_SCHEMES, which is five,
        // become paths.
        sorted.sort(Comparator.comparingDouble(rides -> rides.get(0).seconds));
        List<Map<String, Object>> paths = new ArrayList<>();
        for (List<Ride> rides : sorted.subList(0, Math.min(MAX_SCHEMES, sorted.size()))) {
            paths.add(path(rides, from, to));
        }
        return paths;
    }

    private Map<String, Object> path(List<Ride> rides, double[] from, double[] to) {
        Ride ride = rides.get(0);
        City.Station board = city.station(ride.seg, ride.a), leave = city.station(ride.seg, ride.b);
        List<Object> lines = new ArrayList<>();
        for (Ride r : rides) {
            lines.add(line(r));
        }
        Map<String, Object> first = Map.of("walk", walk(latLon(from[0], from[1]), latLon(board), ride.walkTo, board.StationName),
                "busLines", lines);
        Map<String, Object> last = Map.of("walk", walk(latLon(leave), latLon(to[0], to[1]), ride.walkFrom, "目的地"),
                "busLines", List.of());
        return Map.of("steps", List.of(first, last), "duration", Math.round(ride.seconds),
                "busDistance", ride.seg.along[ride.b] - ride.seg.along[ride.a],
                "walkDistance", ride.walkTo + ride.walkFrom, "cost", Double.parseDouble(ride.seg.route.Price));
    }

    private static Map<String, Object> walk(Map<String, Object> origin, Map<String, Object> destination, double metres, String place) {
        Map<String, Object> step = Map.of("polyline", List.of(origin, destination),
                "instruction", String.format("步行%d米到达%s", Math.round(metres), place));
        return Map.of("steps", List.of(step), "origin", origin, "destination", destination,
                "distance", Math.round(metres), "duration", Math.round(metres / WALK_SPEED));
    }

    private Map<String, Object> line(Ride ride) {
        City.Segment seg = ride.seg;
        List<Object> passed = new ArrayList<>(), shape = new ArrayList<>();
        for (int k = ride.a; k <= ride.b; k++) {
            City.Station s = city.station(seg, k);
            shape.add(latLon(s));
            if (k > ride.a && k < ride.b) {
                passed.add(station(s));
            }
        }
        String name = seg.route.RouteName + "(" + city.station(seg, 0).StationName + "--"
                + city.station(seg, seg.Stations.size() - 1).StationName + ")";
        return Map.of("busLineId", seg.SegmentID, "busLineName", name,
                "departureBusStation", station(city.station(seg, ride.a)), "arrivalBusStation", station(city.station(seg, ride.b)),
                "passStations", passed, "polyline", shape);
    }

    private static Map<String, Object> station(City.Station s) {
        return Map.of("busStationName", s.StationName, "latLonPoint", latLon(s));
    }

    private static double distance(double[] point, City.Station s) {
        return City.distance(point[0], point[1], s.Latitude, s.Longitude);
    }
}
