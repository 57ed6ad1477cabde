/*
 * Logs the user in on a background thread and turns the server reply into stored settings and a
 * cached LoginData. doInBackground sends the stored email, device id and registration id to the
 * main server API. On an Ok result it writes the ids, sentiment colors and logo URL into
 * AppSettings, picks the feedback category and the current company, and may merge in user details
 * from the chatter and yammer APIs for that company. The merged LoginData goes into AppCache
 * before onPostExecute hands the result to the activity's onTaskOk or onTaskError. Only the
 * two-argument constructor starts the task.
 */
package com.daldanix.beem.asynch.tasks;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.commons.Constants;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.LoginTaskParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Company;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.chatter.connection.ChatterServerApi;
import com.daldanix.chatter.model.darkside.UserDetails;
import com.daldanix.yammer.connection.YammerServerApi;

import java.util.ArrayList;
import java.util.Map;

public class LoginTask extends AsyncTask<LoginTaskParam, Void, RequestResult<LoginData>> {

    private static final String tag = LoginTask.class.getCanonicalName();

    /**
     * The activity supplies the yammer server API and the clear call used during login, and
     * receives the onTaskOk or onTaskError callback.
     */
    private AbstractActivity context;
    /**
     * Set from the task parameter at the start of doInBackground.
     */
    private int screenWidth;

    /**
     * Does not start the task; the caller must call execute or executeOnExecutor itself.
     */
    public LoginTask(AbstractActivity context) {
        this.context = context;
    }

