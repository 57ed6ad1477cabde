/*
 * Looks up Foursquare venues near a point through the RestTemplate built by
 * AbstractSimpleApiBinding, whose Jackson converter parses the JSON into ResponseWrapper.
 * getVenues builds the search URL, sends a GET with empty headers, copies the returned venues into
 * a list and wraps it in a RequestResult. No exception leaves getVenues: every failure becomes an
 * empty list with NoNetworkConnection or OtherError, so callers must check the result code.
 */
package com.daldanix.beem.foursquare;

import android.util.Log;

import com.daldanix.beem.R;
import com.daldanix.beem.connection.AbstractSimpleApiBinding;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.foursquare.ResponseWrapper;
import com.daldanix.beem.model.foursquare.Venue;
import com.daldanix.beem.settings.AppSettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.social.support.URIBuilder;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

public class BeemFoursquareClient extends AbstractSimpleApiBinding implements BeemFoursquareClientApi {
	
	/** LogCat Tag */
	private static final String tag = BeemFoursquareClient.class.getName();
	

	public BeemFoursquareClient() {
		super();
	}
	
	@Override
	public RequestResult<List<Venue>> getVenues(double longitude,
			double latitude) {
		String clientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";
		// The ll value is latitude then longitude, the reverse of the method's parameter order;
		// the base URL comes from a string resource and the v parameter is fixed.
		String path = String.format(AppSettings.ApplicationContext.getString(R.string.social_foursquare_base_url) + "v2/venues/search?ll=%1$s&client_id=%2$s&client_secret=%3$s&v=%4$s",
				String.valueOf(latitude) + "," + String.valueOf(longitude),
				"YOUR_FOURSQUARE_CLIENT_ID",
				clientSecret, "20140328");
		
		// Passing a built URI to exchange, rather than a String, keeps RestTemplate from treating
		// the path as a URI template.
		URI uri = URIBuilder.fromUri(path).build();
		
        try {
        	// the client secret is masked before logging
        	Log.d(tag, String.format("About to find venues, request url: %1$s", path.replace(clientSecret, "***")));
        	// Sends the empty-header entity from getRequestEntity.
        	ResponseEntity<ResponseWrapper> responseEntity = getRestTemplate().exchange(uri, HttpMethod.GET, getRequestEntity(), ResponseWrapper.class);
        	List<Venue> venues = new ArrayList<Venue>();
        	// A missing body or response object throws a NullPointerException here, which the
        	// Throwable handler turns into an empty OtherError result.
        	Venue[] vs = responseEntity.getBody().getResponse().getVenues();
        	for (int i = 0; i < vs.length; i++) {
				venues.add(vs[i]);
			}
        	Log.d(tag, "Found venues: " + venues.size());
        	return new RequestResult<List<Venue>>(venues,RequestResultCodeEnum.Ok);
        } catch (ResourceAccessException ex) {
        	Log.e(tag, "internet connection error");
        	return new RequestResult<List<Venue>>(new ArrayList<Venue>(),RequestResultCodeEnum.NoNetworkConnection);
        } catch (HttpClientErrorException ex) {
        	Log.e(tag,  ex.getMessage(), ex);
        	return new RequestResult<List<Venue>>(new ArrayList<Venue>(),RequestResultCodeEnum.OtherError);
		} catch (Throwable ex) {
			Log.e(tag, ex.getMessage(), ex);
			return new RequestResult<List<Venue>>(new ArrayList<Venue>(), RequestResultCodeEnum.OtherError);
		}
	}
	
	/**
	 * Builds a request with no body and no headers set.
	 */
	private HttpEntity<?> getRequestEntity() {		 
		HttpHeaders requestHeaders = new HttpHeaders();
		return new HttpEntity<Object>(requestHeaders);
	}
}
