/*
 * Builds and holds the Retrofit REST adapters and API proxies for the SDK and manages OAuth
 * grants. apiSetup must run after field injection: it creates two request interceptors once,
 * builds an OAuth adapter whose requests carry basic auth from the game id, then a second adapter
 * carrying the Lanravo interceptor, whose header is bearer when a grant is stored and basic
 * otherwise, and publishes the instance through getInstance. Login, verification and refresh send
 * token requests on the OAuth adapter, and OAuthUpdateCallback stores a returned grant and
 * switches the Lanravo header to bearer. A one-permit semaphore plus the isRefreshingToken flag
 * keep refreshes from overlapping.
 */
package com.lanravo.api;

import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.Lanravo;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.RandomHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Common methods shared for all the clients. This class is also responsible for defining behavior
 * for making payload request and returning payload to main thread.
 */
public class ApiCommon {
  /**
   * Client types read by apiSetup: 0 uses the default setup and builds the user and progression
   * APIs, 1 uses the transactions setup and builds the payment API.
   */
  static final         int DEFAULT_CLIENT_TYPE     = 0;
  /**
   * Statuses treated as rejected credentials by refreshToken and OAuthUpdateCallback.failure.
   */
  private static final int SC_UNAUTHORIZED         = 401;
  private static final int SC_BAD_REQUEST          = 400;
  static final         int TRANSACTION_CLIENT_TYPE = 1;
  private static final String TAG    = "API_COMMON";
  /**
   * Authorization header templates; %s receives either the Base64 game id or the grant's access
   * token.
   */
  private static final String BASIC  = "Basic %s";
  private static final String BEARER = "Bearer %s";

  //Cached singleton instance of ApiCommon reference
  private static ApiCommon mApiCommon;
  /**
   * Stays null until apiSetup runs; checkAuth tests it so that calls made before setup do nothing.
   */
  private LanravoUserPreferences mPrefs = null;
  /**
   * Injected fields are filled before apiSetup, which reads mContext, mLocationUtils and
   * mDeviceUtils; only mDeviceUtils gets a fallback there when left null.
   */
  @Inject
  LanravoActionManager          mActionManager;
  @Inject
  Context                      mContext;
  @Inject
  DeviceUtils                  mDeviceUtils;
  @Inject
  LocationUtils                mLocationUtils;
  private AccountAuthController mAuthController   = null;
  private LanravoDBHelper        mData             = null;
  /**
   * Set while a refresh or the SSO fallback login is in flight; both refresh methods return at
   * once while it is true.
   */
  private boolean               isRefreshingToken = false;
  private PaymentApi            mPaymentApi       = null;
  private OAuthApi              mOAuthApi         = null;
  private LanravoInterceptor     mOAuthInterceptor;
  private LanravoApi             mLanravoApi        = null;
  private LanravoInterceptor     mLanravoInterceptor;
  private ProgressionApi        mProgressionApi   = null;
  private RestAdapter           mRestAdapter      = null;
  private LanravoPreferences     prefGlobal        = null;
  private UserApi               mUserApi          = null;
  /**
   * Single permit: the caller that takes it performs the refresh, and a caller that finds it taken
   * waits until it is released.
   */
  private final Semaphore sRefreshTokenLock = new Semaphore(1);

  /**
   * Fallback after a refresh is rejected: logs in again with the credential stored for the current
   * username; isRefreshingToken stays true until that login ends. If none is stored it does nothing.
   */
  private void attemptSSOLogin() {
    final String username = LanravoUserPreferences.instance(null).getUsername();
    final String password = AccountAuthController.getInstance(null).getUserCredential(username);
    if (password != null) {
      //attempt SSO login
      isRefreshingToken = true;
      ContraUtils.log("refreshToken", "d", "refresh token failure, attempting login using SSO credentials");
      // The three-argument login passes deauthOnFailure true, so a 400 or 401 clears the stored
      // grant before the failure reaches this callback.
      login(username, password, new LanravoCallback(null, false, true) {
        @Override
        public void failure(LanravoError error) {
          //failed login attempt, log out
          ContraUtils.log("refreshToken", "d", "failed to login with SSO credentials. Entering logout flow");
          mActionManager.logOut(mContext);
          isRefreshingToken = false;
        }

        @Override
        public void success(Object object) {
          //login success!
          ContraUtils.log("refreshToken", "d", "successfully logged in using SSO credentials");
          isRefreshingToken = false;
        }
      });
    }
  }

