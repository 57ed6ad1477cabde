/* Stand-in for Foursquare's venue search API, which cannot be had here (see the class comment). */
package com.daldanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stands in for Foursquare's venue search (GET /foursquare/v2/venues/search?ll=lat,lng, as
 * BeemFoursquareClient calls it): the venues of foursquare-data.json, nearest to ll first, each
 * with its distance in metres, in Foursquare's {meta, response: {venues}} reply.
 */
public class FoursquareService implements HttpHandler {

	static final String PREFIX = "/foursquare/v2";
	private static final double EARTH_RADIUS_METRES = 6371000;

	private final ObjectNode data;

	public FoursquareService(ObjectNode data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandInHttp.query(exchange);
		ObjectNode reply = StandInHttp.JSON.createObjectNode();
		// Foursquare also requires client credentials (or an OAuth token) and a v version
		// parameter on every call; this stub checks neither.
		if (!path.equals(PREFIX + "/venues/search")) {
			StandInHttp.fields(reply.putObject("meta"), "code", 404, "errorType", "endpoint_error", "errorDetail", "Endpoint not found");
			StandInHttp.json(exchange, 404, reply);
			return;
		}
		String[] ll = query.getOrDefault("ll", "").split(",");
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(ll[0]);
			lng = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			StandInHttp.fields(reply.putObject("meta"), "code", 400, "errorType", "param_error", "errorDetail", "Must provide parameter ll");
			StandInHttp.json(exchange, 400, reply);
			return;
		}
		// Foursquare caps limit at 50, but here a larger limit returns every venue in the data,
		// and other search parameters such as query or radius are ignored.
		int limit = Integer.parseInt(query.getOrDefault("limit", "30"));

		List<ObjectNode> venues = new ArrayList<ObjectNode>();
		for (JsonNode venue : data.path("venues")) {
			ObjectNode copy = (ObjectNode) StandInHttp.JSON.readTree(venue.traverse());
			ObjectNode location = (ObjectNode) copy.path("location");
			location.put("distance", Math.round(distance(lat, lng, location.path("lat").getDoubleValue(), location.path("lng").getDoubleValue())));
			venues.add(copy);
		}
		venues.sort((a, b) -> Long.compare(a.path("location").path("distance").getLongValue(), b.path("location").path("distance").getLongValue()));

		reply.putObject("meta").put("code", 200);
		ArrayNode list = reply.putObject("response").putArray("venues");
		for (ObjectNode venue : venues.subList(0, Math.min(limit, venues.size()))) {
			list.add(venue);
		}
		StandInHttp.json(exchange, 200, reply);
	}

	/** The great-circle (haversine) distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}
}
