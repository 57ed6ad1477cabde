package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The own profile, reached from the main screen's side menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Signs in through LoginTask (any screen runs it) and opens the main screen. */
	static SliderWrapperActivity signIn(String email) throws Exception {
		AppCache.getInstance().setLoginData(null);
		AppSettings.setUserEmail(email);
		LoginTask.Execute(Robolectric.buildActivity(AboutActivity.class).setup().get());
		StubServerRule.await(() -> AppCache.getInstance().getLoginData() != null);
		return Robolectric.buildActivity(SliderWrapperActivity.class).setup().get();
	}

	/** Taps a side-menu item and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
		from.findViewById(menuItem).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The skill tags in order. */
	static List<TextView> tags(Activity a) {
		List<TextView> tags = new ArrayList<TextView>();
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.addedTagsLinearLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				tags.add((TextView) row.getChildAt(j).findViewById(R.id.addedTagTextView));
			}
		}
		return tags;
	}

	static String skills(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (TextView tag : tags(a)) {
			sb.append(sb.length() > 0 ? "," : "").append(tag.getText());
		}
		return sb.toString();
	}

	@Test
	public void ownProfileEditIsSavedAndShownAgain() throws Exception {
		ProfileActivity profile = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuProfile, ProfileActivity.class);
		assertEquals("Anna", text(profile, R.id.firstNameEditText));
		assertEquals("anna.byrne@dairy.example", text(profile, R.id.emailAddressTextView));
		assertEquals("Writing,Editing,Photography", skills(profile));
		assertEquals("Your profile is 100% complete", text(profile, R.id.completionInfoTextView));

		// a first name of blanks is refused: nothing is sent
		((TextView) profile.findViewById(R.id.firstNameEditText)).setText("  ");
		Dialog before = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.updateButton).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());

		((TextView) profile.findViewById(R.id.firstNameEditText)).setText("Annie");
		((TextView) profile.findViewById(R.id.jobTitleEditText)).setText("Head of Communications");
		((TextView) profile.findViewById(R.id.departmentEditText)).setText("Marketing");
		((TextView) profile.findViewById(R.id.locationEditText)).setText("Dublin");
		((TextView) profile.findViewById(R.id.phoneNumberEditText)).setText("+353 1 700 2000");
		profile.findViewById(R.id.sinceDateEditText).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 4, 11);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		String since = text(profile, R.id.sinceDateEditText);
		assertTrue(since, since.contains("2020"));
		// add a skill, then remove one with its cancel button
		((TextView) profile.findViewById(R.id.enterNewTagEditText)).setText("Budgets");
		profile.findViewById(R.id.enterNewTagImageButton).performClick();
		profile.findViewById(R.id.tagsLinearLayout).performClick();
		((View) tags(profile).get(1).getParent()).findViewById(R.id.addedTagRightWithCancelImageButton).performClick();
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Writing,Photography,Budgets", skills(profile));

		// back with unsaved edits asks to save; Update saves and then leaves
		profile.findViewById(R.id.goBackButtonImageView).performClick();
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		StubServerRule.await(() -> "Annie".equals(AppCache.getInstance().getLoginData().getFirstname()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(profile.isFinishing());

		// signed in anew, the profile shows what the server kept
		profile = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuProfile, ProfileActivity.class);
		assertEquals("Annie", text(profile, R.id.firstNameEditText));
		assertEquals("Head of Communications", text(profile, R.id.jobTitleEditText));
		assertEquals(since, text(profile, R.id.sinceDateEditText));
		assertEquals("Marketing", text(profile, R.id.departmentEditText));
		assertEquals("Dublin", text(profile, R.id.locationEditText));
		assertEquals("+353 1 700 2000", text(profile, R.id.phoneNumberEditText));
		assertEquals("Writing,Photography,Budgets", skills(profile));
	}
}
