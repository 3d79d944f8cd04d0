/*
 * Status, signing and assigned-agreement requests share one private call. That call adds the
 * session's access token, sends through the UMS rule with the legacy CGI request, and parses the
 * JSON envelope {"error":{"code"},"data"}. Each public method passes an Answer that turns the data
 * object into its result and forwards it to the caller's listener. Each request has its own error
 * prefix (1301 status, 1302 signing, 1303 assigned), so failures can be told apart. A current
 * session must exist before any request.
 */
package com.syvitia.sdk.agreementsigning;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agreement signing for the current session's member in the current game: which agreements the
 * game assigns, which of them are still to sign, and signing them. Requests go to the account
 * (UMS) servers.
 */
public class IGGAgreementSigning {
    private static final String TAG = "IGGAgreementSigning";

    public void requestStatus(final IGGStatusRequestListener listener) {
        // Sends no parameters but the access token added in call.
        call("/client/agreement/status", IGGServiceRequest.RequestMethod.GET, new HashMap<String, String>(), "1301", new Answer<IGGAgreementSigningStatus>() {
            @Override
            IGGAgreementSigningStatus read(JSONObject data) throws JSONException {
                return IGGAgreementSigningStatus.createFromJSON(data);
            }

            @Override
            void deliver(IGGException exception, IGGAgreementSigningStatus status) {
                listener.onResponse(exception, status);
            }
        });
    }

    /**
     * Signs every agreement of the file.
     */
    public void sign(IGGAgreementSigningFile file, final IGGSigningListener listener) {
        // Ids are joined by commas: agreements with ids 7 and 9 send agreements=7,9, and an empty
        // file sends an empty string.
        List<String> ids = new ArrayList<String>();
        for (IGGAgreement agreement : file.getAgreements()) {
            ids.add(agreement.getId());
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("agreements", TextUtils.join(",", ids));
        call("/client/agreement/signing", IGGServiceRequest.RequestMethod.POST, parameters, "1302", new Answer<Object>() {
            @Override
            Object read(JSONObject data) {
                return data;
            }

            @Override
            void deliver(IGGException exception, Object data) {
                listener.onSigned(exception);
            }
        });
    }

    public void requestAssignedAgreements(final IGGAssignedAgreementsRequestListener listener) {
        // Same shape as requestStatus, with prefix 1303 and its own parser.
        call("/client/agreement/assigned", IGGServiceRequest.RequestMethod.GET, new HashMap<String, String>(), "1303", new Answer<IGGAssignedAgreements>() {
            @Override
            IGGAssignedAgreements read(JSONObject data) throws JSONException {
                return IGGAssignedAgreements.createFromJSON(data);
            }

            @Override
            void deliver(IGGException exception, IGGAssignedAgreements agreements) {
                listener.onResponse(exception, agreements);
            }
        });
    }

    /**
     * Reads the "data" object of a successful answer and hands the result, or null with the error,
     * to the caller's listener.
     */
    private abstract static class Answer<T> {
        /**
         * Runs only for server code 0; a JSONException it throws becomes the prefix+05 error.
         */
        abstract T read(JSONObject data) throws JSONException;

        abstract void deliver(IGGException exception, T result);
    }

    /**
     * Sends the request with the current session's access token. A failed call gives code
     * codePrefix + "01", a non-zero server code codePrefix + "04" and an unreadable answer
     * codePrefix + "05", each over the underlying error.
     */
    private <T> void call(final String path, IGGServiceRequest.RequestMethod method, HashMap<String, String> parameters, final String codePrefix, final Answer<T> answer) {
        // Writes the token into the caller's map before building; with no current session this
        // line throws NullPointerException.
        parameters.put("access_token", IGGSession.currentSession.getAccesskey());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // The URL comes from IGGServiceURLBuilderManager's UMS rule for this path; no extra
        // headers are set.
        builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .heads(null)
                .parameters(parameters)
                .method(method)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        // Logs the full raw response, tagged with the path.
                        Log.i(TAG, "(" + path + ")rawResponse:" + rawResponse);
                        // A failed call gives prefix+01 with second argument 10, wrapping the
                        // request's own exception.
                        if (exception.isOccurred()) {
                            answer.deliver(IGGException.exception(codePrefix + "01", "10").underlyingException(exception), null);
                            return;
                        }
                        IGGException error;
                        try {
                            JSONObject json = new JSONObject(rawResponse);
                            // A missing error object or code throws here and falls to the
                            // prefix+05 branch.
                            int errorCode = json.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                // A missing data object also throws here into the prefix+05
                                // branch.
                                T result = answer.read(json.getJSONObject("data"));
                                answer.deliver(IGGException.noneException(), result);
                                return;
                            }
                            // Example: server code 3 on signing gives 130204 with second argument
                            // 20, over an exception coded "3".
                            error = IGGException.exception(codePrefix + "04", "20").underlyingException(IGGException.exception("" + errorCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Example: an unreadable status answer gives 130105 over a fixed 5001.
                            error = IGGException.exception(codePrefix + "05", "10").underlyingException(IGGException.exception("5001"));
                        }
                        answer.deliver(error, null);
                    }
                });

        // A new IGGServiceCall for each request, built from the application, game id and secret
        // key read from DRARIZO at call time.
        IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }
}
