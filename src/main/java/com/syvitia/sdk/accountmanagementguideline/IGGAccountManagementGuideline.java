package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.IGGRealNameVerificationService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account management guideline to manage the bound accounts of the current user
 * and to provide the login, bind and email password reset scenes.
 */

public class IGGAccountManagementGuideline {

    /**
     * TAG string for log
     */
    public static final String TAG = "IGGAccountManagementGuideline";

    private IGGAccountManagementGuideline() {

    }

    /**
     * The shared instance of "IGGAccountManagementGuideline" class
     */
    private static IGGAccountManagementGuideline instance;

    /**
     * This method returns the shared instance for methods and data in
     * "IGGAccountManagementGuideline" class, creating it on first use
     *
     * @return An instance of "IGGAccountManagementGuideline" class
     */
    public static IGGAccountManagementGuideline sharedInstance() {
        // Lazy creation without locking; the same instance is expected only when first use happens
        // on one thread.
        if (instance == null) {
            instance = new IGGAccountManagementGuideline();
        }
        return instance;
    }

    private IGGAccountLoginScene loginScene;
    private IGGAccountBindScene bindScene;
    private IGGEmailPasswordResetScene emailPasswordResetScene;
    private IGGUserProfile userProfile;

    private IGGAccountManagementGuidelineDelegate delegate;
    private IGGAccountManagerGuidelineCompatProxy compatProxy = new IGGAccountManagerGuidelineDefaultCompatProxy();

