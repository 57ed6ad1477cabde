/*
 * Calls the Foursquare client's venue search once at a fixed longitude and latitude, with the
 * StubServerRule server answering, and checks the answer: an Ok code, the named station first, and
 * distances that never decrease down the list.
 */
package com.daldanix.beem.foursquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldanix.StubServerRule;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.foursquare.Venue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The places list's venue search (as GetFoursquareVenuesTask calls it) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BeemFoursquareClientTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void venuesNearThePositionComeNearestFirst() {
		// longitude, then latitude: beside Kilkenny's railway station
		RequestResult<List<Venue>> result = new BeemFoursquareClient().getVenues(-7.2450, 52.6540);

		assertEquals(RequestResultCodeEnum.Ok, result.getResultCode());
		List<Venue> venues = result.getResult();
		assertEquals("Kilkenny MacDonagh Station", venues.get(0).getText());
		// Each venue is compared only with the one before it, so equal distances pass, and a
		// one-item list skips the loop entirely.
		for (int i = 1; i < venues.size(); i++) {
			assertTrue(venues.get(i - 1).getLocation().getDistance() <= venues.get(i).getLocation().getDistance());
		}
	}
}
