/*
 * Plain holder that the account management guideline fills with the member's IGG id, login type,
 * bound accounts and real-name verification state. It does no checks or copies, so each getter
 * returns exactly the reference that was set, null until then.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import java.util.List;

/**
 * The member as the account management guideline loaded it.
 */
public class IGGUserProfile {
    private String IGGID;
    private String loginType;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show through
     * getBindingProfiles.
     */
    private List<IGGUserBindingProfile> bindingProfiles;
    private IGGRealNameVerificationState realNameVerificationState;

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void setBindingProfiles(List<IGGUserBindingProfile> bindingProfiles) {
        this.bindingProfiles = bindingProfiles;
    }

    public IGGRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(IGGRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }
}
