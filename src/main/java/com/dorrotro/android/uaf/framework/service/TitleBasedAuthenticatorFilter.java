/*
 * Removes authenticator groups that duplicate a group already kept, keeping the first of each and
 * the original order. A new group duplicates a kept group when both have the same size and every
 * authenticator in the kept group has a counterpart in the new group with an equal title and the
 * same AAID part before '#'. The first group is always kept.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class TitleBasedAuthenticatorFilter implements IAuthenticatorFilter {
    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams inParams) {
        ArrayList<List<AuthenticatorInfo>> result_auth = new ArrayList<>();

        for (List<AuthenticatorInfo> authListFromCategory: inParams.authenticators)
        {
            // check to see if we already have an authenticator with the same title and category code
            // if we do then skip it
            boolean alreadyHaveTitle = false;

            // Compares the new group with each kept group. alreadyHaveTitle ends true only if
            // every member of one kept group found a match.
            for(List<AuthenticatorInfo> authListInResult: result_auth)
            {
                // if two auth lists have different lengths then they can't be the same
                if(authListInResult.size() != authListFromCategory.size())
                    continue;

                // With two empty groups this loop does not run and the flag stays false, so empty
                // groups are never treated as duplicates.
                for(AuthenticatorInfo auth1: authListInResult)
                {
                    alreadyHaveTitle = false;

                    for (AuthenticatorInfo auth2 : authListFromCategory)
                    {
                        if (auth1.title.equals(auth2.title))
                        {
                            // Only the text before the first '#' counts. "ABCD#0001" and
                            // "ABCD#0002" both give "ABCD", so two authenticators with equal
                            // titles and these AAIDs match.
                            String[] auth1Arr = auth1.aaid.split("#");
                            String[] auth2Arr = auth2.aaid.split("#");

                            if (auth1Arr[0].equals(auth2Arr[0]))
                            {
                                // match found
                                alreadyHaveTitle = true;
                                break;
                            }
                        }
                    }

                    if(alreadyHaveTitle == false)
                    {
                        // didn't find a match for auth1 in authListFromCategory
                        break;
                    }
                }

                if(alreadyHaveTitle == true)
                {
                    break;
                }

            }

            if(alreadyHaveTitle == false)
                result_auth.add(authListFromCategory);
        }


        return new AuthenticatorFilterOutParams().setAuthenticators(result_auth);
    }
}
