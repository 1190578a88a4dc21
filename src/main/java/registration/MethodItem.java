/*
 * One row of the method list: the method, its instructions, registered identifiers, their extra
 * data and a credential name.
 */
package registration;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;

import java.util.ArrayList;

public class MethodItem {
    public AdaptiveMethod method;
    public String instructions;

    public String credentialName;
    public ArrayList<String> identifiers;
    public JsonObject identifierData;
}
