/*
 * Shows a user profile that the signed-in user can edit, or, with the read_only extra true, shows
 * it for viewing with tap-to-dial and tap-to-email. onCreate reads the mode, binds the views,
 * sizes them from the screen width and fills them from an extra, a server lookup, a lookup task or
 * the cached login data. Intent extras hold shared state: user_profile_data keeps the values first
 * shown, and updated_user_profile_data collects the date pick and photo flags that the photo menu,
 * onActivityResult, checkChanges and updateProfileAtServer read and write. Skill tags are wrapped
 * into rows and rebuilt from their titles whenever they change mode or one is removed.
 */
package com.daldanix.beem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.asynch.tasks.GetOtherUsersDetailsByChatterIdTask;
import com.daldanix.beem.asynch.tasks.UpdateUserProfileTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.listener.ClearEditBoxButtonOnTouchListener;
import com.daldanix.beem.listener.profile.ProfileLogoutButtonOnClickListener;
import com.daldanix.beem.model.OtherUsersDetailsRequestParam;
import com.daldanix.beem.model.UpdateUserProfileTaskParam;
import com.daldanix.beem.model.UserProfileData;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.model.darkside.UserDetails;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.ImageUtils;
import com.daldanix.beem.view.OverScrollView;
import com.daldanix.beem.view.OverScrollView.OnTouchActionMoveListener;
import com.daldanix.beem.view.OverScrollView.OnTouchActionUpListener;
import com.daldanix.compose.CameraAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.springframework.util.StringUtils;

/**
 * The screen size getters, the screenWidth field, the typefaces, preventFullScreen and
 * getBeemServerApi are not declared here and come in through AbstractActivity.
 */
public class ProfileActivity extends AbstractActivity {

	/**
	 * Cache directory name handed to ImageCache.ImageCacheParams in setupInitialPhotoImage.
	 */
	public static final String PROFILE_IMAGE_CACHE_DIR = "profile_images";

	/**
	 * Key into a thumbnails map; only the thumbnail stored under this key becomes the shown photo,
	 * and a map without it leaves the photo unset.
	 */
	private static final String THUMB = "100x100";

	private final String tag = ProfileActivity.class.getName();

	// Constants for Camera related functionality
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches PICK_FROM_FILE for the
	 * gallery chooser and CROP_FROM_CAMERA for a crop result that carries its bitmap in the
	 * extras.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	private static final String UTF_8 = "UTF-8";
	/**
	 * Compared ignoring case against the cached since-date, so a literal null text such as NULL or
	 * null is shown as an empty date rather than passed on.
	 */
	private static final String NULL = "null";

	/**
	 * Intent extra keys: a non-blank profile id makes setupInitialValues load that user from the
	 * server, and a true read-only flag switches every view to display mode.
	 */
	public static final String INTENT_EXTRA_USER_PROFILE_ID = "user_profile_id";
	public static final String INTENT_EXTRA_READ_ONLY = "read_only";

	private int buttonClearEditBoxColor = 0xc0c0c0;

	/**
	 * Divisor of the completion percentage in setupInitialValues, which counts nine profile parts:
	 * seven text values, the skills and the photo.
	 */
	private int allEditableFieldsNumber = 9;

	private ImageView goBackButton;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText jobTitleEditText;
	private EditText sinceDateEditText;
	private EditText departmentEditText;
	private EditText locationEditText;
	private EditText phoneNumberEditText;
	private ImageButton clearFirstNameEditTextButton;
	private ImageButton clearLastNameEditTextButton;
	private ImageButton clearJobTitleEditTextButton;
	private ImageButton clearSinceDateEditTextButton;
	private ImageButton clearDepartmentEditTextButton;
	private ImageButton clearLocationEditTextButton;
	private ImageButton clearPhoneNumberEditTextButton;
	private TextView completionInfoTextView;
	private TextView tagsTitleTextView;
	private TextView phoneNumberLabelTextView;
	private TextView emailAddressTextView;
	private TextView emailAddressLabelTextView;
	private ImageView takePhotoImageView;
	private LinearLayout nameLinearLayout;
	private LinearLayout completionInfoLinearLayout;
	private LinearLayout jobTitleLinearLayout;
	private LinearLayout sinceDateLinearLayout;
	private LinearLayout departmentLinearLayout;
	private LinearLayout locationLinearLayout;
	private LinearLayout tagsLinearLayout;
	private LinearLayout phoneNumberLabelLinearLayout;
	private LinearLayout phoneNumberLinearLayout;
	private LinearLayout emailAddressLinearLayout;
	private LinearLayout takePhotoLinearLayout;
	private LinearLayout addedTagsLinearLayout;
	private LinearLayout buttonsLayout;
	private Button updateButton;
	private Button logoutButton;
	private LinearLayout fakeBottomLinearLayout;

	/**
	 * Pairs each of the seven profile fields with its clear button; built in initControls and
	 * walked by setupProfileDetailsOnView, the scroll move listener and the date picker to style
	 * fields, hide buttons and drop focus.
	 */
	private List<EditTextAndClearButtonWrapper> editTextAndClearButtonWrappers;
	/**
	 * Built once in setupLayouts and shown from the focus listener of the field tagged as a date
	 * field, so setupLayouts must run before those focus listeners can fire.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * m_photoTakenUri keeps the camera result's URI; m_croppedPhoto is set by doCrop as the crop
	 * output file and read back when the Crop result arrives.
	 */
	Uri m_photoTakenUri;
	Uri m_croppedPhoto;

	/**
	 * Replaced on each setupInitialPhotoImage call and reused by the revert-to-original menu item
	 * to reload the stored photo.
	 */
	private CircleImageFetcher imageFetcher;

	private OverScrollView profileScrollView;

	/**
	 * Sizes computed once in setupLayouts from the screen width and applied later to clear buttons
	 * and tag text, so setupLayouts must run before setupProfileDetailsOnView.
	 */
	private int clearButtonWidth;

	private int clearButtonHeight;

	private int textSize;

	private int tagsTextSize;

	private int editTextWidth;

	/**
	 * Set only in onCreate from the read_only extra, before initControls, which already depends on
	 * it when it disables the fields.
	 */
	private boolean readOnlyMode = false;

	private boolean isHideKeyboardMove = false;

	/**
	 * Current row of tags; setupAddedTagLayout appends to it until the row is full and then
	 * replaces it with a new row.
	 */
	private LinearLayout childLinearLayout;

	/**
	 * Running width of the current tag row. Integer.MIN_VALUE means no row exists yet, which makes
	 * the next tag open one; every rebuild resets it to this value before re-adding tags.
	 */
	private int addedTagsInLineSumWidth = Integer.MIN_VALUE;

	/**
	 * Counts the tags built, so that each tag's key differs from all others.
	 */
	private int addedTagsBuilt = 0;

