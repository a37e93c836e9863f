package com.lanravo.api;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * API Client bridging communication between lanravo server and game, via responses and requests.
 * The API is a thin layer over the Lanravo payload implementations. It authenticates the SDK with the
 * server, and returns raw, unprocessed network responses or errors where applicable.
 */
@SuppressWarnings("unused")
public interface ApiClient extends
    LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ApiClient> {

  /**
   * Exposes the main Lanravo REST interface built on the shared adapter that carries the bearer or
   * basic auth header.
   */
  LanravoApi api();

  /**
   * Attempts to create and log in a new user given activity to provide context and a callback
   * to provide information after querying the server.
   *
   * @param completion Lanravo callback object used for notifying results of logging in
   * @param activity   The activity
   */
  void createUserAndLogIn(LanravoCallback completion, FragmentActivity activity);

  /**
   * One time initialization step to complete anything required when first inflating ApiClient
   */
  void init();

  /**
   * Retrieves and returns user information for a given username and password combination
   *
   * @param username The username
   * @param password The password
   * @param callback The callback for information after querying the server.
   */
  void login(String username, String password, LanravoCallback callback);

  /**
   * Retrieves and returns user information for a given username and password combination
   *
   * @param username          The username
   * @param password          The password
   * @param callback          The callback for information after querying the server.
   * @param logOutOnDeauthing whether stored credentials may be cleared when authentication fails
   */
  void login(String username, String password, LanravoCallback callback, boolean logOutOnDeauthing);

  /**
   * OAuth endpoints use their own interceptor, which always sends basic auth built from the game
   * id.
   */
  OAuthApi oauth();

  ProgressionApi progression();

  /**
   * This method is used to force the updating of the bearer
   * token stored in shared preferences and used by the client.
   */
  void refreshAuth();

  /**
   * Refreshes the base url for the ApiClient server requests
   * using user settings base url.
   */
  void refreshServerUrl();

  ApiTransactions transactions();

  UserApi user();

  /**
   * Checks a username and password against the token endpoint without storing the returned grant
   * or changing the auth header.
   */
  void verifyCredentials(String userName, String password, LanravoCallback callback);

  @dagger.Module
  class ClientModule {
  }

  /**
   * Scope of the API client subcomponent.
   */
  @Documented
  @Scope
  @Retention(RetentionPolicy.RUNTIME)
  @interface ApiClientScope {

  }

  /**
   * Objects bound in this scope live as long as the subcomponent built through the Builder.
   */
  @ApiClientScope
  @Subcomponent(modules = ClientModule.class)
  interface Component {

    void inject(ApiClientImpl target);

    /**
     * Both the module and the ApiClient instance must be bound before build() is called.
     */
    interface Builder {
      @BindsInstance
      Builder clientModule(ClientModule clientModule);

      @BindsInstance
      Builder apiClient(ApiClient apiClient);

      Component build();
    }
  }
}
