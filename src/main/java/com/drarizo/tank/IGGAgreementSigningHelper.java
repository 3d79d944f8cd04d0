/*
 * Bridges the SDK's agreement-signing flow to Unity. Unity first calls RegesterData with a
 * receiving game object and three method names. It then calls RequestStatus, SignAgreement or
 * RequestAssignedAgreements, and each answers asynchronously through UnityPlayer.UnitySendMessage.
 * RequestStatus prepares a signing file and keeps it in m_agreementSigningFile, and SignAgreement
 * later signs that file, so a status response must arrive before signing. Data crosses to Unity as
 * JSON strings built by the two ...ToJson methods, an empty string stands for no data or an error,
 * and the sign result travels as "1" or "0".
 */
package com.drarizo.tank;

import android.util.Log;

import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.agreementsigning.IGGAssignedAgreementsRequestListener;
import com.syvitia.sdk.agreementsigning.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.IGGStatusRequestListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGAgreementSigningHelper {
    String TAG = "IGGAgreementSigningHelper";
    /**
     * SDK entry point, created in the constructor and used by all three requests.
     */
    private IGGAgreementSigning m_agreementSigning = null;
    /**
     * Holds the file prepared by the last RequestStatus response that had a non-null status. It
     * stays null until then, and SignAgreement passes it to the SDK as it is.
     */
    private IGGAgreementSigningFile m_agreementSigningFile = null;
    /**
     * Overwritten by every constructor call, so it refers to the most recently created helper.
     */
    public static IGGAgreementSigningHelper currentInstance;

    /**
     * Name of the Unity game object that receives every callback. The three fields below are
     * method names on that object, and all four are null until RegesterData runs.
     */
    private String m_callbackObject;
    private String m_getAgreementSigningFinish;
    private String m_signFinish;
    private String m_getAssignedAgreementsFinish;

    public IGGAgreementSigningHelper()
    {
        m_agreementSigning = new IGGAgreementSigning();
        currentInstance = this;
    }

    /**
     * Unity receives the ordinal of these constants as "Type", so the declaration order fixes the
     * numbers sent: None 0, AgreementPrivacyPolicy 1, AgreementTermsOfService 2,
     * AgreementTermsOfSubscription 3. Reordering the constants changes those numbers.
     */
    private enum UnityArgreementType{
        None,
        AgreementPrivacyPolicy,
        AgreementTermsOfService,
        AgreementTermsOfSubscription,
    }

    /**
     * Must run before any request method, because every callback reads these names when it sends
     * its message.
     */
    public void RegesterData(String callbackObject, String getAgreementSigningFinish, String signFinish, String getAssignedAgreementsFinish)
    {
        Log.i(TAG, "RegesterData");
        m_callbackObject = callbackObject;
        m_getAgreementSigningFinish = getAgreementSigningFinish;
        m_signFinish = signFinish;
        m_getAssignedAgreementsFinish = getAssignedAgreementsFinish;
    }

    public void RequestStatus()
    {
        Log.i(TAG, "requestStatus");
        m_agreementSigning.requestStatus(new IGGStatusRequestListener()
        {
            @Override
            public void onResponse(IGGException e, IGGAgreementSigningStatus status) {
                Log.i(TAG, "requestStatus onResponse");
                // A non-null status wins over the exception, and e is examined only when status is
                // null. In that case both the error branch and the no-error branch send an empty
                // string.
                if (status != null)
                {
                    Log.i(TAG, "requestStatus need sign.");
                    // SDK agreement types: 1 = terms of service, 2 = privacy policy
                    m_agreementSigningFile = status.prepareFileToBeSigned(Arrays.asList(new Integer[]{
                            1,
                            2
                            }));
                    // The file is stored before the message goes out, so a SignAgreement call made
                    // from the Unity callback finds it. If the SDK returns a null file, Unity gets
                    // "" here as well.
                    UnityPlayer.UnitySendMessage(m_callbackObject, m_getAgreementSigningFinish, AgreementSigningFileToJson(m_agreementSigningFile));
                }else
                {
                    if (e.isOccurred()) {
                        Log.i(TAG, "RequestStatus error isOccurred :" + e.getMessage());
                        UnityPlayer.UnitySendMessage(m_callbackObject, m_getAgreementSigningFinish, "");
                    }else {
                        UnityPlayer.UnitySendMessage(m_callbackObject, m_getAgreementSigningFinish, "");
                    }
                }
            }
        });
    }

    public void SignAgreement()
    {
        Log.i(TAG, "SignAgreement");
        m_agreementSigning.sign(m_agreementSigningFile, new IGGSigningListener() {
            @Override
            public void onSigned(IGGException e) {
                // Only isNone counts as success. Unity receives "1" for success and "0" for every
                // other outcome.
                if (e.isNone())
                {
                    Log.i(TAG, "SignAgreement success");
                    UnityPlayer.UnitySendMessage(m_callbackObject, m_signFinish, String.valueOf(1));
                }else
                {
                    Log.i(TAG, "SignAgreement failed");
                    UnityPlayer.UnitySendMessage(m_callbackObject, m_signFinish, String.valueOf(0));
                }
            }
        });
    }

    /**
     * A null file maps to "". Otherwise the object always has the three localized text fields, and
     * it gets "Protocols" only when the agreement list is non-empty. The key spellings
     * "LocalizedTitile" and "LocalizeName" are part of the string sent to Unity, and
     * "LocalizeName" differs from the "LocalizedName" used by AgreementsToJson.
     */
    private String AgreementSigningFileToJson(IGGAgreementSigningFile signingFile)
    {
        if (signingFile == null) return "";

        JSONObject jsonResponse = new JSONObject();
        try{
            jsonResponse.put("LocalizedTitile",signingFile.getLocalizedTitle());
            jsonResponse.put("LocalizedCaption",signingFile.getLocalizedCaption());
            jsonResponse.put("LocalizedAction",signingFile.getLocalizedAction());
            List<IGGAgreement>  agreements = signingFile.getAgreements();
            if (agreements != null && agreements.size()>0) {
                JSONArray protocols = new JSONArray();
                JSONObject jsonAgreement;

                for (IGGAgreement agreement : agreements) {
                    jsonAgreement = new JSONObject();
                    jsonAgreement.put("LocalizeName", agreement.getLocalizedName());
                    jsonAgreement.put("Url", agreement.getUrl());
                    protocols.put(jsonAgreement);
                }
                jsonResponse.put("Protocols", protocols);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResponse.toString();

    }

    /**
     * Maps the SDK's integer type to the Unity enum. 2 becomes AgreementPrivacyPolicy (ordinal 1),
     * 1 becomes AgreementTermsOfService (ordinal 2), 3 becomes AgreementTermsOfSubscription
     * (ordinal 3), and any other value becomes None (ordinal 0). SDK codes 1 and 2 therefore swap
     * places on the Unity side.
     */
    private UnityArgreementType DRARIZOTypeToUnityType(int DRARIZOType)
    {
        if (DRARIZOType == 2){
            return UnityArgreementType.AgreementPrivacyPolicy;
        }else if (DRARIZOType == 1){
            return  UnityArgreementType.AgreementTermsOfService;
        }else if (DRARIZOType == 3){
            return UnityArgreementType.AgreementTermsOfSubscription;
        }else {
            return UnityArgreementType.None;
        }
    }

    /**
     * A null or empty list yields "{}" rather than the "" that AgreementSigningFileToJson returns.
     * Each entry carries Type, Url and LocalizedName. For example, an agreement of SDK type 1
     * becomes {"Type":2,...}.
     */
    private String AgreementsToJson(List<IGGAgreement>  agreements)
    {
        JSONObject jsonResponse = new JSONObject();
        if (agreements != null && agreements.size() > 0)
        {
            try {
                JSONArray protocols = new JSONArray();
                JSONObject jsonAgreement;

            for (IGGAgreement agreement : agreements) {
                jsonAgreement = new JSONObject();

                    jsonAgreement.put("Type", DRARIZOTypeToUnityType(agreement.getType()).ordinal());
                    jsonAgreement.put("Url", agreement.getUrl());
                    jsonAgreement.put("LocalizedName", agreement.getLocalizedName());
                    protocols.put(jsonAgreement);
                }

                jsonResponse.put("Protocols", protocols);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonResponse.toString();
    }

    public void RequestAssignedAgreements()
    {
        m_agreementSigning.requestAssignedAgreements(new IGGAssignedAgreementsRequestListener() {
            @Override
            public void onResponse(IGGException e, IGGAssignedAgreements assignedAgreements) {
                Log.i(TAG, "requestAssignedAgreements onResponse");
                // An error sends "" even if agreements came back. Without an error, a null or
                // empty list also sends "", so AgreementsToJson is only reached with at least one
                // agreement.
                if (e.isOccurred()) {
                    UnityPlayer.UnitySendMessage(m_callbackObject, m_getAssignedAgreementsFinish, "");
                } else {
                    if (assignedAgreements != null && assignedAgreements.getAgreements() != null && assignedAgreements.getAgreements().size()>0)
                    {
                        UnityPlayer.UnitySendMessage(m_callbackObject, m_getAssignedAgreementsFinish, AgreementsToJson(assignedAgreements.getAgreements()));
                    }else
                    {
                        UnityPlayer.UnitySendMessage(m_callbackObject, m_getAssignedAgreementsFinish, "");
                    }
                }
            }
        });
    }
}
