/*
 * Defines the storage contract for UAF registrations and key-value settings, leaving the storage
 * itself to subclasses. The concrete methods build on the abstract ones. The filtered
 * getRegistrations calls the per-caller getRegistrations, then narrows and copies the result, and
 * getKeyId builds on that in turn. The named get and store helpers each wrap getValue and
 * addKeyValue with a fixed key, so they all share one key-value store.
 */
package com.dorrotro.android.uaf.asmcore;

import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AuthenticatorDatabase
{
    /**
     * One stored registration; the copy constructor copies the scalar fields but shares the same
     * kvs map, so edits to a copy's map show in the original.
     */
    public static class RegistrationRecord{
        public String callerID;
        public String appID;
        public String keyID;
        public String keyHandle;
        public String userID;
        public long timeStamp;

        public Map<String, String> kvs = new HashMap<String, String>();

        public RegistrationRecord(){

        }

        public RegistrationRecord(RegistrationRecord rhs){
            callerID = rhs.callerID;
            appID = rhs.appID;
            keyID = rhs.keyID;
            keyHandle = rhs.keyHandle;
            userID = rhs.userID;
            timeStamp = rhs.timeStamp;
            kvs = rhs.kvs;
        }
    }

    public abstract void addRegistration(RegistrationRecord reg);

    public abstract void transferStashedData(String callerID, RegistrationRecord reg);

    public abstract List<RegistrationRecord> getRegistrations();

    public abstract List<RegistrationRecord> getRegistrations(String callerID);

    /**
     * Rejects null or empty callerID and appID with IllegalArgumentException. The subclass result
     * is filtered again on both IDs, and each match is copied. A non-empty facetIDList then keeps
     * only records whose keyID is in the list: with keyIDs k1 and k2 and list [k2], only the k2
     * record remains. A null or empty list keeps all matches.
     */
    public List<RegistrationRecord> getRegistrations(String callerID, String appID, List<String> facetIDList)
    {
        if(callerID == null || callerID.isEmpty())
            throw new IllegalArgumentException("The callerID is invalid");

        if(appID == null || appID.isEmpty())
            throw new IllegalArgumentException("The appID is invalid");

        List<RegistrationRecord> regs = getRegistrations(callerID);

        ArrayList<RegistrationRecord> ret = new ArrayList<AuthenticatorDatabase.RegistrationRecord>();

        for(RegistrationRecord v:regs){
            if(callerID.equals(v.callerID) && appID.equals(v.appID))
                ret.add(new RegistrationRecord(v));
        }

        if(facetIDList != null && !facetIDList.isEmpty()) {
            for (Iterator<RegistrationRecord> it = ret.iterator(); it.hasNext(); ) {
                String keyID = it.next().keyID;

                if (!facetIDList.contains(keyID)){
                    it.remove();
                }
            }
        }

        return ret;
    }

    /**
     * Searches this caller's records for the app with no keyID filter and returns the keyID of the
     * first record whose keyHandle equals the given one, or null when none match. Empty IDs throw
     * as in getRegistrations.
     */
    public String getKeyId(String keyHandle, String appID, String callerID)
    {
        List<RegistrationRecord> regs = getRegistrations(callerID, appID, null);

        if(regs.isEmpty())
            return null;
        else{
            for(RegistrationRecord v:regs){
                if(v.keyHandle.equals(keyHandle))
                    return v.keyID;
            }
        }

        return null;
    }

    public abstract void removeRegistration(String callerID, String appID, String keyID);

    public abstract void eraseDatabase();

    public abstract boolean hasRegistrations();

    public abstract void addKeyValue(String key, String value);

    public abstract String getValue(String key);

    /**
     * These helpers differ only in the fixed key they pass to getValue or addKeyValue; changing a
     * key string makes values stored under the old key unreachable.
     */
    public String getAKConfig() {
        return getValue("NNL_AK_CONFIG");
    }

    public void storeAKConfig(String akConfig) {
        addKeyValue("NNL_AK_CONFIG", akConfig);
    }

    public String getAntiHammeringFailedAttempts() {
        return getValue("anti_hammer");
    }

    public void storeAntiHammeringFailedAttempts(String count) {
        addKeyValue("anti_hammer", count);
    }

    public String getAntiHammeringFailedTime() {
        return getValue("anti_hammer_false_attempt_time");
    }

    public void storeAntiHammeringFailedTime(String time) {
        addKeyValue("anti_hammer_false_attempt_time", time);
    }

    public void storeASMToken(String ASMToken){
        addKeyValue("ASMToken", ASMToken);
    }

    public String getASMToken() {
        return getValue("ASMToken");
    }

    public abstract void validateUserRegistrations(IMatcher matcher);

    /**
     * The base implementation ignores the index.
     */
    public void setAuthenticatorIndex(short authenticatorIndex) {

    }
}