    /**
     * Sets the delegate object which triggers states for "Account Management
     * Guideline". Make sure to set a delegate object before calling any other
     * methods and properties in "Account Management Guideline", so that
     * delegate can be called properly
     *
     * @param delegate The "IGGAccountManagementGuidelineDelegate" to notify.
     */
    public synchronized void setAccountManagementGuidelineDelegate(
            IGGAccountManagementGuidelineDelegate delegate) {
        this.delegate = delegate;
        // Session expiry from the login module is forwarded to this delegate; setting a new
        // delegate replaces the login delegate as well.
        IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {
            @Override
            public void onSessionExpired(IGGSession s) {
                notifySessionExpired(s);
            }
        });
    }

    public synchronized void notifySessionExpired(IGGSession s) {
        if (this.delegate != null) {
            this.delegate.onSessionExpired(s);
        }
    }

    /**
     * Set the specified compatibility proxy.
     *
     * @param compatProxy	The specified proxy.
     */
    public void setCompatProxy(IGGAccountManagerGuidelineCompatProxy compatProxy) {
        // A null proxy is ignored so that the default proxy is never lost.
        if(compatProxy == null) {
            return;
        }
        this.compatProxy = compatProxy;
    }

    /**
     * Obtain the compatibility proxy.
     *
     * @return The compatibility proxy.
     */
    public IGGAccountManagerGuidelineCompatProxy getProxy() {
        return compatProxy;
    }

    void reset(){
    }

    /**
     * The listener interface for receiving iggUserManagementGuidelineListener
     * events. The class that is interested in processing a
     * userManagementGuideline event implements this interface, and the object
     * created with that class is registered with a component using the
     * component's "loadUser(IGGAccountManagementGuidelineListener listener)"
     * method. When the userManagementGuideline event occurs, that object's
     * "onComplete(IGGException exception, IGGUserProfile profile)" method is
     * invoked.
     */
    public interface IGGAccountManagementGuidelineListener {
        /**
         * The callback which is called when the operation of Account Management
         * Guideline finishes. The response information is in the "userProfile"
         * parameter. You are allowed to make user interaction for successful
         * result in exception parameter object. If error occurs, the "profile"
         * parameter will be null.
         *
         * @param exception	Stores the exception information if error occurs. If no
         *                  error encountered, this exception is not occurred.
         * @param profile   The response information. Null, if error occurs.
         */
        void onComplete(IGGException exception, IGGUserProfile profile);
    }

    /**
     * To avoid get user's profile from backend from time to time only when
     * needed. Developer is free to call "loadUser" anytime to get the results.
     * The implementation of this API will determine whether to request from
     * backend to get latest user's information.
     *
     * @param listener The "IGGAccountManagementGuidelineListener" receiving the result.
     */
    public void loadUser(IGGAccountManagementGuidelineListener listener) {
        IGGUserProfile profile = this.sharedInstance().getUserProfile();
        if (profile == null
                || profile.getBindingProfiles() == null
                ||  TextUtils.isEmpty(profile.getIGGID())
                || !profile.getIGGID().equals(IGGSession.currentSession.getIGGId())) {
            loadUserFromNetwork(listener);
        } else {
            listener.onComplete(IGGException.noneException(), profile);
        }

    }

    /**
     * Developer can determine to get latest user's profile from backend with
     * this API.
     *
     * @param listener The "IGGAccountManagementGuidelineListener" receiving the result.
     */
    public void loadUserFromNetwork(
            final IGGAccountManagementGuidelineListener listener) {

        // The cached profile is replaced before the request is sent, so until the callback fires,
        // getUserProfile returns a profile with an ID and login type but no binding list, and
        // loadUser will keep going to the network.
        userProfile = new IGGUserProfile();
        final String iggId = IGGSession.currentSession.getIGGId();
        userProfile.setIGGID(iggId);
        userProfile.setLoginType(DRARIZOConstant.IGGLoginType.getLoginTypeValue(IGGSession.currentSession.getLoginType()));
        loadBindingProfiles(iggId, listener);
    }

    private void loadBindingProfiles(final String iggId, final IGGAccountManagementGuidelineListener listener) {

        // The supported login types are sent as one comma-separated string, e.g. three types
        // become "a,b,c"; an empty list sends "".
        String supportedLoginTypesString = joinWithComma(compatProxy.getSupportedLoginTypes());
        compatProxy.getIGGSession().requestBindingProfile(supportedLoginTypesString, new
                IGGSession.CheckBoundResultListener() {
                    @Override
                    public void onComplete(IGGException exception, List<String> profileJsons) {
                        // On failure the listener receives a null profile, while the cached
                        // profile keeps its ID and has no bindings.
                        if (exception.isOccurred()) {
                            listener.onComplete(exception, null);
                            return;
                        }
                        List<IGGUserBindingProfile> bindingProfiles = new ArrayList<IGGUserBindingProfile>();
                        // An empty or null answer is a valid result meaning nothing is bound; it
                        // completes with an empty list, and in this case the real-name state is
                        // never requested, even in mainland China.
                        if (profileJsons == null || profileJsons.size() == 0){
                            userProfile.setBindingProfiles(bindingProfiles);
                            listener.onComplete(exception, userProfile);
                            return;
                        }
                        try {
                            for (int i = 0; i < profileJsons.size(); ++ i){
                                String profileStr = profileJsons.get(i);
                                // Each entry is a JSON object that must have "type", "key" and
                                // "label"; one missing key fails the whole load with a null
                                // profile, and entries already parsed are dropped.
                                JSONObject jsonObject = new JSONObject(profileStr);
                                IGGUserBindingProfile bindingProfile = new IGGUserBindingProfile();
                                String type = jsonObject.getString("type");
                                bindingProfile.setType(type);
                                // Every entry the server returns is a bound account, so the flag
                                // is always true here.
                                bindingProfile.setHasBound(true);
                                String key = jsonObject.getString("key");
                                bindingProfile.setKey(key);
                                String label = jsonObject.getString("label");
                                // An empty label leaves the display name at whatever default the
                                // binding profile has.
                                if (!TextUtils.isEmpty(label)){
                                    bindingProfile.setDisplayName(label);
                                }
                                bindingProfiles.add(bindingProfile);
                            }
                            userProfile.setBindingProfiles(bindingProfiles);
                            // In mainland China the listener is completed only after the real-name
                            // verification state is loaded, so that step's failure also fails the
                            // whole load.
                            if (DRARIZO.sharedInstance().isChinaMainland()) {
                                loadRealNameVerificationState(iggId, listener);
                            } else {
                                listener.onComplete(exception, userProfile);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

    }

    private void loadRealNameVerificationState(String iggId, final IGGAccountManagementGuidelineListener listener) {
        IGGRealNameVerificationService realNameVerificationService = new IGGRealNameVerificationService();
        realNameVerificationService.requestState(compatProxy.getIGGSession().getAccesskey(), iggId, DRARIZO.sharedInstance().getGameId(), new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException exception, IGGRealNameVerificationResult result) {
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                IGGRealNameVerificationState state = result.getState();
                // The state is stored on the shared profile, so later loadUser calls return it
                // without another request.
                userProfile.setRealNameVerificationState(state);
                listener.onComplete(exception, userProfile);
            }
        });
    }

    private String joinWithComma(List<String> strings) {
        String str = "";
        for (int i = 0; i < strings.size(); ++ i){
            // Each item is followed by a comma and the last comma is cut off below; with no items
            // the string stays empty and is left unchanged.
            str += strings.get(i) + ",";
        }
        if (!str.equals("")){
            str = str.substring(0,str.length() - 1);
        }
        return str;
    }

    /**
     * Gets the user's profile
     *
     * @return The cached "IGGUserProfile", created empty if there is none.
     */
    public IGGUserProfile getUserProfile() {
        if (userProfile == null) {
            userProfile =  new IGGUserProfile();
        }
        return userProfile;
    }

    /**
     * add a new bound profile to the userPofile, and this method will be called in binding activities
     * @param profile The profile which has been bound.
     */
    public void addUserBindingProfile(IGGUserBindingProfile profile){
        // A binding made before any profile was loaded is not recorded; the next network load will
        // pick it up.
        if (userProfile == null || profile == null) {
            return;
        }

        if (userProfile.getBindingProfiles() == null){
            userProfile.setBindingProfiles(new ArrayList<IGGUserBindingProfile>());
        }
        userProfile.getBindingProfiles().add(profile);
    }

    /**
     * Gets the account login scene.
     *
     * @param context	The application context.
     * @return The newly/recently account login scene.
     */
    public IGGAccountLoginScene getAccountLoginScene(Context context) {
        // The scene is created once with the first context passed in; later contexts are ignored,
        // so an application context avoids holding on to an activity.
        if(this.loginScene == null) {
            this.loginScene = new IGGAccountLoginScene(context);
        }
        return this.loginScene;
    }

    /**
     * Gets the account bind scene.
     *
     * @param context	The application context.
     * @return The newly/recently account bind scene.
     */
    public IGGAccountBindScene getAccountBindScene(Context context) {
        if(this.bindScene == null) {
            this.bindScene = new IGGAccountBindScene(context);
        }
        return this.bindScene;
    }

    /**
     * Gets the email password reset scene.
     *
     * @param context	The application context.
     * @return The newly/recently email password reset scene.
     */
    public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
        if(this.emailPasswordResetScene == null) {
            this.emailPasswordResetScene = new IGGEmailPasswordResetScene(context);
        }
        return this.emailPasswordResetScene;
    }
}