    /**
     * Starts the task at once from the constructor. From Honeycomb on, plain execute() runs tasks
     * one at a time, so the thread pool executor lets this login run alongside other tasks. Older
     * versions use plain execute. The NewApi suppression covers executeOnExecutor, which is only
     * reached on the newer versions.
     */
    @SuppressLint("NewApi")
	public LoginTask(AbstractActivity context, LoginTaskParam loginTaskParam) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginTaskParam);
        } else {
            execute(loginTaskParam);
        }        
    }

    /**
     * Builds the task parameter from the activity's three server APIs and starts the task through
     * the two-argument constructor. The task object is not returned, so callers cannot cancel it.
     */
    public static void Execute(AbstractActivity context) {
        LoginTaskParam loginTaskParam = new LoginTaskParam(100,
                                                           context.getBeemServerApi(),
                                                           context.getChatterServerApi(),
                                                           context.getYammerServerApi());

        new LoginTask(context, loginTaskParam);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

	/**
	 * Runs on a worker thread and reads only params[0]. The returned value is always the main
	 * server's login result. onPostExecute passes that result's own LoginData object on, while the
	 * value reassigned by the chatter and yammer merges is the one stored in AppCache.
	 */
	@Override
	protected RequestResult<LoginData> doInBackground(LoginTaskParam... params) {
	    LoginTaskParam loginTaskParam = params[0];

	    this.screenWidth = loginTaskParam.getScreenWidth();

	    // The login identity comes from AppSettings, not from the task parameter, so these values
	    // must be stored before the task runs.
	    String userEmail = AppSettings.getUserEmail();
	    String deviceId = AppSettings.getDeviceId();
	    String regId = AppSettings.getRegId();

	    LoginRequestParam loginRequestParam = new LoginRequestParam(userEmail, deviceId, regId);
	    RequestResult<LoginData> loginRequestResult = loginTaskParam.getBeemServerApi().login(loginRequestParam);
        // All settings writes below happen only on an Ok result. Any other code leaves the stored
        // ids, colors and cache untouched and only reports a failed login event.
        if (RequestResultCodeEnum.Ok.equals(loginRequestResult.getResultCode())) {
            LoginData loginData = loginRequestResult.getResult();

            // The analytics login event is sent only in the live build and only when the reply
            // carries a company id.
            if (BeemApplication.Live && loginData.getCompany_id() != null) {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod(context.getClass().getSimpleName())
                        .putSuccess(true)
                        .putCustomAttribute("company_id", loginData.getCompany_id()));
            }

            // A null field keeps the previously stored value instead of clearing it.
            if (loginData.getCompany_id() != null) {
                AppSettings.setCompanyId(loginData.getCompany_id());
            }
            if (loginData.getUser_id() != null) {
                AppSettings.setUserId(loginData.getUser_id());
            }
            if (loginData.getSession_id() != null) {
                AppSettings.setSessionId(loginData.getSession_id());
            }

            // With customisation present, each color falls back to its default only when its own
            // field is null. Without customisation, all colors and the logo URL are reset to
            // defaults in the else branch.
            if (loginData.getApp_customisation() != null) {
                if (loginData.getApp_customisation().getColour_pos() != null) {
                    // Color.parseColor reads "#RRGGBB" as opaque and "#AARRGGBB" with an alpha
                    // byte. For "#12AB34", the replace gives "#FF12AB34" for the full color and
                    // "#AA12AB34" for the translucent one, where alpha 0xAA is 170 of 255.
                    AppSettings.setSentimentPositiveColorWithoutTransaprencyBits(Color.parseColor(loginData.getApp_customisation().getColour_pos()));
                    AppSettings.setSentimentPositiveColorHexString(loginData.getApp_customisation().getColour_pos());
                    AppSettings.setSentimentPositiveColor(Color.parseColor(loginData.getApp_customisation().getColour_pos().replace("#", "#FF")));
                    AppSettings.setSentimentPositiveColorWithAlpha(Color.parseColor(loginData.getApp_customisation().getColour_pos().replace("#", "#AA")));
                } else {
                    // Default value
                    AppSettings.setSentimentPositiveColor(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR);
                    AppSettings.setSentimentPositiveColorWithAlpha(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITH_ALPHA);
                }
                // Only the opaque neutral color and its hex string are stored; there is no alpha
                // variant.
                if (loginData.getApp_customisation().getColour_mid() != null) {
                    AppSettings.setSentimentNeutralColorHexString(loginData.getApp_customisation().getColour_mid());
                    AppSettings.setSentimentNeutralColor(Color.parseColor(loginData.getApp_customisation().getColour_mid().replace("#", "#FF")));
                } else {
                    AppSettings.setSentimentNeutralColor(Constants.DEFAUL_SENTIMENT_NEUTRAL_COLOR);
                }
                // Unlike the positive color, no hex string and no alpha-less variant are stored
                // for the negative color.
                if (loginData.getApp_customisation().getColour_neg() != null) {
                    AppSettings.setSentimentNegativeColor(Color.parseColor(loginData.getApp_customisation().getColour_neg().replace("#", "#FF")));
                    AppSettings.setSentimentNegativeColorWithAlpha(Color.parseColor(loginData.getApp_customisation().getColour_neg().replace("#", "#AA")));
                } else {
                    // Default value
                    AppSettings.setSentimentNegativeColor(Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR);
                    AppSettings.setSentimentNegativeColorWithAlpha(Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR_WITH_ALPHA);
                }

                // A logo map with no "original" entry leaves the previously stored URL in place.
                // Only a missing map clears it to "".
                if (loginData.getApp_customisation().getLogo() != null) {
                    Map<String, String> logoUrls = loginData.getApp_customisation().getLogo();
                    String logoImageUrl = loginData.getApp_customisation().getLogo().get("original") != null ? logoUrls.get("original") : null;
                    if (logoImageUrl != null) {
                        AppSettings.setLogoImageUrl(logoImageUrl);
                    }
                } else {
                	AppSettings.setLogoImageUrl("");
                }
            } else {
                // Default Beem values
                AppSettings.setSentimentPositiveColor(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR);
                AppSettings.setSentimentPositiveColorHexString(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_HEX_STRING);
                AppSettings.setSentimentPositiveColorWithoutTransaprencyBits(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS);
                AppSettings.setSentimentPositiveColorWithAlpha(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITH_ALPHA);
                AppSettings.setSentimentNeutralColor(Constants.DEFAUL_SENTIMENT_NEUTRAL_COLOR);
                AppSettings.setSentimentNegativeColor(Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR);
                AppSettings.setSentimentNegativeColorWithAlpha(Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR_WITH_ALPHA);

                AppSettings.setLogoImageUrl("");
            }


            // Find feedback category
            for (Category category : loginData.getCategories_array()) {
            	// The first feedback category is kept, and the categories after it are still
            	// checked for the fixed web URL below.
            	if (category.isFeedback() && loginData.getFeedbackCategory() == null) {
		            // The choice is written into the LoginData itself, so it travels with that
		            // object into AppCache.
		            loginData.setFeedbackCategory(category);
	            }

	            // This category gets a fixed web URL
	            if (category.getCategory_id().equals("1579")) {
		            // The id is compared as a string, so it must match the text exactly.
		            category.setWebUrl("https://portal.example/en/customer-in-focus");
	            }
            }

            // Update company
            Company company = null;
            // The current company is the first entry whose id equals the login's company id, and
            // it is also stored in AppSettings. With a null array or no match, company stays null.
            // That skips the language copy and both extra logins below, and it is logged as an
            // error.
            Company[] companies = loginData.getCompanies();
            if (companies != null) {
	            for (Company companyElement : companies) {
		            if (companyElement.getCompany_id().equals(loginData.getCompany_id())) {
                        AppSettings.setCompany(companyElement);
			            company = companyElement;
			            break;
		            }
	            }
            }

            // Set languages
            ArrayList languages = loginData.translation_languages;
            // The reply's language list is attached to the company object only when both exist.
            if (company != null && languages != null) {
            	company.setLanguages(languages);
            }

	        if (company == null) {
		        Log.e(tag, "Current company not found. Company id: " + loginData.getCompany_id());
	        } else {
		        // The chatter API comes from the task parameter, while the yammer API below is
		        // read from the activity.
		        ChatterServerApi chatterServerApi = loginTaskParam.getChatterServerApi();
		        if (chatterServerApi != null) {
			        RequestResult<LoginData> chatterLoginRequestResult = chatterServerApi.login(loginRequestParam);
			        // Chatter data is merged only when the company has a chatter network id and
			        // the chatter login reports that same id as its company id; otherwise the main
			        // login data stays as it is.
			        if (chatterLoginRequestResult != null && company.getChatter_network_id() != null) {
				        LoginData chatterLoginData = chatterLoginRequestResult.getResult();
				        if (chatterLoginData != null && company.getChatter_network_id().equals(chatterLoginData.getCompany_id())) {
					        loginData = UserDetails.merge(loginData, chatterLoginData);
				        }
			        }
		        }

		        // login is called with the company's yammer network id even if it is null. The
		        // merge further down needs that id to be non-null, but it does not compare it with
		        // the yammer reply.
		        YammerServerApi yammerServerApi = context.getYammerServerApi();
		        if (yammerServerApi != null) {
			        yammerServerApi.login(company.getYammer_network_id());

			        // Recreate YammerServerApi after the first Yammer login call
			        context.clearYammerServerApi();

			        // fetchLoginData runs on the instance fetched after clearing, not on yammerServerApi.
			        RequestResult<LoginData> yammerLoginRequestResult = context.getYammerServerApi().fetchLoginData();
			        if (yammerLoginRequestResult != null && company.getYammer_network_id() != null) {
				        LoginData yammerLoginData = yammerLoginRequestResult.getResult();
				        if (yammerLoginData != null) {
					        loginData = UserDetails.merge(loginData, yammerLoginData);
				        }
			        }
		        }
	        }

            // Stores the possibly merged data, so readers of AppCache see chatter or yammer
            // details.
            AppCache.getInstance().setLoginData(loginData);

            if (BeemApplication.Live) {
                String firstname = loginData.getFirstname();
                String lastname = loginData.getLastname();
                // Builds the reported name from whichever parts exist: "A" and "B" give "A B", a
                // single part gives that part alone, and no parts give "?".
                String fullName = (firstname != null) ? ((lastname != null) ? (firstname + " " + lastname) : firstname) : ((lastname != null) ? lastname : "?");
                Crashlytics.setString("user_name", fullName);
                // String.valueOf turns a null user id into the text "null" instead of throwing.
                Crashlytics.setString("user_id", String.valueOf(loginData.getUser_id()));

                if (company != null) {
                    Crashlytics.setString("company_name", company.getCompany_name());
                    Crashlytics.setString("company_id", company.getCompany_id());
                }
            }
        } else {
            // A failed login is reported only in the live build, with the activity class as the
            // method.
            if (BeemApplication.Live) {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod(context.getClass().getSimpleName())
                        .putSuccess(false));
            }
        }

		return loginRequestResult;
	}

	/**
	 * Runs on the main thread. An Ok code goes to onTaskOk with the main login data. Any other
	 * code goes to onTaskError with both the data, which may be null, and the code.
	 */
	@Override
	protected void onPostExecute(RequestResult<LoginData> loginRequestResult) {
		super.onPostExecute(loginRequestResult);

		if (RequestResultCodeEnum.Ok.equals(loginRequestResult.getResultCode())) {
            context.onTaskOk(loginRequestResult.getResult());
		} else {
			context.onTaskError(loginRequestResult.getResult(), loginRequestResult.getResultCode());
        }
	}

}
