/*
 * Signs in, opens the address book from the side menu and reads its list adapter, where each
 * letter header and each person is one User row. A search is typed into the search field, and the
 * search runs after a pause, so the test moves the looper a second on before awaiting the filtered
 * rows. A row click records an intent that is built into a profile activity. That activity loads
 * the user from the server and starts dial and mail intents from its fields.
 */
package com.daldanix.beem;

import static com.daldanix.beem.ProfileActivityTest.open;
import static com.daldanix.beem.ProfileActivityTest.signIn;
import static com.daldanix.beem.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.model.darkside.User;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address book from the side menu, and the profiles its rows open. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** The rows as shown: a letter, or "first last". */
	static String rows(AddressBookActivity book) {
		// The list uses the id scrollView; every adapter item is a User, headers included.
		ListAdapter adapter = ((ListView) book.findViewById(R.id.scrollView)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			User u = (User) adapter.getItem(i);
			// Headers give their letter and people their full name, joined by "|"; a header
			// followed by one person gives "B|first last".
			sb.append(sb.length() > 0 ? "|" : "").append(u.getIsHeader() ? u.getSpecialHeader() : u.getName());
		}
		return sb.toString();
	}

	static void type(AddressBookActivity book, String text) {
		((TextView) book.findViewById(R.id.address_book_search_bar_search_field)).setText(text);
	}

	@Test
	public void lettersWithTheirPeopleAndSearchAfterAPause() throws Exception {
		AddressBookActivity book = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuAddressBook, AddressBookActivity.class);
		String all = "B|Anna Byrne|K|Brian Keogh|M|Carla Mendes|N|Eve Nolan|W|Declan Walsh";
		// The rows come from a server request on a background thread, so the test waits for them
		// instead of asserting at once.
		StubServerRule.await(() -> all.equals(rows(book)));

		type(book, "ke");
		// Right after typing, the info label shows the searching text for the typed string, before
		// any reply has come.
		assertEquals(book.getString(R.string.addressbook_searching, "ke"), text(book, R.id.info_label));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StubServerRule.await(() -> "Brian Keogh".equals(rows(book)));
		assertEquals(View.VISIBLE, book.findViewById(R.id.scrollView).getVisibility());

		// cleared, the whole book is back; the next search asks for its own text
		book.findViewById(R.id.address_book_search_bar_cancel_button).performClick();
		// Cancel brings the whole list back with no server wait, so a plain assert is enough.
		assertEquals(all, rows(book));
		type(book, "wal");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StubServerRule.await(() -> "Declan Walsh".equals(rows(book)));
	}

	@Test
	public void rowOpensThatUsersProfileReadOnlyWithCallAndMail() throws Exception {
		AddressBookActivity book = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuAddressBook, AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.scrollView);
		// Ten rows: five letter headers and five people.
		StubServerRule.await(() -> list.getAdapter().getCount() == 10);
		// populateItems lays out the list's children so getChildAt returns real rows; index 3 is
		// the second person, after a header, a person and a header.
		shadowOf(list).populateItems();
		list.getChildAt(3).performClick();
		Intent next = shadowOf(book).getNextStartedActivity();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
		// The profile fills from the server, so the first name is awaited; the disabled job title
		// field and the invisible buttons show another user's profile is read-only.
		StubServerRule.await(() -> "Brian".equals(text(profile, R.id.firstNameEditText)));
		assertEquals("Plant Supervisor", text(profile, R.id.jobTitleEditText));
		assertFalse(profile.findViewById(R.id.jobTitleEditText).isEnabled());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.buttonsLayout).getVisibility());

		profile.findViewById(R.id.phoneNumberEditText).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone field starts ACTION_DIAL with a tel: URI; the email view starts a chooser
		// whose EXTRA_INTENT carries the address in EXTRA_EMAIL.
		assertEquals("tel:+353 56 700 1102", dial.getDataString());
		profile.findViewById(R.id.emailAddressTextView).performClick();
		Intent chooser = shadowOf(profile).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("brian.keogh@dairy.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
