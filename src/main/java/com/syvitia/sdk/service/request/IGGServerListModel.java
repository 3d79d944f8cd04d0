/*
 * Holds a server-prefix list and a rule mode that sets the order callers get the prefixes in, and
 * keeps a picked prefix in SharedPreferences under the file name given at construction. In GENERAL
 * mode the list comes back as stored. In PICK_OVER mode a saved prefix is moved to the front and
 * the list is rotated, but only while the saved updatedAt string equals the current one. Once
 * setPickPrefix has stored a non-empty prefix in memory, getPickPrefix returns only that prefix.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IGGServerListModel {

    private static final String SAL_RULE_MODE_KEY = "sal_rule_mode";

    private static final String UPDATED_AT_KEY = "updated_at";

    private static final String PICK_PREFIX_KEY = "pick_prefix";


    private List<String> prefixes;


    /**
     * When non-empty, it overrides the mode and the saved state for this instance.
     */
    private String pickPrefix;

    private String persistentFileName;

    private IGGSALRuleMode salRuleMode;

    private String updatedAt;

    private static final String TAG = "IGGServerListModel";

    public IGGServerListModel(String persistentFileName) {
        this.persistentFileName = persistentFileName;
        prefixes = new ArrayList<>();
        // Starts in GENERAL mode with an empty list that setSal later refills in place.
        salRuleMode = IGGSALRuleMode.GENERAL;
    }

    public List<String> getSal() {
        return prefixes;
    }

    /**
     * A null argument, or the list getSal returns, keeps the current list. Otherwise the list is
     * replaced in place, so a list returned earlier by getSal sees the change.
     */
    public void setSal(List<String> sal) {
        if (sal != null && sal != prefixes) {
            prefixes.clear();
            prefixes.addAll(sal);
        }
    }

    public IGGSALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Rotates the list to start at the saved prefix: with [A, B, C, D] and C saved, the result is
     * [C, D, A, B]. A saved prefix not in the list leaves the stored order. After the first match
     * every later entry, repeats included, stays in the front part.
     */
    public List<String> getPickPrefix(Context context) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(pickPrefix)) {
            result.add(pickPrefix);
        }else {
            switch (salRuleMode) {
                case PICK_OVER:
                    String localUpdatedAt = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT_KEY, "");
                    // A missing key reads as "", so it matches only an empty updatedAt. A null
                    // updatedAt never matches, and the stored order is used.
                    if (localUpdatedAt.equals(updatedAt)) {
                        String localPickPrefix = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX_KEY, "");
                        if (!TextUtils.isEmpty(localPickPrefix)) {
                            List<String> beforePick = new ArrayList<>();
                            boolean reachedPick = false;
                            for (String prefix : prefixes) {
                                if (prefix.equals(localPickPrefix)) {
                                    reachedPick = true;
                                }
                                if (!reachedPick)
                                    beforePick.add(prefix);
                                else
                                    result.add(prefix);
                            }
                            result.addAll(beforePick);
                        }  else  {
                            result.addAll(prefixes);
                        }
                    }  else {
                        result.addAll(prefixes);
                    }
                    break;
                case GENERAL:
                    result.addAll(prefixes);
                    break;
            }
        }
        if (result.size() > 0) {
            for (String  p : result) {
                Log.i(TAG, "getPickPrefix:" + p);
            }
        }
        return result;
    }

    /**
     * In PICK_OVER mode the prefix, the mode name and the current updatedAt are saved together, so
     * getPickPrefix can later check that the save is current. In GENERAL mode a PICK_OVER state
     * left on disk is cleared to empty strings, and nothing is written otherwise.
     */
    public void setPickPrefix(Context context, String prefix) {
        this.pickPrefix = prefix;
        switch (salRuleMode) {
            case PICK_OVER:
                saveState(context, prefix, salRuleMode.name(), updatedAt);
                break;
            case GENERAL:
                String salRuleModeFromDisk = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE_KEY, "");
                if (IGGSALRuleMode.PICK_OVER.name().equals(salRuleModeFromDisk)) {
                    saveState(context, "", "", "");
                }
                break;
        }
    }

    private void saveState(Context context, String pickPrefix, String mode, String updatedAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).edit();
        editor.putString(PICK_PREFIX_KEY, pickPrefix);
        editor.putString(SAL_RULE_MODE_KEY, mode);
        editor.putString(UPDATED_AT_KEY, updatedAt);
        // commit writes before returning, so the caller's thread waits for the disk write.
        editor.commit();
    }

    @Override
    public String toString() {
        return "mode:" + salRuleMode.name() + "\n" +
                "prefixes:" + prefixes + "\n" +
                "persistentFileName:" + persistentFileName + "\n";
    }
}
