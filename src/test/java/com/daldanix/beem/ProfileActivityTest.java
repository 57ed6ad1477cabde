/*
 * Exercises the own profile screen and the screens it starts, through Robolectric and against the
 * server of StubServerRule. signIn runs LoginTask and opens the main screen, and open taps a
 * side-menu item and builds the screen it started. forResult and answer deliver results in place
 * of the platform: forResult builds the requested screen, and answer hands its result back through
 * receiveResult. Changes are checked on the open screen and again after a fresh sign-in, which
 * shows what the server stored. Server effects are awaited by polling, and dialog clicks are
 * followed by idling the main looper.
 */
package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.compose.SquareCameraActivity;
import com.daldanix.core.SplashActivity;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The own profile, reached from the main screen's side menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * The rule's server answers the sign-in, profile update, upload and message requests these
	 * tests send.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Signs in through LoginTask (any screen runs it) and opens the main screen. */
	static SliderWrapperActivity signIn(String email) throws Exception {
		// Clearing the cached login first makes the await wait for this sign-in. AboutActivity
		// serves only as a screen for LoginTask to run on.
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

	/**
	 * Dialog listeners run through the main looper, so it is idled before the test checks their
	 * effect.
	 */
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

	/**
	 * Joins tag texts with commas and puts none before the first. For example, tags Writing and
	 * Editing give "Writing,Editing".
	 */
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
		// Update with a blank first name opens no new dialog, so the latest dialog stays the same
		// object.
		Dialog before = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.updateButton).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());

		((TextView) profile.findViewById(R.id.firstNameEditText)).setText("Annie");
		((TextView) profile.findViewById(R.id.jobTitleEditText)).setText("Head of Communications");
		((TextView) profile.findViewById(R.id.departmentEditText)).setText("Marketing");
		((TextView) profile.findViewById(R.id.locationEditText)).setText("Dublin");
		((TextView) profile.findViewById(R.id.phoneNumberEditText)).setText("+353 1 700 2000");
		// Focusing the date field opens the picker. Month 4 is May in both DatePickerDialog and
		// GregorianCalendar, since both count months from zero.
		profile.findViewById(R.id.sinceDateEditText).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 4, 11);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		// The expected text is formatted with the default long date format, so the check follows
		// whatever locale the test runs in.
		String since = DateFormat.getDateInstance(DateFormat.LONG).format(new GregorianCalendar(2020, 4, 11).getTime());
		assertEquals(since, text(profile, R.id.sinceDateEditText));
		// add a skill, then remove one with its cancel button
		((TextView) profile.findViewById(R.id.enterNewTagEditText)).setText("Budgets");
		profile.findViewById(R.id.enterNewTagImageButton).performClick();
		profile.findViewById(R.id.tagsLinearLayout).performClick();
		((View) tags(profile).get(1).getParent()).findViewById(R.id.addedTagRightWithCancelImageButton).performClick();
		// Tag 1 was Editing. After its removal is confirmed, the new Budgets tag stays at the end.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Writing,Photography,Budgets", skills(profile));

		// back with unsaved edits asks to save; Update saves and then leaves
		profile.findViewById(R.id.goBackButtonImageView).performClick();
		// Back with unsaved edits asks first, and the positive answer saves.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		StubServerRule.await(() -> "Annie".equals(AppCache.getInstance().getLoginData().getFirstname()));
		// Advancing the looper's clock by two seconds lets work posted with a delay run, so the
		// screen has left before isFinishing is checked.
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

	/** Picks a photo-menu item by its label. */
	static void photoMenu(ProfileActivity profile, int label) {
		profile.findViewById(R.id.takePhotoImageView).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (profile.getString(label).equals(items.getItem(i))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + profile.getString(label));
	}

	/** Starts the screen the profile asked a result of. */
	static <T extends Activity> T forResult(ProfileActivity profile, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands that screen's result back once it has finished. */
	static void answer(ProfileActivity profile, Activity other) throws Exception {
		StubServerRule.await(other::isFinishing);
		Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(asked, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
	}

	/**
	 * Reads the whole body at a URL, so the uploaded photo can be compared byte for byte with the
	 * local file.
	 */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void photoTakenOrCroppedIsUploadedWithTheProfile() throws Exception {
		// Granting these permissions up front keeps the camera and library flows from stopping at
		// a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ProfileActivity profile = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuProfile, ProfileActivity.class);
		// The 100x100 thumbnail URL before any change. Removing the photo later must bring it
		// back.
		String original = AppCache.getInstance().getLoginData().getThumbnails().get("100x100").getUrl();

		// a photo taken, then reverted
		photoMenu(profile, R.string.profile_take_photo);
		answer(profile, forResult(profile, SquareCameraActivity.class));
		// Reverting throws away the taken photo, so only the library photo below reaches the
		// server.
		photoMenu(profile, R.string.profile_revert_to_original);

		// one chosen from the library and cropped is what the server gets
		photoMenu(profile, R.string.profile_choose_from_library);
		IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// A 300 by 200 yellow PNG in the cache dir stands as the picked photo. Its file URI is
		// returned as the chooser's result, and the profile then asks for the cropper.
		File picked = new File(profile.getCacheDir(), "library.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		CropImageActivity cropper = forResult(profile, CropImageActivity.class);
		// Done does nothing until the cropper has set itself up in the background
		StubServerRule.await(() -> {
			// The click is repeated on every poll until the cropper finishes.
			cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			return cropper.isFinishing();
		});
		answer(profile, cropper);
		profile.findViewById(R.id.updateButton).performClick();
		StubServerRule.await(() -> !original.equals(AppCache.getInstance().getLoginData().getThumbnails().get("100x100").getUrl()));
		String uploaded = AppCache.getInstance().getLoginData().getThumbnails().get("100x100").getUrl();
		// The profile keeps the cropped photo in its "selectedPhoto" file. The server must serve
		// exactly those bytes at the new URL.
		assertTrue(Arrays.equals(Files.readAllBytes(profile.getFileStreamPath("selectedPhoto").toPath()), get(uploaded)));

		// removed, the server drops it
		photoMenu(profile, R.string.profile_no_picture_remove);
		profile.findViewById(R.id.updateButton).performClick();
		StubServerRule.await(() -> !uploaded.equals(AppCache.getInstance().getLoginData().getThumbnails().get("100x100").getUrl()));
		assertEquals(original, AppCache.getInstance().getLoginData().getThumbnails().get("100x100").getUrl());
		// all saved: back leaves without asking
		profile.findViewById(R.id.goBackButtonImageView).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void someoneNotInTheAppIsInvitedByMessage() throws Exception {
		signIn("anna.byrne@dairy.example");
		// The extras name someone known only by a Chatter profile id and a name, opened read-only.
		// The screen then offers to invite them instead of showing a profile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("user_chatter_profile_id", "005A0000009xyzQ").putExtra("user_full_name", "Fiona Daly")
				.putExtra("user_first_name", "Fiona").putExtra("read_only", true);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		String invite = profile.getString(R.string.invite_user, profile.getString(R.string.app_name));
		StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& invite.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		SendMessageActivity send = forResult(profile, SendMessageActivity.class);
		// The message box is prefilled with the first name and the app name.
		assertEquals(profile.getString(R.string.send_message_hint, "Fiona", profile.getString(R.string.app_name)),
				text(send, R.id.message_field));
		send.findViewById(R.id.send_button).performClick();
		String sent = profile.getString(R.string.private_message_sent);
		StubServerRule.await(() -> sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The neutral button dismisses the sent confirmation. Only after this does the profile get
		// the message screen's RESULT_OK and finish.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		answer(profile, send);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		assertTrue(profile.isFinishing());
	}

	@Test
	public void logoutAsksThenClearsTheSessionAndRestartsAtTheSplash() throws Exception {
		ProfileActivity profile = open(signIn("anna.byrne@dairy.example"), R.id.slideMenuProfile, ProfileActivity.class);
		profile.findViewById(R.id.logoutButton).performClick();
		// a slow request ahead on the tasks' queue does not hold the screen
		CountDownLatch slow = new CountDownLatch(1);
		CountDownLatch slowDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			slowDone.countDown();
		});
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The click returned while the slow task was still waiting, so the screen did not block on
		// the queue.
		assertEquals(1, slowDone.getCount());
		slow.countDown();
		// Releasing the slow task lets the queued logout run. The wait peeks, so the splash intent
		// stays for the checks below.
		StubServerRule.await(() -> SplashActivity.class.getName().equals(shadowOf(profile).peekNextStartedActivity().getComponent().getClassName()));
		Intent splash = shadowOf(profile).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK starts the splash in a new task with no earlier screens. The
		// saved email and current category are cleared along with the session.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(AppSettings.getUserEmail());
		assertNull(AppCache.getInstance().getCurrentCategory());
	}
}