	/**
	 * True while tags show remove buttons and the entry row; set by changeTagsLayoutEditableStatus
	 * and read by the scroll move listener to decide whether to collapse the tags.
	 */
	private boolean isTagsLayoutEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);

		preventFullScreen();

		if (getIntent().getExtras() != null) {
			readOnlyMode = getIntent().getExtras().getBoolean(INTENT_EXTRA_READ_ONLY, false);
		}

		// Missing login data opens the network error dialog, but setup still continues; without
		// other extras setupInitialValues then finds no login data and shows an empty profile.
		if (AppCache.getInstance().getLoginData() == null) {
            createNetworkConnectionErrorDialog();
		}

		// Order matters: initControls binds views and builds the wrapper list, setupLayouts sizes
		// them and creates the date picker, and only then does setupProfileDetailsOnView fill
		// values and attach the per-field listeners that use both.
		initControls();

		setupLayouts();

		setupProfileDetailsOnView();

	}

	/**
	 * Refills the whole screen from the intent extras; called from onCreate and again from
	 * updateProfileAtView when server data arrives. Values come first, then the photo menu, which
	 * reads the photo flags setupInitialValues has just reset, then field listeners and the
	 * read-only click and colour overrides, which test the text the values step wrote.
	 */
	private void setupProfileDetailsOnView() {
		setupInitialValues();
		setupTakePhotoButton();

		for (EditTextAndClearButtonWrapper editTextAndClearButtonWrapper : editTextAndClearButtonWrappers) {
			setupEditTextsAndClearButtons(editTextAndClearButtonWrapper);
		}

		overloadOnClickEventListeners();

		overloadLayouts();
	}

	@Override
	public void onResume() {
		super.onResume();
		preventFullScreen();

	}

	/**
	 * In read-only mode colours the phone and email with the positive colour only when each holds
	 * a real value rather than its blank text, the same test the click listeners use, so a value
	 * is coloured exactly when tapping it acts.
	 */
	private void overloadLayouts() {

		// overload ui layouts if we are in the ReadOnly mode
		if (readOnlyMode) {
			if (StringUtils.hasText(phoneNumberEditText.getText().toString())
					&& !getString(R.string.profile_phone_blank).equals(phoneNumberEditText.getText().toString())) {
				phoneNumberEditText.setTextColor(AppSettings.getSentimentPositiveColor());
			}

			if (StringUtils.hasText(emailAddressTextView.getText().toString())
					&& !getString(R.string.profile_email_blank).equals(emailAddressTextView.getText().toString())) {
				emailAddressTextView.setTextColor(AppSettings.getSentimentPositiveColor());
			}
		}

	}

	/**
	 * Read-only mode only. The phone gets a dial listener only when it holds a real number; the
	 * email always gets one but checks for its blank text at click time.
	 */
	private void overloadOnClickEventListeners() {
		if (readOnlyMode) {
			if (StringUtils.hasText(phoneNumberEditText.getText().toString())
					&& !getString(R.string.profile_phone_blank).equals(phoneNumberEditText.getText().toString())) {
				phoneNumberEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dashes are stripped before building the tel: URI, e.g. 555-12-34 becomes
						// tel:5551234; ACTION_DIAL opens the dialer with the number filled in
						// rather than calling.
						String phoneNumberToCall = phoneNumberEditText.getText().toString().replaceAll("-", "");
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phoneNumberToCall));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}

			emailAddressTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The blank-email text, like the blank phone text, is no address to write to.
					if (getString(R.string.profile_email_blank).equals(emailAddressTextView.getText().toString())) {
						return;
					}
					// The rfc822 type and the EXTRA_EMAIL recipient array pre-address the message;
					// no app to handle it surfaces as ActivityNotFoundException and becomes a
					// toast.
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent
							.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddressTextView.getText().toString() });
					try {
						startActivity(createEmailOnlyChooserIntent(emailIntent, getString(R.string.send_mail)));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ProfileActivity.this, R.string.error_no_mail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Builds a chooser limited to apps that handle mailto. The fixed mailto URI only serves to
	 * query which activities answer ACTION_SENDTO; for each one a copy of the source intent is
	 * pinned to that package. The first copy becomes the chooser's main target and the rest go in
	 * EXTRA_INITIAL_INTENTS, e.g. with mail apps A, B and C, A is the target and B and C are
	 * extras. With no match it falls back to a chooser over the unfiltered source.
	 */
	public Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle) {
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@domain.com", null));
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(i, 0);

		for (ResolveInfo ri : activities) {
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		if (!intents.isEmpty()) {
			// Stack.remove(0) takes the element at index 0, the first one added, not the top of
			// the stack.
			Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[intents.size()]));

			return chooserIntent;
		} else {
			return Intent.createChooser(source, chooserTitle);
		}
	}

	/**
	 * Called with the server's UserDetails; storing the result under user_profile_data before
	 * refilling makes setupInitialValues take its first branch and read it instead of fetching
	 * again.
	 */
	public void updateProfileAtView(UserDetails userDetails) {
		UserProfileData userProfileData = userDetailsToUserProfileData(userDetails);
		getIntent().putExtra("user_profile_data", userProfileData);
		setupProfileDetailsOnView();
	}

	/**
	 * Copies field by field; the photo is the URL of the THUMB thumbnail and stays unset when the
	 * map is null or lacks that key.
	 */
	private UserProfileData userDetailsToUserProfileData(UserDetails userDetails) {
		UserProfileData userProfileData = new UserProfileData();
		userProfileData.setFirstname(userDetails.getFirstname());
		userProfileData.setLastname(userDetails.getLastname());
		userProfileData.setJobTitle(userDetails.getJob_title());
		userProfileData.setJobTitleSinceDate(userDetails.getJob_title_since_date());
		userProfileData.setDepartment(userDetails.getDepartment());
		userProfileData.setLocation(userDetails.getLocation());
		userProfileData.setSkills(userDetails.getSkills());
		userProfileData.setContactNumber(userDetails.getContact_number());
		userProfileData.setEmail(userDetails.getEmail());

		Map<String, Thumbnail> thumbnailsMap = userDetails.getThumbnails();
		if (thumbnailsMap != null && thumbnailsMap.containsKey(THUMB)) {
			Thumbnail thumbnail = thumbnailsMap.get(THUMB);
			userProfileData.setPhoto(thumbnail.getUrl());
		}
		return userProfileData;
	}

	/**
	 * Picks the data to show, in order: a user_profile_data extra; else a profile id, fetched from
	 * the server; else a chatter profile id, fetched by a task; else the cached login data, stored
	 * back as user_profile_data. The two fetch branches show an empty profile until their result
	 * arrives. It then fills the fields, computes completion, loads the photo, builds the tags and
	 * resets updated_user_profile_data.
	 */
	private void setupInitialValues() {
		UserProfileData userProfileData;

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("user_profile_data") != null) {
			userProfileData = (UserProfileData) extras.get("user_profile_data");
			if (userProfileData == null) {
				userProfileData = new UserProfileData();
			}
		} else {
			if (extras != null && StringUtils.hasText(extras.getString(INTENT_EXTRA_USER_PROFILE_ID))) {
				userProfileData = new UserProfileData();

				// Asynchronous: the callback calls updateProfileAtView, which stores the result
				// and refills the screen. Until then no user_profile_data extra exists, so
				// checkChanges reports no changes.
				getBeemServerApi().getOtherUsersDetails(extras.getString(INTENT_EXTRA_USER_PROFILE_ID),
						new ReturnBlock() {
							@Override
							public void success(Object result) {
								UserDetails userDetails = (UserDetails) result;
								updateProfileAtView(userDetails);
							}
						});
			} else if (extras != null && StringUtils.hasText(extras.getString("user_chatter_profile_id"))) {
				userProfileData = new UserProfileData();
				// The request carries the chatter id plus the full-name and first-name extras, and
				// the task receives this activity; this branch stores no user_profile_data extra
				// itself.
				OtherUsersDetailsRequestParam param = new OtherUsersDetailsRequestParam(extras
						.getString("user_chatter_profile_id"));
				param.setUserFullName(extras.getString("user_full_name"));
				param.setUserFirstName(extras.getString("user_first_name"));
				GetOtherUsersDetailsByChatterIdTask task = new GetOtherUsersDetailsByChatterIdTask(this);
				task.execute(param);
			} else {
				userProfileData = new UserProfileData();

				LoginData loginData = AppCache.getInstance().getLoginData();
				if (loginData != null) {
					userProfileData.setFirstname(loginData.getFirstname());
					userProfileData.setLastname(loginData.getLastname());
					userProfileData.setJobTitle(loginData.getJob_title());
					// hasLength plus the case-insensitive NULL test maps both an empty value and a
					// literal null text to an empty since-date.
					if (StringUtils.hasLength(loginData.getJob_title_since_date())
							&& !NULL.equalsIgnoreCase(loginData.getJob_title_since_date())) {
						userProfileData.setJobTitleSinceDate(loginData.getJob_title_since_date());
					} else {
						userProfileData.setJobTitleSinceDate("");
					}
					userProfileData.setSkills(loginData.getSkills());
					userProfileData.setDepartment(loginData.getDepartment());
					userProfileData.setLocation(loginData.getLocation());
					userProfileData.setContactNumber(loginData.getContact_number());
					// With hot login the email stays null, so the email view shows its blank text;
					// otherwise it comes from AppSettings, not from the login data.
					if (AppSettings.isHotlogin()) {
						userProfileData.setEmail(null);
					} else {
						userProfileData.setEmail(AppSettings.getUserEmail());
					}

					Map<String, Thumbnail> thumbnailsMap = loginData.getThumbnails();
					if (thumbnailsMap != null && thumbnailsMap.containsKey(THUMB)) {
						Thumbnail thumbnail = thumbnailsMap.get(THUMB);
						userProfileData.setPhoto(thumbnail.getUrl());
					}
				}

				// Stored so that checkChanges, setupTakePhotoButton and a later refill compare
				// against and read these same values.
				getIntent().putExtra("user_profile_data", userProfileData);
			}

		}

		// Read-only mode replaces empty values with blank texts: names get an empty hint and text
		// so nothing shows, job title and department format their hint into a string, and the
		// other fields use fixed blank strings. Edit mode writes the raw values, except the email,
		// which still falls back to its blank text.
		if (readOnlyMode) {
			if (StringUtils.hasText(userProfileData.getFirstname())) {
				firstNameEditText.setText(userProfileData.getFirstname());
			} else {
				firstNameEditText.setHint("");
				firstNameEditText.setText("");
			}
			if (StringUtils.hasText(userProfileData.getLastname())) {
				lastNameEditText.setText(userProfileData.getLastname());
			} else {
				lastNameEditText.setHint("");
				lastNameEditText.setText("");
			}
			if (StringUtils.hasText(userProfileData.getJobTitle())) {
				jobTitleEditText.setText(userProfileData.getJobTitle());
			} else {
				String btext = getString(R.string.profile_job_title_blank, jobTitleEditText.getHint());
				jobTitleEditText.setText(btext);

			}
			// The readable form is what the field shows, and checkChanges compares the field
			// against this same form.
			if (StringUtils.hasText(userProfileData.getJobTitleSinceDateReadable(this))) {
				sinceDateEditText.setText(userProfileData.getJobTitleSinceDateReadable(this));
			} else {
				sinceDateEditText.setText(R.string.profile_since_date_blank);
			}
			if (StringUtils.hasText(userProfileData.getDepartment())) {
				departmentEditText.setText(userProfileData.getDepartment());
			} else {
				String btext = getString(R.string.profile_department_blank, departmentEditText.getHint());
				departmentEditText.setText(btext);
			}
			if (StringUtils.hasText(userProfileData.getLocation())) {
				locationEditText.setText(userProfileData.getLocation());
			} else {
				locationEditText.setText(R.string.profile_location_blank);
			}
			if (StringUtils.hasText(userProfileData.getContactNumber())) {
				phoneNumberEditText.setText(userProfileData.getContactNumber());
			} else {
				phoneNumberEditText.setText(R.string.profile_phone_blank);
			}
			if (StringUtils.hasText(userProfileData.getEmail())) {
				emailAddressTextView.setText(userProfileData.getEmail());
			} else {
				emailAddressTextView.setText(R.string.profile_email_blank);
			}
		} else {
			firstNameEditText.setText(userProfileData.getFirstname());
			lastNameEditText.setText(userProfileData.getLastname());
			jobTitleEditText.setText(userProfileData.getJobTitle());
			sinceDateEditText.setText(userProfileData.getJobTitleSinceDateReadable(this));
			departmentEditText.setText(userProfileData.getDepartment());
			locationEditText.setText(userProfileData.getLocation());
			phoneNumberEditText.setText(userProfileData.getContactNumber());
			if (StringUtils.hasText(userProfileData.getEmail())) {
				emailAddressTextView.setText(userProfileData.getEmail());
			} else {
				emailAddressTextView.setText(R.string.profile_email_blank);
			}
		}

		// Counts non-blank values among nine parts. e.g. first name, last name, job title,
		// department and photo filled gives 5, and round(5 / 9.0 * 100) = round(55.56) = 56, shown
		// through the completion string; a full profile gives 100.
		int completedFields = 0;
		if (StringUtils.hasText(userProfileData.getFirstname())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getLastname())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getJobTitle())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getJobTitleSinceDate())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getDepartment())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getLocation())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getSkills())) {
			completedFields++;
		}
		if (StringUtils.hasText(userProfileData.getContactNumber())) {
			completedFields++;
		}

		if (StringUtils.hasText(userProfileData.getPhoto())) {
			completedFields++;
		}

		String completionText = getString(R.string.profile_completion_status, Long.toString(Math
				.round(completedFields / (double) allEditableFieldsNumber * 100)));

		completionInfoTextView.setText(completionText);

		setupInitialPhotoImage(userProfileData);

		// Stored skills are one comma-separated string and each piece becomes a read-only tag,
		// e.g. Java,SQL gives two tags. Pieces are not trimmed, so a space after a comma stays in
		// the title.
		if (StringUtils.hasText(userProfileData.getSkills())) {
			String oldSkillsList = userProfileData.getSkills();
			String[] oldSkillsArray = oldSkillsList.split(",");
			for (String skillTitle : oldSkillsArray) {
				setupAddedTagLayout(skillTitle, true);
			}

			// The rebuild to read-only hides the entry row and the remove buttons; edit mode
			// reaches editable tags only when the tags area is tapped.
			changeTagsLayoutEditableStatus(true);

			setNoTagAvialableLayoutGone();
		} else {
			// Without skills, read-only mode shows the N/A placeholder, while edit mode opens the
			// entry row right away so a first tag can be typed.
			if (readOnlyMode) {
				changeTagsLayoutEditableStatus(true);
				setupNoTagAvailableLayout();
			} else {
				changeTagsLayoutEditableStatus(false);
			}
		}

		// A fresh empty object on every fill, so pending photo change or removal flags and a
		// picked date are dropped whenever the screen is refilled.
		UserProfileData updatedUserProfileData = new UserProfileData();
		getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);

	}

	/**
	 * Sets up the circular image fetcher and either loads the photo URL or shows the tinted
	 * placeholder. On a 1080 pixel wide screen the fetcher size is 1080 / 1.2 = 900, the top
	 * margin 1080 / 45 = 24 and the square image 1080 * 0.234375 = 253 pixels.
	 */
	private void setupInitialPhotoImage(UserProfileData userProfileData) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, PROFILE_IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);

		imageFetcher = new CircleImageFetcher(this, (int) (getScreenWidth() / 1.2));
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);
		if (StringUtils.hasText(userProfileData.getPhoto())) {
			imageFetcher.loadImage(userProfileData.getPhoto(), takePhotoImageView);
		} else {
			Drawable takePhotoIconDrawable = getResources().getDrawable(
					R.drawable.take_photo_icon_with_transparent_background);
			int sentimentColor = AppSettings.getSentimentPositiveColor();
			// DST_ATOP with an opaque colour keeps the icon's opaque pixels and fills its
			// transparent ones with the positive colour.
			takePhotoIconDrawable.setColorFilter(new PorterDuffColorFilter(sentimentColor, Mode.DST_ATOP));
			takePhotoImageView.setImageDrawable(takePhotoIconDrawable);
		}

		((LayoutParams) takePhotoLinearLayout.getLayoutParams()).topMargin = getScreenWidth() / 45;

		takePhotoImageView.getLayoutParams().width = takePhotoImageView.getLayoutParams().height = (int) (getScreenWidth() * 0.234375);
	}

	/**
	 * Binds every view by id and builds the field and clear-button pairs; in read-only mode it
	 * locks the editable fields.
	 */
	private void initControls() {

		profileScrollView = (OverScrollView) findViewById(R.id.profileScrollView);
		firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
		jobTitleEditText = (EditText) findViewById(R.id.jobTitleEditText);
		sinceDateEditText = (EditText) findViewById(R.id.sinceDateEditText);
		departmentEditText = (EditText) findViewById(R.id.departmentEditText);
		locationEditText = (EditText) findViewById(R.id.locationEditText);
		phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);

		if (readOnlyMode) {
			firstNameEditText.setEnabled(false);
			lastNameEditText.setEnabled(false);
			jobTitleEditText.setEnabled(false);
			sinceDateEditText.setEnabled(false);
			departmentEditText.setEnabled(false);
			locationEditText.setEnabled(false);
			// The phone field stays enabled and only loses focusability, since a disabled view
			// would not deliver the dial click listener that read-only mode adds.
			phoneNumberEditText.setFocusable(false);
		}

		completionInfoTextView = (TextView) findViewById(R.id.completionInfoTextView);
		tagsTitleTextView = (TextView) findViewById(R.id.tagsTitleTextView);
		phoneNumberLabelTextView = (TextView) findViewById(R.id.phoneNumberLabelTextView);
		emailAddressLabelTextView = (TextView) findViewById(R.id.emailAddressLabelTextView);
		emailAddressTextView = (TextView) findViewById(R.id.emailAddressTextView);

		updateButton = (Button) findViewById(R.id.updateButton);

		logoutButton = (Button) findViewById(R.id.logoutButton);

		clearFirstNameEditTextButton = (ImageButton) findViewById(R.id.clearFirstNameEditTextButton);
		clearLastNameEditTextButton = (ImageButton) findViewById(R.id.clearLastNameEditTextButton);
		clearJobTitleEditTextButton = (ImageButton) findViewById(R.id.clearJobTitleEditTextButton);
		clearSinceDateEditTextButton = (ImageButton) findViewById(R.id.clearSinceDateEditTextButton);
		clearDepartmentEditTextButton = (ImageButton) findViewById(R.id.clearDepartmentEditTextButton);
		clearLocationEditTextButton = (ImageButton) findViewById(R.id.clearLocationEditTextButton);
		clearPhoneNumberEditTextButton = (ImageButton) findViewById(R.id.clearPhoneNumberEditTextButton);

		// Each pair links a field to its clear button; list order is only the order in which the
		// pairs are styled and iterated.
		editTextAndClearButtonWrappers = new ArrayList<EditTextAndClearButtonWrapper>();

		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(firstNameEditText,
				clearFirstNameEditTextButton));
		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(lastNameEditText,
				clearLastNameEditTextButton));
		editTextAndClearButtonWrappers
				.add(new EditTextAndClearButtonWrapper(jobTitleEditText, clearJobTitleEditTextButton));
		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(sinceDateEditText,
				clearSinceDateEditTextButton));
		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(departmentEditText,
				clearDepartmentEditTextButton));
		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(locationEditText,
				clearLocationEditTextButton));
		editTextAndClearButtonWrappers.add(new EditTextAndClearButtonWrapper(phoneNumberEditText,
				clearPhoneNumberEditTextButton));

		nameLinearLayout = (LinearLayout) findViewById(R.id.nameLinearLayout);
		completionInfoLinearLayout = (LinearLayout) findViewById(R.id.completionInfoLinearLayout);
		jobTitleLinearLayout = (LinearLayout) findViewById(R.id.jobTitleLinearLayout);
		sinceDateLinearLayout = (LinearLayout) findViewById(R.id.sinceDateLinearLayout);
		departmentLinearLayout = (LinearLayout) findViewById(R.id.departmentLinearLayout);
		locationLinearLayout = (LinearLayout) findViewById(R.id.locationLinearLayout);

		tagsLinearLayout = (LinearLayout) findViewById(R.id.tagsLinearLayout);
		phoneNumberLabelLinearLayout = (LinearLayout) findViewById(R.id.phoneNumberLabelLinearLayout);
		phoneNumberLinearLayout = (LinearLayout) findViewById(R.id.phoneNumberLinearLayout);
		emailAddressLinearLayout = (LinearLayout) findViewById(R.id.emailAddressLinearLayout);
		takePhotoLinearLayout = (LinearLayout) findViewById(R.id.takePhotoLinearLayout);
		addedTagsLinearLayout = (LinearLayout) findViewById(R.id.addedTagsLinearLayout);

		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);

		takePhotoImageView = (ImageView) findViewById(R.id.takePhotoImageView);

		fakeBottomLinearLayout = (LinearLayout) findViewById(R.id.fakeBottomLinearLayout);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// move focus on the dummy view to avoid the initial focus and having the keyboard opened
		profileScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		profileScrollView.setFocusable(true);
		profileScrollView.setFocusableInTouchMode(true);

		// On a drag, while fields or tags are editable, the scroll view takes focus, every clear
		// button is hidden and focus leaves every field, which fires the focused field's listener
		// and brings the button bar back. Existing tags fall back to read-only, and the keyboard
		// is hidden through lastNameEditText's window token, which is the same window as every
		// other field's.
		profileScrollView.setOnTouchActionMoveListener(new OnTouchActionMoveListener() {
			@Override
			public boolean onOverScrollActionMove(View v, MotionEvent event) {
				boolean result = false;

				// In read-only mode isTagsLayoutEnabled is false once setup has run, so this
				// condition skips the whole block there.
				if (!readOnlyMode || isTagsLayoutEnabled) {
					v.requestFocusFromTouch();

					for (EditTextAndClearButtonWrapper editTextAndClearButtonWrapper : editTextAndClearButtonWrappers) {
						editTextAndClearButtonWrapper.getImageButton().setVisibility(View.GONE);
						editTextAndClearButtonWrapper.getEditText().clearFocus();
					}

					if (addedTagsLinearLayout.getChildCount() > 0) {
						changeTagsLayoutEditableStatus(true);
					}

					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
				}

				return result;
			}
		});

		// On lift the scroll view requests focus from touch as well, taking it from whichever
		// field had it.
		profileScrollView.setOnTouchActionUpListener(new OnTouchActionUpListener() {
			@Override
			public boolean onOverScrollActionUp(View v, MotionEvent event) {
				boolean result = false;

				v.requestFocusFromTouch();

				return result;
			}
		});

	}

	/**
	 * Sizes everything from the screen, wires the bottom buttons, back button and date picker, and
	 * builds the tag entry row. On a 1080 by 1920 screen: back button 1080 / 9.35 = 115, top bar
	 * 126, clear buttons 108 by 54, text size 49, tag text 45, left margin 1080 / 8.5 = 127,
	 * bottom buttons 540 wide and 154 high.
	 */
	private void setupLayouts() {

		int goBackButtonSize = (int) (screenWidth / 9.35);
		clearButtonWidth = (int) (screenWidth * 0.1);
		clearButtonHeight = (int) (screenWidth * 0.05);
		editTextWidth = (int) (screenWidth * 0.5);
		int sideMarginsMessageLinearLayout = getScreenWidth() / 20;
		int leftMarginLayoutMin2 = (int) (getScreenWidth() / 8.5);
		textSize = getScreenWidth() / 22;

		tagsTextSize = getScreenWidth() / 24;

		findViewById(R.id.fakeTopBarLinearLayout).getLayoutParams().height = (int) (goBackButtonSize * 1.1);

		// The spacer is a sixth of the width high; the button bar then gets a top margin of screen
		// height minus one button height, 1920 - 154 = 1766 on the example screen, which puts it
		// at the bottom edge.
		fakeBottomLinearLayout.getLayoutParams().height = getScreenWidth() / 6;

		((FrameLayout.LayoutParams) buttonsLayout.getLayoutParams()).topMargin = getScreenHeight() - getScreenWidth()
				/ 7;

		((FrameLayout.LayoutParams) buttonsLayout.getLayoutParams()).gravity = Gravity.TOP;

		int buttonWidth = (int) (getScreenWidth() * 0.5);

		ViewGroup.LayoutParams params = updateButton.getLayoutParams();
		logoutButton.getLayoutParams().width = buttonWidth;
		params.width = buttonWidth;
		updateButton.getLayoutParams().height = logoutButton.getLayoutParams().height = getScreenWidth() / 7;

		// One tinted drawable serves as both buttons' background; SRC_ATOP keeps its shape and
		// paints it in the positive colour.
		final Drawable background = this.getResources().getDrawable(R.drawable.white);
		int positiveColor = AppSettings.getSentimentPositiveColor();
		background.setColorFilter(new PorterDuffColorFilter(positiveColor, PorterDuff.Mode.SRC_ATOP));
		updateButton.setBackgroundDrawable(background);
		updateButton.setTypeface(getHelveticaNeueTypeface());
		updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 17);
		updateButton.setTextColor(Color.WHITE);

		logoutButton.setBackgroundDrawable(background);
		logoutButton.setTypeface(getHelveticaNeueTypeface());
		logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 17);
		logoutButton.setTextColor(Color.WHITE);

		// Saves without leaving; the back button's dialog calls the same method with
		// finishAfterUpdate true.
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfileAtServer(false);
			}
		});

		// INVISIBLE, unlike GONE, still takes the bar's place in the layout.
		if (readOnlyMode) {
			buttonsLayout.setVisibility(View.INVISIBLE);
		} else {
			buttonsLayout.setVisibility(View.VISIBLE);
		}

		logoutButton.setOnClickListener(new ProfileLogoutButtonOnClickListener(this));

		setupGoBackButton(goBackButtonSize);

		// The picker opens on today's date, not on the stored since-date.
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH); // 0 is January, 11 is
												// December
		int year = cal.get(Calendar.YEAR);
		// On a chosen date the since-date is written into updated_user_profile_data with a
		// one-based month, e.g. day 5 of the third month arrives as monthOfYear 2 and is formatted
		// with 5 and 3, then the field shows its readable form. Nothing happens when that extra is
		// absent.
		OnDateSetListener dateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null) {
					UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
							"updated_user_profile_data");
					updatedUserProfileData.setJobTitleSinceDate(getString(R.string.job_since_date, dayOfMonth,
							monthOfYear + 1, year));
					sinceDateEditText.setText(updatedUserProfileData.getJobTitleSinceDateReadable(ProfileActivity.this));

					getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);

					// Clearing focus from every field lets the since-date field's focus listener
					// fire again, and show the picker, the next time it is focused; it also
					// restores the button bar.
					for (EditTextAndClearButtonWrapper editTextAndClearButtonWrapper : editTextAndClearButtonWrappers) {
						editTextAndClearButtonWrapper.getEditText().clearFocus();
					}

				}
			}
		};

		datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);

		// The shared focus listener tests this tag to open the date picker; no other field sets
		// it.
		sinceDateEditText.setTag(R.integer.edit_text_with_date_picker_tag, true);

		int editTextPadding = (int) (0.02 * getScreenWidth());

		((LayoutParams) nameLinearLayout.getLayoutParams()).topMargin = getScreenWidth() / 42;

		// Names use a larger text size, width / 18, 60 pixels on a 1080 wide screen, than the
		// other fields' width / 22.
		firstNameEditText.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		firstNameEditText.setPadding(editTextPadding, editTextPadding, editTextPadding, editTextPadding);
		firstNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 18);
		lastNameEditText.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		lastNameEditText.setPadding(editTextPadding, editTextPadding, editTextPadding, editTextPadding);
		lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 18);

		// Once a name has any text again, the error background set by updateProfileAtServer is
		// replaced with the plain white one.
		firstNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					firstNameEditText.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.white_background_nofilter));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lastNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					lastNameEditText.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.white_background_nofilter));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		completionInfoTextView.setTypeface(getHelveticaNeueTypeface(), Typeface.ITALIC);
		completionInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 27);
		completionInfoTextView.setTextColor(getResources().getColor(R.color.grey_102));

		// Read-only mode hides the completion line, which setupInitialValues still fills.
		if (readOnlyMode) {
			completionInfoLinearLayout.setVisibility(View.GONE);
		}

		((LayoutParams) jobTitleLinearLayout.getLayoutParams()).topMargin = getScreenWidth() / 18;
		((LayoutParams) jobTitleLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		((LayoutParams) sinceDateLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		jobTitleEditText.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		jobTitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		sinceDateEditText.setTypeface(getHelveticaNeueTypeface());
		sinceDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		((LayoutParams) departmentLinearLayout.getLayoutParams()).topMargin = sideMarginsMessageLinearLayout;
		((LayoutParams) departmentLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		((LayoutParams) locationLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		departmentEditText.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		departmentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		locationEditText.setTypeface(getHelveticaNeueTypeface());
		locationEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		((LayoutParams) tagsLinearLayout.getLayoutParams()).topMargin = sideMarginsMessageLinearLayout;
		((LayoutParams) tagsLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		tagsTitleTextView.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		tagsTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tagsTitleTextView.setTextColor(getResources().getColor(R.color.grey_102));

		((LayoutParams) phoneNumberLabelLinearLayout.getLayoutParams()).topMargin = sideMarginsMessageLinearLayout;
		((LayoutParams) phoneNumberLabelLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		((LayoutParams) phoneNumberLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		phoneNumberLabelTextView.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		phoneNumberLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		phoneNumberEditText.setTypeface(getHelveticaNeueTypeface());
		phoneNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		phoneNumberLabelTextView.setTextColor(getResources().getColor(R.color.grey_102));

		// Done on the phone field brings back the button bar hidden while it was focused;
		// returning false leaves the default action handling in place.
		phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(tag, "phoneNumberEditText - onEditorAction - actionId: " + actionId);

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					buttonsLayout.setVisibility(View.VISIBLE);
				}

				return false;
			}
		});

		((LayoutParams) emailAddressLinearLayout.getLayoutParams()).topMargin = sideMarginsMessageLinearLayout;
		((LayoutParams) emailAddressLinearLayout.getLayoutParams()).leftMargin = leftMarginLayoutMin2;

		emailAddressLabelTextView.setTypeface(getHelveticaNeueBoldTypeface(), Typeface.NORMAL);
		emailAddressLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		emailAddressLabelTextView.setTextColor(getResources().getColor(R.color.grey_102));

		emailAddressTextView.setTypeface(getHelveticaNeueTypeface());
		emailAddressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// Edit mode greys the email; read-only mode leaves its colour to overloadLayouts, which
		// colours a real address.
		if (!readOnlyMode) {
			emailAddressTextView.setTextColor(getResources().getColor(R.color.grey_102));
		}

		// Both tag areas span the screen minus the left margin, e.g. 1080 - 127 = 953 pixels.
		tagsLinearLayout.getLayoutParams().width = getScreenWidth() - leftMarginLayoutMin2;

		addedTagsLinearLayout.getLayoutParams().width = getScreenWidth() - leftMarginLayoutMin2;

		// inflate the new tag entry row into the tags layout
		final LinearLayout profileEnterNewTagLinearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.profile_enter_new_tag, tagsLinearLayout, false);
		// Inflated with attachToRoot false and then added, so the params read next are the tags
		// layout's LinearLayout params and the cast holds.
		tagsLinearLayout.addView(profileEnterNewTagLinearLayout);

		((LayoutParams) profileEnterNewTagLinearLayout.getLayoutParams()).topMargin = (int) (0.01 * getScreenHeight());
		((LayoutParams) profileEnterNewTagLinearLayout.getLayoutParams()).gravity = Gravity.TOP;

		// The entry field is half the screen wide and 0.09 of it high, e.g. 540 by 97; the add
		// button below is square with that height.
		int enterNewTagEditTextWidth = (int) (getScreenWidth() * 0.5);
		int enterNewTagEditTextHeight = (int) (getScreenWidth() * 0.09);

		final EditText enterNewTagEditText = (EditText) findViewById(R.id.enterNewTagEditText);
		enterNewTagEditText.getLayoutParams().width = enterNewTagEditTextWidth;
		enterNewTagEditText.getLayoutParams().height = enterNewTagEditTextHeight;
		enterNewTagEditText.setTypeface(getHelveticaNeueTypeface());
		enterNewTagEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagsTextSize);
		enterNewTagEditText.setTextColor(Color.WHITE);
		enterNewTagEditText.setPadding((int) (0.03 * getScreenWidth()), 0, 0, 0);

		enterNewTagEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Done or Next with non-blank text adds an editable tag with the trimmed title and empties
		// the field; blank input is ignored, and returning false lets the default action run too.
		enterNewTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				Log.d(tag, "enterNewTagEditText - onEditorAction - actionId: " + actionId);

				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					if (StringUtils.hasText(enterNewTagEditText.getText())) {
						setupAddedTagLayout(enterNewTagEditText.getText().toString().trim(), false);
						enterNewTagEditText.setText(null);
					}
				}

				return false;
			}
		});

		// The button bar is hidden while a tag is typed, as for the profile fields.
		enterNewTagEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					buttonsLayout.setVisibility(View.GONE);
				} else {
					buttonsLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageButton enterNewTagImageButton = (ImageButton) findViewById(R.id.enterNewTagImageButton);
		ViewGroup.LayoutParams enterNewTagImageButtonParams = enterNewTagImageButton.getLayoutParams();

		enterNewTagImageButton.getLayoutParams().height = enterNewTagEditTextHeight;
		enterNewTagImageButtonParams.width = enterNewTagEditTextHeight;

		// Same add rule as the keyboard action, for a tap on the add button.
		enterNewTagImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtils.hasText(enterNewTagEditText.getText())) {
					setupAddedTagLayout(enterNewTagEditText.getText().toString().trim(), false);
					enterNewTagEditText.setText(null);
				}
			}
		});

		// In edit mode a tap on the tags area rebuilds the tags as editable and shows the entry
		// row; the scroll move listener turns them back.
		tagsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!readOnlyMode) {
					changeTagsLayoutEditableStatus(false);
				}
			}
		});

	}

	/**
	 * Inflates the N/A placeholder only on the first call and afterwards just makes it visible
	 * again, so repeated calls never add a second copy. Its height is 0.09 of the screen width and
	 * each end image is 0.3461538461538462 of that, e.g. 97 and 33 pixels on a 1080 wide screen.
	 */
	private void setupNoTagAvailableLayout() {

		if (tagsLinearLayout.findViewById(R.id.noTagsAvailableLinearLayout) == null) {
			final LinearLayout profileNoTagsAvailableLinearLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.profile_no_tags_available, tagsLinearLayout, false);

			tagsLinearLayout.addView(profileNoTagsAvailableLinearLayout);

			((LayoutParams) profileNoTagsAvailableLinearLayout.getLayoutParams()).topMargin = (int) (0.01 * getScreenHeight());
			((LayoutParams) profileNoTagsAvailableLinearLayout.getLayoutParams()).gravity = Gravity.TOP;

			int noTagsAvailableLinearLayoutHeight = (int) (getScreenWidth() * 0.09);

			final TextView noTagsAvailableTextView = (TextView) findViewById(R.id.noTagsAvailableTextView);
			noTagsAvailableTextView.getLayoutParams().height = noTagsAvailableLinearLayoutHeight;
			noTagsAvailableTextView.setTypeface(getHelveticaNeueTypeface());
			noTagsAvailableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagsTextSize);
			noTagsAvailableTextView.setTextColor(Color.WHITE);
			noTagsAvailableTextView.setText("N/A");

			ImageView noTagsAvailableLeftImageView = (ImageView) findViewById(R.id.noTagsAvailableLeftImageView);
			ViewGroup.LayoutParams noTagsAvailableLeftImageViewParams = noTagsAvailableLeftImageView.getLayoutParams();
			noTagsAvailableLeftImageViewParams.width = (int) (0.3461538461538462 * noTagsAvailableLinearLayoutHeight);
			noTagsAvailableLeftImageView.getLayoutParams().height = noTagsAvailableLinearLayoutHeight;

			ImageView noTagsAvailableRightImageView = (ImageView) findViewById(R.id.noTagsAvailableRightImageView);
			ViewGroup.LayoutParams noTagsAvailableRightImageViewParams = noTagsAvailableRightImageView
					.getLayoutParams();
			noTagsAvailableRightImageViewParams.width = (int) (0.3461538461538462 * noTagsAvailableLinearLayoutHeight);
			noTagsAvailableRightImageView.getLayoutParams().height = noTagsAvailableLinearLayoutHeight;

		} else {
			tagsLinearLayout.findViewById(R.id.noTagsAvailableLinearLayout).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Does nothing when the placeholder was never inflated.
	 */
	private void setNoTagAvialableLayoutGone() {
		View noTagsAvailableLinearLayout = tagsLinearLayout.findViewById(R.id.noTagsAvailableLinearLayout);
		if (noTagsAvailableLinearLayout != null) {
			noTagsAvailableLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one tag view and places it in the current row or a new one; read-only tags show a
	 * plain right corner, editable ones a remove button. On a 1080 by 1920 screen the height is
	 * 97, a corner 33.58, and a 200 pixel title becomes 230; a read-only tag then counts 230 +
	 * 33.58 + 33.58 + 19.2 = 316 pixels and an editable one 33.58 + 230 + 97 + 19.2 = 379, against
	 * a row limit of 1080 * 0.85 = 918.
	 */
	private void setupAddedTagLayout(String skillTitle, boolean allTagsReadOnly) {

		Log.d(tag, "setupAddedTagLayout - tagText: " + skillTitle);

		// inflate a single tag view for the added tags layout
		final LinearLayout profileAddedTagLinearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.profile_added_tag, addedTagsLinearLayout, false);

		Log.d(tag, "setupAddedTagLayout addedTagsLinearLayout.getChildCount() "
				+ addedTagsLinearLayout.getChildCount());

		((LayoutParams) profileAddedTagLinearLayout.getLayoutParams()).topMargin = (int) (getScreenHeight() * 0.01);
		((LayoutParams) profileAddedTagLinearLayout.getLayoutParams()).rightMargin = (int) (getScreenHeight() * 0.01);
		((LayoutParams) profileAddedTagLinearLayout.getLayoutParams()).gravity = Gravity.TOP;

		// Tag pieces use DST_ATOP, which fills their transparent pixels with the colour, while the
		// remove button uses SRC_ATOP, which recolours its opaque pixels.
		int sentimentColor = AppSettings.getSentimentPositiveColor();
		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(sentimentColor, Mode.DST_ATOP);
		PorterDuffColorFilter cancelButtonPorterDuffColorFilter = new PorterDuffColorFilter(sentimentColor, Mode.SRC_ATOP);

		ImageView addedTagLeftImageView = (ImageView) profileAddedTagLinearLayout
				.findViewById(R.id.addedTagLeftImageView);
		Drawable addedTagLeftImageViewBackground = getResources().getDrawable(R.drawable.added_tag_left);
		addedTagLeftImageViewBackground.setColorFilter(porterDuffColorFilter);
		addedTagLeftImageView.setBackgroundDrawable(addedTagLeftImageViewBackground);

		final TextView addedTagTextView = (TextView) profileAddedTagLinearLayout.findViewById(R.id.addedTagTextView);
		Drawable addedTagTextViewBackground = getResources().getDrawable(R.drawable.added_tag_center);
		addedTagTextViewBackground.setColorFilter(porterDuffColorFilter);
		addedTagTextView.setBackgroundDrawable(addedTagTextViewBackground);

		ImageButton addedTagRightWithCancelImageButton = (ImageButton) profileAddedTagLinearLayout
				.findViewById(R.id.addedTagRightWithCancelImageButton);
		Drawable addedTagRightWithCancelImageButtonBackground = getResources().getDrawable(
				R.drawable.added_tag_right_with_cancel_button_3);
		addedTagRightWithCancelImageButtonBackground.setColorFilter(cancelButtonPorterDuffColorFilter);
		addedTagRightWithCancelImageButton.setBackgroundDrawable(addedTagRightWithCancelImageButtonBackground);

		ImageView addedTagRightImageView = (ImageView) profileAddedTagLinearLayout
				.findViewById(R.id.addedTagRightImageView);
		int addedTagLinearLayoutHeight = (int) (getScreenWidth() * 0.09);
		Drawable addedTagRightImageViewBackground = getResources().getDrawable(R.drawable.added_tag_right_read_only);
		addedTagRightImageViewBackground.setColorFilter(porterDuffColorFilter);
		addedTagRightImageView.setBackgroundDrawable(addedTagRightImageViewBackground);

		ViewGroup.LayoutParams addedTagRightImageViewParams = addedTagRightImageView.getLayoutParams();
		double addedTagCornerWidth = 0.3461538461538462 * addedTagLinearLayoutHeight;
		int addedTagRightImageViewWidth = addedTagRightImageViewParams.width = (int) addedTagCornerWidth;
		addedTagRightImageView.getLayoutParams().height = addedTagLinearLayoutHeight;

		// ADJUST LEFT IMAGE CORNER
		addedTagLeftImageView.getLayoutParams().width = addedTagRightImageViewWidth;

		addedTagLeftImageView.getLayoutParams().height = addedTagLinearLayoutHeight;

		addedTagTextView.getLayoutParams().height = addedTagLinearLayoutHeight;
		addedTagTextView.setTypeface(getHelveticaNeueTypeface());
		addedTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagsTextSize);
		addedTagTextView.setTextColor(Color.WHITE);

		addedTagTextView.setText(skillTitle);

		if (allTagsReadOnly) {
			addedTagRightWithCancelImageButton.setVisibility(View.GONE);
			addedTagRightImageView.setVisibility(View.VISIBLE);

		} else {
			addedTagRightWithCancelImageButton.setVisibility(View.VISIBLE);
			addedTagRightImageView.setVisibility(View.GONE);
		}

		// The title's pixel width comes from the text paint after the text size is set, so it
		// matches what is drawn; 15 percent is then added.
		Rect bounds = new Rect();
		addedTagTextView.getPaint().getTextBounds(skillTitle, 0, skillTitle.length(), bounds);
		int addedTagTextViewWidth = bounds.width();

		ViewGroup.LayoutParams params = addedTagTextView.getLayoutParams();
		double addedTagTextViewScaledWidth = addedTagTextViewWidth * 1.15;
		params.width = (int) addedTagTextViewScaledWidth;

		ViewGroup.LayoutParams cancelButtonParams = addedTagRightWithCancelImageButton.getLayoutParams();
		addedTagRightWithCancelImageButton.getLayoutParams().height = addedTagLinearLayoutHeight;
		cancelButtonParams.width = addedTagLinearLayoutHeight;

		// The key joins the title with the creation time and count. Removal compares this key, not
		// the text, so two tags with the same title are told apart, even if built in the same
		// millisecond.
		profileAddedTagLinearLayout.setTag(R.integer.profile_added_tag_linear_layout, skillTitle
				+ System.currentTimeMillis() + "#" + addedTagsBuilt++);

		// The remove button goes through a confirmation dialog; the button is passed so its
		// parent, this tag view, can be found by key.
		addedTagRightWithCancelImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Log.d(tag, "Cancel clicked");

				setupTagOnRemoveClickAction(view);

			}
		});

		int addedTagsInlineMaximumWidth = (int) (getScreenWidth() * 0.85);
		int profileAddedTagWidth;

		if (allTagsReadOnly) {
			profileAddedTagWidth = (int) (addedTagTextViewScaledWidth + addedTagCornerWidth + addedTagCornerWidth
					+ 0.01 * getScreenHeight());
		} else {
			profileAddedTagWidth = (int) (addedTagCornerWidth + addedTagTextViewScaledWidth
					+ addedTagLinearLayoutHeight + getScreenHeight() * 0.01);
		}

		// A MIN_VALUE previous sum means no row yet; otherwise a new row starts when this tag
		// pushes the sum past the limit. With a 918 limit, tags of 316 reach 632 in one row, a
		// third would reach 948, so it opens a new row whose sum restarts at 316. A single tag
		// wider than the limit still gets a row of its own.
		int previousAddedTagsInLineSumWidth = addedTagsInLineSumWidth;
		addedTagsInLineSumWidth += profileAddedTagWidth;

		// start a new row for the first tag or when the current row is full
		if (previousAddedTagsInLineSumWidth == Integer.MIN_VALUE || addedTagsInLineSumWidth > addedTagsInlineMaximumWidth) {
			Log.d(tag, "setupAddedTagLayout - create and add new horizontal linear layout");
			// Each row is fixed at the limit width with wrap-content height and is added to the
			// container before the tag goes into it.
			childLinearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(addedTagsInlineMaximumWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			childLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLinearLayout.setLayoutParams(mLayoutParams);

			addedTagsInLineSumWidth = 0;
			addedTagsInLineSumWidth += profileAddedTagWidth;

			addedTagsLinearLayout.addView(childLinearLayout);
		}

		Log.d(tag, "setupAddedTagLayout - previousAddedTagsInLineSumWidth: " + previousAddedTagsInLineSumWidth
				+ ", addedTagsInLineSumWidth: " + addedTagsInLineSumWidth);

		childLinearLayout.addView(profileAddedTagLinearLayout);

	}

	/**
	 * Rebuilds all tags in the given mode: reads the titles in row order, empties the container,
	 * resets the row sum and adds each title again, so rows re-wrap for the new widths. The view
	 * at index 2 of the tags layout is hidden for read-only and shown for editing, skipped if
	 * absent, and isTagsLayoutEnabled records the mode.
	 */
	private void changeTagsLayoutEditableStatus(boolean allTagsReadOnly) {

		List<String> skillTitlesList = new ArrayList<String>();
		for (int i = 0; i < addedTagsLinearLayout.getChildCount(); i++) {
			LinearLayout tagsRowLinearLayout = (LinearLayout) addedTagsLinearLayout.getChildAt(i);
			for (int j = 0; j < tagsRowLinearLayout.getChildCount(); j++) {
				LinearLayout childLayout = (LinearLayout) tagsRowLinearLayout.getChildAt(j);
				TextView addedTagTextView = (TextView) childLayout.findViewById(R.id.addedTagTextView);
				skillTitlesList.add(addedTagTextView.getText().toString());
			}
		}

		// Height goes back to wrap content so the emptied container shrinks before the tags are
		// re-added.
		addedTagsLinearLayout.removeAllViews();
		addedTagsLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		addedTagsLinearLayout.invalidate();

		addedTagsInLineSumWidth = Integer.MIN_VALUE;

		for (String skillTitle : skillTitlesList) {
			Log.d(tag, "setupTagOnRemoveClickAction - skill: " + skillTitle);
			setupAddedTagLayout(skillTitle, allTagsReadOnly);
		}

		View tagsLinearLayoutInnerView = tagsLinearLayout.getChildAt(2);
		if (tagsLinearLayoutInnerView != null) {
			if (allTagsReadOnly) {
				tagsLinearLayoutInnerView.setVisibility(View.GONE);
			} else {
				tagsLinearLayoutInnerView.setVisibility(View.VISIBLE);
			}
		}

		isTagsLayoutEnabled = !allTagsReadOnly;

	}

	/**
	 * Styles one field and its clear button and attaches the listeners that keep the button's
	 * visibility in step with the text and focus; the button starts hidden and only these
	 * listeners show it.
	 */
	private void setupEditTextsAndClearButtons(final EditTextAndClearButtonWrapper editTextAndClearButtonWrapper) {
		editTextAndClearButtonWrapper.getImageButton().getLayoutParams().width = clearButtonWidth;
		editTextAndClearButtonWrapper.getImageButton().getLayoutParams().height = clearButtonHeight;

		// Every field is greyed here; in read-only mode overloadLayouts runs afterwards and
		// recolours a real phone number.
		editTextAndClearButtonWrapper.getEditText().setTextColor(getResources().getColor(R.color.grey_102));

		Drawable drawable = getResources().getDrawable(R.drawable.button_clear_editbox);
		editTextAndClearButtonWrapper.getImageButton().setBackgroundDrawable(drawable);

		// Any text shows the button; emptying the field, including through the clear button
		// itself, hides it.
		editTextAndClearButtonWrapper.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					setClearEditTextButtonVisible(editTextAndClearButtonWrapper);
				} else {
					editTextAndClearButtonWrapper.getImageButton().setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Gaining focus with text turns the background white and shows the clear button; the
		// date-tagged field opens the picker; any field whose input type is not exactly
		// TYPE_CLASS_DATETIME hides the button bar. Losing focus hides the clear button and shows
		// the bar again.
		editTextAndClearButtonWrapper.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					EditText editText = (EditText) view;
					if (StringUtils.hasText(editText.getText())) {
						editTextAndClearButtonWrapper.getEditText().setBackgroundDrawable(
								getResources().getDrawable(R.drawable.white_background_nofilter));
						setClearEditTextButtonVisible(editTextAndClearButtonWrapper);
					}
					if (view.getTag(R.integer.edit_text_with_date_picker_tag) != null
							&& (Boolean) view.getTag(R.integer.edit_text_with_date_picker_tag)) {
						datePickerDialog.show();
					}
					if (editText.getInputType() != InputType.TYPE_CLASS_DATETIME) {
						buttonsLayout.setVisibility(View.GONE);
					}

				} else {
					editTextAndClearButtonWrapper.getImageButton().setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		editTextAndClearButtonWrapper.getImageButton().setOnTouchListener(
				new ClearEditBoxButtonOnTouchListener(editTextAndClearButtonWrapper.getEditText()));

		editTextAndClearButtonWrapper.getImageButton().setVisibility(View.GONE);
	}

	/**
	 * Shows the button and sets its click to empty the field; the empty text then reaches the
	 * watcher, which hides the button again. Each call replaces the click listener with one that
	 * does the same.
	 */
	private void setClearEditTextButtonVisible(final EditTextAndClearButtonWrapper editTextAndClearButtonWrapper) {
		editTextAndClearButtonWrapper.getImageButton().setVisibility(View.VISIBLE);

		editTextAndClearButtonWrapper.getImageButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(tag, "ClearEditButton - clicked");
				editTextAndClearButtonWrapper.getEditText().setText("");
			}
		});

	}

	/**
	 * Builds the photo menu from the current flags and gives the photo tap a dialog, replacing any
	 * earlier one. With a stored photo and no edits the menu is Remove, Take photo, Choose from
	 * library; after Remove it is Take photo, Choose from library, Revert, and Revert clears both
	 * flags and restores the first list. Remove and Revert rebuild the menu here, and
	 * onActivityResult rebuilds it after a new photo.
	 */
	private void setupTakePhotoButton() {

		final String profileTakePhotoText = getResources().getString(R.string.profile_take_photo);
		final String profileChooseFromLibraryText = getResources().getString(R.string.profile_choose_from_library);
		final String profileNoPhotoRemoveText = getResources().getString(R.string.profile_no_picture_remove);
		final String profileRevertToOriginalText = getString(R.string.profile_revert_to_original);

		final List<String> menuItemsList = new ArrayList<String>();

		// conditions for menu items' appearance:

		// 1. Remove: (has previous photo OR has updated photo) AND photo is not REMOVED
		// 2. Take photo: always
		// 3. Choose from library: always
		// 4. Revert to original: has previous photo AND (CHANGED OR REMOVED)

		boolean isPhotoRemoved = false;
		// Both flags stay false when updated_user_profile_data is absent.
		boolean isPhotoChanged = false;
		if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null) {
			UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
					"updated_user_profile_data");
			isPhotoRemoved = updatedUserProfileData.isPhotoRemoved();
			isPhotoChanged = updatedUserProfileData.isPhotoChanged();
		}

		boolean hasPreviousPhoto = false;
		// A stored photo counts when its URL is non-null, even if empty.
		if (getIntent().getExtras() != null && getIntent().getExtras().get("user_profile_data") != null
				&& ((UserProfileData) getIntent().getExtras().get("user_profile_data")).getPhoto() != null) {
			hasPreviousPhoto = true;
		}
		String previousPhoto = "";
		if (hasPreviousPhoto) {
			previousPhoto = ((UserProfileData) getIntent().getExtras().get("user_profile_data")).getPhoto();
		}
		Log.d(tag, "setupTakePhotoButton - previousPhoto: " + previousPhoto);

		boolean hasUpdatedPhoto = false;
		if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null
				&& ((UserProfileData) getIntent().getExtras().get("updated_user_profile_data")).getPhoto() != null) {
			hasUpdatedPhoto = true;
		}
		String updatedPhoto = "";
		if (hasUpdatedPhoto) {
			updatedPhoto = ((UserProfileData) getIntent().getExtras().get("updated_user_profile_data")).getPhoto();
		}
		Log.d(tag, "setupTakePhotoButton - updatedPhoto: " + updatedPhoto);

		// hasUpdatedPhoto also counts a new photo that has not been removed, so Remove appears
		// even without a stored photo.
		if ((hasPreviousPhoto || hasUpdatedPhoto) && !isPhotoRemoved) {
			menuItemsList.add(profileNoPhotoRemoveText);
		}
		menuItemsList.add(profileTakePhotoText);
		menuItemsList.add(profileChooseFromLibraryText);
		if (hasPreviousPhoto && (isPhotoChanged || isPhotoRemoved)) {
			menuItemsList.add(profileRevertToOriginalText);
		}

		final String[] items = menuItemsList.toArray(new String[menuItemsList.size()]);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.select_image);

		// Captured when the menu is built, so Revert reloads the stored URL read at that time.
		final String previousPhotoToRevert = previousPhoto;

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) { // pick from camera
				// Items are matched by their text, not by position, since the list changes with
				// the flags.
				if (getResources().getString(R.string.profile_take_photo).equals(items[item])) {
					CameraAccess.takePhoto(ProfileActivity.this, false);
				}
				// pick from file
				else if (getResources().getString(R.string.profile_choose_from_library).equals(items[item])) {
					openChooseImageActivity();
				}
				// no photo
				else if (getResources().getString(R.string.profile_no_picture_remove).equals(items[item])) {
					// Remove only swaps in the placeholder and sets the removed flag; the changed
					// flag stays, so a later save sends no picture and removal 1.
					Drawable takePhotoIconDrawable = getResources().getDrawable(
							R.drawable.take_photo_icon_with_transparent_background);
					int sentimentColor = AppSettings.getSentimentPositiveColor();
					takePhotoIconDrawable.setColorFilter(new PorterDuffColorFilter(sentimentColor, Mode.DST_ATOP));
					takePhotoImageView.setImageDrawable(takePhotoIconDrawable);

					if (getIntent().getExtras() != null
							&& getIntent().getExtras().get("updated_user_profile_data") != null) {
						UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
								"updated_user_profile_data");
						updatedUserProfileData.setPhotoRemoved(true);
						getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);
					}
					setupTakePhotoButton();
				} else if (getResources().getString(R.string.profile_revert_to_original).equals(items[item])) {
					// Revert reloads the stored photo through the fetcher and clears both flags,
					// so a save then sends neither a picture nor a removal.
					imageFetcher.loadImage(previousPhotoToRevert, takePhotoImageView);

					if (getIntent().getExtras() != null
							&& getIntent().getExtras().get("updated_user_profile_data") != null) {
						UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
								"updated_user_profile_data");

						updatedUserProfileData.setPhotoChanged(false);
						updatedUserProfileData.setPhotoRemoved(false);

						getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);
					}
					setupTakePhotoButton();
				}
			}
		});

		final AlertDialog dialog = builder.create();
		// In read-only mode a tap on the photo does nothing.
		takePhotoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!readOnlyMode) {
					dialog.show();
				}
			}
		});

	}

	/**
	 * Opens a chooser over apps that return any image; the result comes back as PICK_FROM_FILE and
	 * leads to doCrop.
	 */
	private void openChooseImageActivity() {
		Log.d(tag, "About to pick existing photo from file");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		AppCache.getInstance().setBeemItCameraOpened(true);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.do_action_using)), PICK_FROM_FILE);
	}

	/**
	 * Sizes the back button and handles taps with a one second guard: a tap counts only if more
	 * than 1000 ms passed since the stored time, e.g. taps at 5000 and 5600 ms differ by 600, so
	 * the second is ignored. In edit mode with changes it asks whether to update or discard;
	 * otherwise it finishes.
	 */
	protected void setupGoBackButton(int size) {

		goBackButton = (ImageView) findViewById(R.id.goBackButtonImageView);
		ViewGroup.LayoutParams params = goBackButton.getLayoutParams();
		params.height = size;
		params.width = size;

		goBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				if (clickTime - AppCache.getInstance().getJoinWithEmailLastClick() > 1000) {
					AppCache.getInstance().setJoinWithEmailLastClick(clickTime);

					goBackButton.setBackgroundResource(R.drawable.gobackbutton_pressed);

					if (!readOnlyMode) {
						if (checkChanges()) {
							AlertDialog updateProfileDialog = new AlertDialog.Builder(ProfileActivity.this)
									.setTitle(R.string.dialog_update_profile_title)
									.setMessage(R.string.dialog_update_profile_body)
									.setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											goBackButton.setBackgroundResource(R.drawable.gobackbutton);
											// Passes finishAfterUpdate true to the task instead of
											// calling finish here.
											updateProfileAtServer(true);
										}
									})
									.setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									}).create();

							updateProfileDialog.show();
						} else {
							finish();
						}
					} else {
						finish();
					}

				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		CameraAccess.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Handles the photo flow: a gallery pick goes on to crop, and a crop or camera result is shown
	 * as a circle, recorded in updated_user_profile_data as changed and not removed, and kept in
	 * AppCache as the URI a save uploads. Any result other than RESULT_OK is dropped first,
	 * including a cancelled crop or send-message request.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(tag, "onActivityResult resultCode = " + resultCode);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The send-message request code comes from an integer resource, so it is read at run time
		// rather than held in a constant.
		final int REQUEST_OPEN_SEND_MESSAGE_FROM_PROFILE = getResources().getInteger(
				R.integer.open_send_message_from_profile);

		if (requestCode == Crop.REQUEST_CROP) {
			// doCrop set m_croppedPhoto before starting the crop, and the cropped file is decoded
			// from its path.
			Bitmap croppedImage = BitmapFactory.decodeFile(m_croppedPhoto.getPath());
			ImageView takePhotoImageView = (ImageView) findViewById(R.id.takePhotoImageView);
			takePhotoImageView.setImageBitmap(ImageUtils.getCircleBitmap(croppedImage, 1f));

			if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null) {
				UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
						"updated_user_profile_data");
				// The photo field takes AppCache's URI before it is replaced, which is still the
				// picked source from PICK_FROM_FILE; the next line switches AppCache to the
				// cropped file, which updateProfileAtServer sends.
				updatedUserProfileData.setPhoto(AppCache.getInstance().getProfileImageCaptureUri().toString());
				updatedUserProfileData.setPhotoRemoved(false);
				updatedUserProfileData.setPhotoChanged(true);
				getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);
			}
			AppCache.getInstance().setProfileImageCaptureUri(m_croppedPhoto);
			setupTakePhotoButton();
		}

		// photo taken through CameraAccess
		else if (requestCode == CameraAccess.REQUEST_PHOTO) {
			// The camera URI is stored in AppCache before the photo field reads it, so both hold
			// the same URI.
			m_photoTakenUri = data.getData();
			Bitmap bitmap = BitmapFactory.decodeFile(m_photoTakenUri.getPath());
			ImageView takePhotoImageView = (ImageView) findViewById(R.id.takePhotoImageView);
			takePhotoImageView.setImageBitmap(ImageUtils.getCircleBitmap(bitmap, 1f));
			AppCache.getInstance().setProfileImageCaptureUri(m_photoTakenUri);

			if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null) {
				UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
						"updated_user_profile_data");
				updatedUserProfileData.setPhoto(AppCache.getInstance().getProfileImageCaptureUri().toString());
				updatedUserProfileData.setPhotoRemoved(false);
				updatedUserProfileData.setPhotoChanged(true);
				getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);
			}

			setupTakePhotoButton();
		}

		else if (requestCode == PICK_FROM_FILE) {
			Log.d(tag, "onActivityResult PICK_FROM_FILE");

			// doCrop reads its source from AppCache, so the picked URI must be stored first.
			AppCache.getInstance().setProfileImageCaptureUri(data.getData());
			Log.d(tag, "Picked photo location: " + AppCache.getInstance().getProfileImageCaptureUri());

			doCrop();
			Log.d(tag, "onActivityResult 2");
		}

		else if (requestCode == CROP_FROM_CAMERA) {
			Log.d(tag, "onActivityResult CROP_FROM_CAMERA");

			// This branch expects the bitmap in the data extra; with no extras nothing is shown or
			// saved, though the temporary file URI below is still stored.
			final Bundle extras = data.getExtras();

			Bitmap bitmap = null;
			if (extras != null) {
				Log.d(tag, "onActivityResult 3");

				bitmap = extras.getParcelable("data");
				ImageView takePhotoImageView = (ImageView) findViewById(R.id.takePhotoImageView);
				takePhotoImageView.setImageBitmap(ImageUtils.getCircleBitmap(bitmap, 1f));

				if (getIntent().getExtras() != null
						&& getIntent().getExtras().get("updated_user_profile_data") != null) {
					UserProfileData updatedUserProfileData = (UserProfileData) getIntent().getExtras().get(
							"updated_user_profile_data");
					// As in the crop branch, the photo field takes the URI held before AppCache
					// switches to the temporary file created below.
					updatedUserProfileData.setPhoto(AppCache.getInstance().getProfileImageCaptureUri().toString());
					updatedUserProfileData.setPhotoRemoved(false);
					updatedUserProfileData.setPhotoChanged(true);
					getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);
				}

				setupTakePhotoButton();

			}

			Log.d(tag, "onActivityResult mImageCaptureUri: " + AppCache.getInstance().getProfileImageCaptureUri());
			Log.d(tag, "onActivityResult external storage dir: " + Environment.getExternalStorageDirectory());

			// A new file on external storage named with the current time in milliseconds, so each
			// result gets its own file; its URI replaces AppCache's and receives the bitmap as
			// JPEG at quality 95.
			File f = new File(Environment.getExternalStorageDirectory(), "tmp_beem_profile_cropped_"
					+ String.valueOf(System.currentTimeMillis()) + ".png");
			AppCache.getInstance().setProfileImageCaptureUri(Uri.fromFile(f));

			if (bitmap != null && AppCache.getInstance().getProfileImageCaptureUri() != null) {
				File file = new File(AppCache.getInstance().getProfileImageCaptureUri().getPath());
				try {

					FileOutputStream fOut = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
					fOut.close();
				} catch (Exception e) {
					// A failed write is only printed, and AppCache keeps pointing at the file.
					e.printStackTrace();
				}
			}
		}

		else if (requestCode == REQUEST_OPEN_SEND_MESSAGE_FROM_PROFILE) {
			// Returning from the send-message screen with RESULT_OK closes the profile as well.
			finish();
		} else {
			Log.d(tag, "onActivityResult request code: " + requestCode);
		}

	}

	/**
	 * Crops the image held in AppCache to a square written to the app's private file
	 * selectedPhoto; the result arrives as Crop.REQUEST_CROP.
	 */
	private void doCrop() {
		final Uri source = AppCache.getInstance().getProfileImageCaptureUri();
		m_croppedPhoto = Uri.fromFile(getFileStreamPath("selectedPhoto"));
		Crop.of(source, m_croppedPhoto).asSquare().start(this);
	}

	/**
	 * Asks before removing. On OK the tapped tag, the cancel button's parent, is identified by its
	 * key, every other tag's title is kept in row order, and the tags are rebuilt as editable.
	 * Matching keys rather than titles means that of two tags named Java only the tapped one goes;
	 * nothing changes if the parent or its key is missing.
	 */
	private void setupTagOnRemoveClickAction(final View view) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_remove_skill_title)
				.setMessage(R.string.dialog_remove_skill_body)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						View profileAddedTagLinearLayout = (View) view.getParent();

						if (profileAddedTagLinearLayout != null
								&& profileAddedTagLinearLayout.getTag(R.integer.profile_added_tag_linear_layout) != null) {
							String clickedAddedTagLinearLayoutTag = (String) profileAddedTagLinearLayout
									.getTag(R.integer.profile_added_tag_linear_layout);
							Log.d(tag, "setupTagOnRemoveClickAction - clickedAddedTagLinearLayoutTag: "
									+ clickedAddedTagLinearLayoutTag);

							List<String> skillTitlesList = new ArrayList<String>();
							for (int i = 0; i < addedTagsLinearLayout.getChildCount(); i++) {
								LinearLayout tagsRowLinearLayout = (LinearLayout) addedTagsLinearLayout.getChildAt(i);
								for (int j = 0; j < tagsRowLinearLayout.getChildCount(); j++) {

									LinearLayout childLayout = (LinearLayout) tagsRowLinearLayout.getChildAt(j);

									String currentTag = (String) childLayout
											.getTag(R.integer.profile_added_tag_linear_layout);
									Log.d(tag, "setupTagOnRemoveClickAction - currentTag: " + currentTag);

									TextView addedTagTextView = (TextView) childLayout
											.findViewById(R.id.addedTagTextView);

									// Each key is unique through its count suffix, e.g.
									// Java12345#3 and Java12345#4, so at most one tag is left out.
									if (!currentTag.equals(clickedAddedTagLinearLayoutTag)) {
										skillTitlesList.add(addedTagTextView.getText().toString());
									}
								}
							}

							addedTagsLinearLayout.removeAllViews();
							addedTagsLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							addedTagsLinearLayout.invalidate();
							addedTagsInLineSumWidth = Integer.MIN_VALUE;

							for (String skillTitle : skillTitlesList) {
								Log.d(tag, "setupTagOnRemoveClickAction - skill: " + skillTitle);
								setupAddedTagLayout(skillTitle, false);
							}
						}

						dialog.dismiss();
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Validates, gathers the edits and starts UpdateUserProfileTask. Both names must be non-empty
	 * after trimming, so a name of only spaces fails and its field gets the error background; the
	 * other fields may be empty. The since-date is sent as the text the field shows.
	 */
	private void updateProfileAtServer(boolean finishAfterUpdate) {
		String firstNameString = firstNameEditText.getText().toString().trim();
		String lastNameString = lastNameEditText.getText().toString().trim();
		String jobTitleString = jobTitleEditText.getText().toString().trim();
		String sinceDateString = sinceDateEditText.getText().toString().trim();
		String departmentString = departmentEditText.getText().toString().trim();
		String locationString = locationEditText.getText().toString().trim();
		String phoneNumberString = phoneNumberEditText.getText().toString().trim();

		boolean isValidFirstName = isEditTextValueValid(firstNameString);
		boolean isValidLastName = isEditTextValueValid(lastNameString);

		if (!isValidFirstName) {
			firstNameEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_error_background));
		}

		if (!isValidLastName) {
			lastNameEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_error_background));
		}

		if (isValidFirstName && isValidLastName) {
			UserProfileData updatedUserProfileData;
			boolean isPhotoRemoved = false;
			// Edits are merged into the existing updated_user_profile_data, which keeps the photo
			// flags; a since-date set by the picker is overwritten next with the field's text.
			if (getIntent().getExtras() != null && getIntent().getExtras().get("updated_user_profile_data") != null) {
				updatedUserProfileData = (UserProfileData) getIntent().getExtras().get("updated_user_profile_data");
				isPhotoRemoved = updatedUserProfileData.isPhotoRemoved();
			} else {
				updatedUserProfileData = new UserProfileData();
			}

			updatedUserProfileData.setFirstname(firstNameString);
			updatedUserProfileData.setLastname(lastNameString);
			updatedUserProfileData.setJobTitle(jobTitleString);
			updatedUserProfileData.setJobTitleSinceDate(sinceDateString);
			updatedUserProfileData.setDepartment(departmentString);
			updatedUserProfileData.setLocation(locationString);
			updatedUserProfileData.setContactNumber(phoneNumberString);
			// prepare skills list
			List<String> skillTitlesList = new ArrayList<String>();
			for (int i = 0; i < addedTagsLinearLayout.getChildCount(); i++) {
				LinearLayout tagsRowLinearLayout = (LinearLayout) addedTagsLinearLayout.getChildAt(i);

				for (int j = 0; j < tagsRowLinearLayout.getChildCount(); j++) {

					LinearLayout childLayout = (LinearLayout) tagsRowLinearLayout.getChildAt(j);

					// Here the title is taken from child 1 of each tag view rather than by id, and
					// blank titles are skipped.
					TextView addedTagTextView = (TextView) childLayout.getChildAt(1);
					if (StringUtils.hasText(addedTagTextView.getText())) {
						skillTitlesList.add(addedTagTextView.getText().toString());
					}
				}
			}

			// Titles are joined by commas with none leading, e.g. Java and SQL give Java,SQL, and
			// no tags give an empty string; setupInitialValues splits this same format.
			StringBuilder sb = new StringBuilder();
			String prefix = "";
			for (String skillTitle : skillTitlesList) {
				sb.append(prefix);
				prefix = ",";
				sb.append(skillTitle);
			}

			String newSkillsList = sb.toString();

			updatedUserProfileData.setSkills(newSkillsList);

			getIntent().putExtra("updated_user_profile_data", updatedUserProfileData);

			UpdateUserProfileTaskParam updateUserProfileTaskParam = new UpdateUserProfileTaskParam();
			updateUserProfileTaskParam.setFirstname(firstNameString);
			updateUserProfileTaskParam.setLastname(lastNameString);
			updateUserProfileTaskParam.setDepartment(departmentString);
			updateUserProfileTaskParam.setLocation(locationString);
			updateUserProfileTaskParam.setJobTitle(jobTitleString);
			updateUserProfileTaskParam.setJobTitleSinceDate(sinceDateString);
			updateUserProfileTaskParam.setSkills(newSkillsList);
			updateUserProfileTaskParam.setContactNumber(phoneNumberString);
			// The picture is the URI AppCache holds, sent only for a new photo that was not removed
			// since. A removal is signalled separately as 1.
			updateUserProfileTaskParam.setPicUrl(updatedUserProfileData.isPhotoChanged() && !isPhotoRemoved
					? AppCache.getInstance().getProfileImageCaptureUri() : null);
			updateUserProfileTaskParam.setRemoveProfileImage(isPhotoRemoved ? 1 : 0);

			// The task receives this activity and the finish flag and runs asynchronously, so this
			// method returns before any result.
			UpdateUserProfileTask updateUserProfileTask = new UpdateUserProfileTask(this);
			updateUserProfileTask.setFinishAfterUpdate(finishAfterUpdate);
			updateUserProfileTask.execute(updateUserProfileTaskParam);
		}
	}

	/**
	 * Non-null and non-empty; callers trim first, so whitespace alone counts as empty.
	 */
	private boolean isEditTextValueValid(String stringFromEditText) {
		return (stringFromEditText != null && stringFromEditText.length() > 0);

	}

	/**
	 * Reports whether the visible values differ from user_profile_data or a photo flag is set, and
	 * false when that extra is missing. Texts are trimmed, stored nulls become empty strings, the
	 * since-date is compared in readable form as the field shows it, and skills are joined as
	 * updateProfileAtServer joins them, e.g. stored Java,SQL with SQL removed gives Java, which
	 * differs.
	 */
	private boolean checkChanges() {

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("user_profile_data") != null) {
			UserProfileData userProfileData = (UserProfileData) extras.get("user_profile_data");
			String firstNameString = firstNameEditText.getText().toString().trim();
			String lastNameString = lastNameEditText.getText().toString().trim();
			String jobTitleString = jobTitleEditText.getText().toString().trim();
			String sinceDateString = sinceDateEditText.getText().toString().trim();
			String departmentString = departmentEditText.getText().toString().trim();
			String locationString = locationEditText.getText().toString().trim();
			String phoneNumberString = phoneNumberEditText.getText().toString().trim();

			boolean isPhotoRemoved = false;
			boolean isPhotoChanged = false;
			if (extras != null && extras.get("updated_user_profile_data") != null) {
				UserProfileData updatedUserProfileData = (UserProfileData) extras.get("updated_user_profile_data");
				isPhotoRemoved = updatedUserProfileData.isPhotoRemoved();
				isPhotoChanged = updatedUserProfileData.isPhotoChanged();
			}

			List<String> skillTitlesList = new ArrayList<String>();
			for (int i = 0; i < addedTagsLinearLayout.getChildCount(); i++) {
				LinearLayout tagsRowLinearLayout = (LinearLayout) addedTagsLinearLayout.getChildAt(i);

				for (int j = 0; j < tagsRowLinearLayout.getChildCount(); j++) {

					LinearLayout childLayout = (LinearLayout) tagsRowLinearLayout.getChildAt(j);

					TextView addedTagTextView = (TextView) childLayout.getChildAt(1);
					if (StringUtils.hasText(addedTagTextView.getText())) {
						skillTitlesList.add(addedTagTextView.getText().toString());
					}
				}
			}

			StringBuilder sb = new StringBuilder();
			String prefix = "";
			for (String skillTitle : skillTitlesList) {
				sb.append(prefix);
				prefix = ",";
				sb.append(skillTitle);
			}

			String newSkillsList = sb.toString();

			String oldFirstName = userProfileData.getFirstname();
			String oldLastName = userProfileData.getLastname();
			String oldJobTitle = userProfileData.getJobTitle();
			String oldSinceDate = userProfileData.getJobTitleSinceDateReadable(this);
			String oldDepartment = userProfileData.getDepartment();
			String oldLocation = userProfileData.getLocation();
			String oldPhoneNumber = userProfileData.getContactNumber();
			String oldSkills = userProfileData.getSkills();

			oldFirstName = (oldFirstName == null) ? "" : oldFirstName;
			oldLastName = (oldLastName == null) ? "" : oldLastName;
			oldJobTitle = (oldJobTitle == null) ? "" : oldJobTitle;
			oldSinceDate = (oldSinceDate == null) ? "" : oldSinceDate;
			oldDepartment = (oldDepartment == null) ? "" : oldDepartment;
			oldLocation = (oldLocation == null) ? "" : oldLocation;
			oldPhoneNumber = (oldPhoneNumber == null) ? "" : oldPhoneNumber;
			oldSkills = (oldSkills == null) ? "" : oldSkills;

			return (!firstNameString.equals(oldFirstName) || !lastNameString.equals(oldLastName)
					|| !jobTitleString.equals(oldJobTitle) || !sinceDateString.equals(oldSinceDate)
					|| !departmentString.equals(oldDepartment) || !locationString.equals(oldLocation)
					|| !newSkillsList.equals(oldSkills) || !phoneNumberString.equals(oldPhoneNumber)
					|| isPhotoChanged || isPhotoRemoved);

		} else {
			return false;
		}

	}

	/**
	 * Pairs a field with its clear button so the listeners set up in setupEditTextsAndClearButtons
	 * can reach both.
	 */
	private class EditTextAndClearButtonWrapper {
		private EditText editText;
		private ImageButton imageButton;

		public EditTextAndClearButtonWrapper(EditText editText, ImageButton imageButton) {
			this.editText = editText;
			this.imageButton = imageButton;
		}

		public EditText getEditText() {
			return editText;
		}

		public ImageButton getImageButton() {
			return imageButton;
		}

	}

}