  /**
   * With no stored grant the header is Basic plus Base64 of the game id followed by a colon,
   * meaning an empty password; e.g. game id g1 encodes the text g1: . With a grant it is Bearer
   * plus the access token.
   */
  private String createAuthHeader() {
    final OAuthApi.Grant grant = prefGlobal.getGrant();
    if (grant == null) {
      // Base64.NO_WRAP keeps the header value on one line.
      final String encodedHeader = Base64.encodeToString((prefGlobal.getGameId() + ":").getBytes(), Base64.NO_WRAP);
      return String.format(BASIC, encodedHeader);
    } else {
      return String.format(BEARER, grant.accessToken);
    }
  }

  /**
   * Null until the first apiSetup; each later apiSetup call replaces the cached instance.
   */
  public static ApiCommon getInstance() {
    return mApiCommon;
  }

  /**
   * Set auth token in SDK in Interceptor.
   */
  private void setAuthToken() {
    // Recomputed from the stored grant, so calling it after a grant change moves the Lanravo
    // adapter between basic and bearer auth.
    mLanravoInterceptor.setAuthHeader(createAuthHeader());
  }

  /**
   * Set basic auth token in the interceptor.
   */
  private void setBasicAuthToken() {
    // Changes only the OAuth interceptor; the Lanravo interceptor keeps whatever header it had.
    final String encodedHeader = Base64.encodeToString((prefGlobal.getGameId() + ":").getBytes(), Base64.NO_WRAP);
    mOAuthInterceptor.setAuthHeader(String.format(BASIC, encodedHeader));
  }

  public LanravoApi api() {
    return mLanravoApi;
  }

  /**
   * Can be called again: the interceptors are reused, both adapters and the API proxies are
   * rebuilt, and the headers listed below are written again.
   */
  void apiSetup(int clientType) {
    // Both interceptors are only ever created here and together, so a repeat call skips creation
    // and keeps the same objects.
    if (mOAuthInterceptor == null && mLanravoInterceptor == null) {
      // Interceptors store the auth header information; they are created only once.

      mOAuthInterceptor = new LanravoInterceptor();
      mLanravoInterceptor = (LanravoInterceptor) new LanravoInterceptor.Creator().create();
    }

    // One builder serves both adapters; each build() captures the interceptor set at that moment,
    // which is why the order of the setRequestInterceptor calls below matters.
    final RestAdapter.Builder builder = new RestAdapter.Builder().setConverter(new GsonConverter(Lanravo.GSON)).setLog(new RestAdapter.Log() {
      @Override
      public void log(String message) {
        ContraUtils.log(getClass().getSimpleName(), "d", message);
      }
    });

    prefGlobal = LanravoPreferences.instance(mContext);
    mPrefs = LanravoUserPreferences.instance(mContext);
    mData = LanravoDBHelper.getInstance(mContext);

    // Falls back to the application delegate when injection left device utils unset.
    mDeviceUtils = mDeviceUtils == null ? LanravoApplicationDelegate.getDeviceUtils() : mDeviceUtils;

    // Client type decides which LanravoClient setup configures the builder before either adapter
    // is built.
    if (clientType == DEFAULT_CLIENT_TYPE) {
      LanravoClient.setup(builder, prefGlobal, mContext);
    } else {
      LanravoClient.setupTransactions(builder, prefGlobal, mContext);
    }

    // Basic auth built from the game id, plus the game id header
    final String gameId = prefGlobal.getGameId();
    final String encodedHeader = Base64.encodeToString((gameId + ":").getBytes(), Base64.NO_WRAP);
    mOAuthInterceptor.setAuthHeader(String.format(BASIC, encodedHeader));
    mLanravoInterceptor.setAuthHeader(createAuthHeader());
    mOAuthInterceptor.setGameId(gameId);

    // When no last location exists, setLocation is skipped and the OAuth interceptor is not given
    // one here.
    final String location = mLocationUtils.getLastLocation();
    if (location != null) {
      mOAuthInterceptor.setLocation(location);
    }
    //get device ID on background thread
    final ExecutorService service = Executors.newSingleThreadExecutor();
    service.execute(new Runnable() {
      @Override
      public void run() {
        mOAuthInterceptor.setDeviceId(mDeviceUtils.getDeviceId(mContext));
      }
    });

    mOAuthInterceptor.setMACAddress(mDeviceUtils.getMACAddress());
    mOAuthInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());

