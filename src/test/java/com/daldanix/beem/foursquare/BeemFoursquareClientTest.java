package com.daldanix.beem.foursquare;

import static org.junit.Assert.assertEquals;

import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.foursquare.Venue;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/** A Foursquare venues/search reply read into the venues the places list and chips show. */
@RunWith(RobolectricTestRunner.class)
public class BeemFoursquareClientTest {

    @Test
    public void venuesReplyGivesNamedChipsWithTheirLocation() throws Exception {
        final String reply = "{\"meta\":{\"code\":200},\"response\":{\"venues\":["
                + "{\"id\":\"v1\",\"name\":\"Cafe A\",\"location\":{\"address\":\"Main St 1\",\"city\":\"Springfield\",\"distance\":120,\"lat\":52.5}},"
                + "{\"id\":\"v2\",\"name\":\"Park B\",\"location\":{\"cc\":\"DE\"}}]}}";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/venues/search", exchange -> {
            byte[] body = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        try {
            BeemFoursquareClient client = new BeemFoursquareClient();
            // the client names api.foursquare.com; send its requests to the local server instead
            client.setRequestFactory(new SimpleClientHttpRequestFactory() {
                @Override
                public ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException {
                    return super.createRequest(URI.create("http://127.0.0.1:" + port + uri.getRawPath() + "?" + uri.getRawQuery()), method);
                }
            });

            RequestResult<List<Venue>> result = client.getVenues(13.4, 52.5);

            assertEquals(RequestResultCodeEnum.Ok, result.getResultCode());
            List<Venue> venues = result.getResult();
            assertEquals(2, venues.size());
            assertEquals("Cafe A", venues.get(0).getText());
            assertEquals(Integer.valueOf(120), venues.get(0).getLocation().getDistance());
            assertEquals("Main St 1", venues.get(0).getLocation().getAddress());
            assertEquals("Springfield", venues.get(0).getLocation().getCity());
            assertEquals(null, venues.get(1).getLocation().getDistance());
        } finally {
            server.stop(0);
        }
    }
}