    // OAuth
    builder.setRequestInterceptor(mOAuthInterceptor);
    // Built while only the OAuth interceptor is set, so token and create-user calls carry basic
    // auth from the game id rather than a user grant.
    mOAuthApi = builder.build().create(OAuthApi.class);

    // Runs before the Lanravo interceptor is set, so the OAuth adapter built above does not receive
    // it.
    LanravoClient.setupReactNetworkingInterceptor(builder, this, prefGlobal);
    // Lanravo
    builder.setRequestInterceptor(mLanravoInterceptor);
    // Second build from the same builder; api(), user(), progression() and payment() all share
    // this adapter and its bearer-or-basic header.
    mRestAdapter = builder.build();
    mLanravoApi = LanravoClient.getApiInstance(mRestAdapter);
    // For the default type the payment API is not set here; for the transactions type the user and
    // progression APIs are not set here.
    if (clientType == DEFAULT_CLIENT_TYPE) {
      // Users
      mUserApi = LanravoClient.getUserApiInstance(mRestAdapter);
      mProgressionApi = LanravoClient.getProgressionApiInstance(mRestAdapter);
    } else {
      // Payment API
      mPaymentApi = LanravoClient.getPaymentApiInstance(mRestAdapter);
    }

    service.execute(new Runnable() {
      @Override
      public void run() {
        mLanravoInterceptor.setDeviceId(mDeviceUtils.getDeviceId(mContext));
      }
    });
    mLanravoInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());
    mLanravoInterceptor.setMACAddress(mDeviceUtils.getMACAddress());
    mLanravoInterceptor.setApiCommon(this);
    mLanravoInterceptor.setPackageId(mContext.getPackageName());
    mAuthController = AccountAuthController.getInstance(mContext);
    // Published last, so getInstance returns an instance whose adapters and interceptors are
    // already built.
    mApiCommon = this;
  }

  /**
   * Does nothing before apiSetup, or when the user is logged out and no refresh token is stored.
   */
  public void checkAuth() {
    // Logged in: reapply the auth header; otherwise refresh if a refresh token is stored
    if (mPrefs != null) {
      if (isLoggedIn()) {
        setAuthToken();
      } else {
        if (hasRefreshToken()) {
          refreshToken();
        }
      }
    }
  }

  /**
   * Creates user & logs in.
   *
   * @param callback callback notified of the login result
   * @param activity the activity
   */
  public void createUserAndLogIn(final LanravoCallback callback, final FragmentActivity activity) {
    // New accounts are created on the OAuth adapter under game-id basic auth, since no user grant
    // exists yet.
    setBasicAuthToken();
    //Basic auth tokens should be set at this point for a client
    final UserApi.UserPatch data = new UserApi.UserPatch();
    // The random temporary password is sent to the server and kept in data for storage and the
    // login below.
    data.password = RandomHelper.generateTempPassword();

    mOAuthApi.createUser(data, new LanravoCallback<User>(activity, callback.shouldShowDefaultErrorDialog(), callback.shouldAllowSignOn()) {
      @Override
      public void failure(LanravoError error) {
        callback.failure(error);
      }

      @Override
      public void success(User user) {
        //initialize tracker before we send any tracking events
        TrackManager.initTracker(activity.getApplicationContext());
        TrackManager.sendIdentityLinkEvent(user.getId(), true);
        //Save out user data
        mPrefs.updateUser(user);
        mPrefs.setGeneratedPassword(data.password);
        mAuthController.setPendingAccount(data.password, activity);
        // The chained login stores the grant and switches the Lanravo interceptor to bearer auth.
        login(user.getUsername(), data.password, callback);
      }
    });
  }

  public void deleteMatch(String matchId) {
    mData.deleteMatch(matchId);
  }

  /**
   * Returns whatever the Lanravo interceptor last received, basic or bearer.
   */
  String getAuthHeader() {
    return mLanravoInterceptor.getAuthHeader();
  }

  /**
   * Check to see if refresh token exists.
   *
   * @return true if a refresh token is stored
   */
  public boolean hasRefreshToken() {
    // A grant without a refresh token counts as no refresh token.
    final OAuthApi.Grant grant = prefGlobal.getGrant();
    return grant != null && grant.refreshToken != null;
  }

  protected void initPref() {
    mPrefs.initLanravoPref();
  }

  public boolean isLoggedIn() {
    return mPrefs.isLoggedIn();
  }

  public boolean isRefreshingToken() {
    return isRefreshingToken;
  }

  /**
   * deauthOnFailure defaults to true, so rejected credentials clear the stored grant.
   */
  public void login(final String username, final String password, final LanravoCallback callback) {
    login(username, password, callback, true);
  }

  public OAuthApi oauth() {
    return mOAuthApi;
  }

  public PaymentApi payment() {
    return mPaymentApi;
  }

  public ProgressionApi progression() {
    return mProgressionApi;
  }

  /**
   * Only the game id header is refreshed; the basic auth headers built from the game id are not
   * rebuilt here or in refreshOAuthHeaders.
   */
  void refreshHeaders() {
    mLanravoInterceptor.setGameId(prefGlobal.getGameId());
  }

  void refreshOAuthHeaders() {
    mOAuthInterceptor.setGameId(prefGlobal.getGameId());
  }

  /**
   * Sends the settings request on the Lanravo adapter and only logs the outcome; the returned
   * settings are not used here.
   */
  public void refreshSettings() {
    api().getSettings(new Callback<SettingCell[]>() {
      @Override
      public void failure(RetrofitError error) {
        ContraUtils.log(TAG, "e", error, "refreshSettings failure");
      }

      @Override
      public void success(SettingCell[] setting, Response response) {
        ContraUtils.log(TAG, "d", "refreshSettings success");
      }
    });
  }

  /**
   * Synchronous refresh that blocks the caller until the token request ends. It runs only with a
   * current user id and username and no refresh in flight. The first caller takes the permit and
   * refreshes on a worker thread it joins; a caller finding the permit taken waits for its release
   * and then returns without refreshing.
   */
  public void refreshToken() {
    if (prefGlobal.getCurrentUserId() != null && mPrefs.getUsername() != null && !isRefreshingToken) {
      if (sRefreshTokenLock.tryAcquire()) {
        isRefreshingToken = true;
        final OAuthApi.Grant grant = prefGlobal.getGrant();
        // Nothing to refresh: permit and flag are both reset before returning so later calls are
        // not locked out.
        if (grant == null) {
          sRefreshTokenLock.release();
          isRefreshingToken = false;
          return;
        }

        final Map<String, String> map = new HashMap<String, String>();
        map.put("grant_type", "refresh_token");
        map.put("refresh_token", grant.refreshToken);
        map.put("scope", "sdk");
        map.put("username", mPrefs.getUsername());

        final ApiCommon common = this;
        final Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Blocking token call; passing the grant to OAuthUpdateCallback with a null response
              // stores it and switches the Lanravo header to bearer, and no caller callback is
              // notified.
              OAuthApi.Grant grant = oauth().token(map);
              new OAuthUpdateCallback(common).success(grant, null);
              isRefreshingToken = false;
            } catch (Exception e) {
              // Only a 400 or 401 response triggers SSO login. Network errors, errors without a
              // response, and other exceptions leave the grant alone.
              isRefreshingToken = false;
              if (e instanceof RetrofitError) {
                RetrofitError error = (RetrofitError)e;
                //ensure response contained something
                if (error.getResponse() != null) {
                  // attemptSSOLogin sets isRefreshingToken back to true while its login runs, so
                  // further refreshes are skipped until it ends.
                  if (error.getResponse().getStatus() == SC_UNAUTHORIZED ||
                      error.getResponse().getStatus() == SC_BAD_REQUEST) {
                    //attempt SSO login
                    attemptSSOLogin();
                  }
                }
              }

            }
          }
        });
        thread.start();
        try {
          // The join keeps the permit held until the worker finishes, and finally releases it even
          // when the wait is interrupted.
          thread.join();
        } catch (InterruptedException e) {
          ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not refresh token");
        } finally {
          sRefreshTokenLock.release();
        }
      } else {
        sRefreshTokenLock.acquireUninterruptibly();
        sRefreshTokenLock.release();
      }
    }
  }

  /**
   * Asynchronous variant with the same preconditions and permit, but the permit is released inside
   * the inner callback when the token request completes. When the preconditions fail, no grant is
   * stored, or the permit is taken, the method returns without calling the caller's callback.
   */
  public void refreshTokenWithCallback(final LanravoCallback callback) {
    if (prefGlobal.getCurrentUserId() != null && mPrefs.getUsername() != null && !isRefreshingToken) {
      if (sRefreshTokenLock.tryAcquire()) {
        isRefreshingToken = true;
        final OAuthApi.Grant grant = prefGlobal.getGrant();
        if (grant == null) {
          sRefreshTokenLock.release();
          isRefreshingToken = false;
          return;
        }

        final Map<String, String> map = new HashMap<String, String>();
        map.put("grant_type", "refresh_token");
        map.put("refresh_token", grant.refreshToken);
        map.put("scope", "sdk");
        map.put("username", mPrefs.getUsername());
        // The two-argument OAuthUpdateCallback leaves logoutCurrentUserOnFailure false, so a
        // rejected refresh keeps the stored grant; the inner callback clears the flag, frees the
        // permit and passes null to the caller.
        oauth().token(map, new OAuthUpdateCallback(this, new LanravoCallback(null, false, false) {
          @Override
          public void failure(LanravoError error) {
            isRefreshingToken = false;
            sRefreshTokenLock.release();
            ContraUtils.log("refreshToken", "d", "refresh with callback failed");
            if (callback != null) {
              callback.failure(null);
            }
          }

          @Override
          public void success(Object object) {
            isRefreshingToken = false;
            sRefreshTokenLock.release();
            ContraUtils.log("refreshToken", "d", "refresh with callback success");
            if (callback != null) {
              callback.success(null);
            }
          }
        }));
      } else {
        sRefreshTokenLock.acquireUninterruptibly();
        sRefreshTokenLock.release();
      }
    }
  }

  public UserApi user() {
    return mUserApi;
  }

  /**
   * Login without changing the credentials in the SDK
   *
   * @param username user's username
   * @param password user's password
   * @param callback callback for when verification completes
   */
  public void verifyCredentials(String username, String password, final LanravoCallback callback) {
    // VerifyOnlyOAuthCallback overrides both results, so a successful check neither stores the
    // grant nor changes headers, and a failure never clears the stored grant.
    final Map<String, String> map = new HashMap<String, String>();
    map.put("grant_type", "password");
    map.put("username", username);
    map.put("password", password);
    map.put("scope", "sdk");

    oauth().token(map, new VerifyOnlyOAuthCallback(this, callback));
  }

  /**
   * Performs the actual login asynchronous request
   *
   * @param username         user's username
   * @param password         user's password
   * @param callback         callback for when login completes
   * @param deauthOnFailure OK to change local creds and log out on failure
   */
  public void login(String username, String password, final LanravoCallback callback, boolean deauthOnFailure) {
    // Same password-grant request as verifyCredentials, but OAuthUpdateCallback stores the
    // returned grant, and deauthOnFailure decides whether a 400 or 401 clears the stored grant.
    final Map<String, String> map = new HashMap<String, String>();
    map.put("grant_type", "password");
    map.put("username", username);
    map.put("password", password);
    map.put("scope", "sdk");

    oauth().token(map, new OAuthUpdateCallback(this, callback, deauthOnFailure));
  }

  /**
   * Both overrides skip the parent's grant handling; the caller receives the raw error or the
   * response, never the grant.
   */
  private class VerifyOnlyOAuthCallback extends OAuthUpdateCallback {
    VerifyOnlyOAuthCallback(ApiCommon client, LanravoCallback callback) {
      super(client, callback);
    }

    @Override
    public void failure(RetrofitError error) {
      if (callback != null) {
        callback.failure(error);
      }
    }

    @Override
    public void success(OAuthApi.Grant grant, Response response) {
      if (callback != null) {
        callback.success(response);
      }
    }
  }

  /**
   * Result handler for token requests. success writes the grant to client's preferences and
   * header, while failure clears the grant through the enclosing instance's prefGlobal.
   */
  private class OAuthUpdateCallback implements Callback<OAuthApi.Grant> {
    protected LanravoCallback callback;
    protected ApiCommon      client;
    /**
     * True only when the three-argument constructor passes it; the other two constructors leave it
     * false.
     */
    private boolean logoutCurrentUserOnFailure;

    OAuthUpdateCallback(ApiCommon client) {
      this.client = client;
    }

    @Override
    public void failure(RetrofitError error) {
      //if can log back in later, do not invalidate current tokens
      if (error.getResponse() != null) {
        // Only a 400 or 401 with logout allowed clears the grant; failures with no response or
        // another status keep it, and the callback is told in every case.
        if (error.getResponse().getStatus() == SC_UNAUTHORIZED ||
            error.getResponse().getStatus() == SC_BAD_REQUEST) {
          if (logoutCurrentUserOnFailure) {
            prefGlobal.clearGrant();
          }
        }
      }

      if (callback != null) {
        callback.failure(error);
      }
    }

    @Override
    public void success(OAuthApi.Grant grant, Response response) {
      // Stores the grant with the current time in milliseconds, then rebuilds the Lanravo header,
      // so bearer auth is in place before the caller hears of success.
      client.prefGlobal.updateGrant(grant, System.currentTimeMillis());
      client.setAuthToken();

      if (callback != null) {
        callback.success(response);
      }
    }

    OAuthUpdateCallback(ApiCommon client, final LanravoCallback callback) {
      this.client = client;
      this.callback = callback;
    }

    OAuthUpdateCallback(ApiCommon client, final LanravoCallback callback, boolean logoutCurrentUserOnFailure) {
      this.client = client;
      this.callback = callback;
      this.logoutCurrentUserOnFailure = logoutCurrentUserOnFailure;
    }
  }

  /**
   * Both hooks are empty, so a subclass overrides only the ones it needs.
   */
  public static class CompletionCallback {
    public void complete() {
    }

    public void error(Exception error) {
    }
  }
}
