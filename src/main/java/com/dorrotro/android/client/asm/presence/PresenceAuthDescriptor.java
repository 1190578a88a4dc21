/*
 * Describes the presence authenticator to the ASM SDK. The constructor registers six AAID entries
 * in the inherited mAAIDInfoList, and the overrides direct the SDK to PresenceMatcher for user
 * interaction and GenericAKSelector for key selection. Icon, title and description are returned as
 * resource ids. User verification is presence only, and the transaction UI is reported as Custom,
 * which fits PresenceMatcher opening its own confirmation activity.
 */
package com.dorrotro.android.client.asm.presence;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import res.IconIds;
import res.OrderBookEntry;

/**
 * Implementation of {@link IAuthenticatorDescriptor} class for the presence authenticator.
 */
public class PresenceAuthDescriptor extends IAuthenticatorDescriptor {


        /**
         * Default Constructor. Registers the supported AAIDs.
         */
        public PresenceAuthDescriptor(Context context) {
                // Each block creates an AAIDInfo, sets its AAID and label, and stores it under
                // that same label as the key. A further variant needs another block like this one
                // with a label that no other entry uses.
                AAIDInfo aaid_info1 = new AAIDInfo();
                aaid_info1.aaid = "4e4e#400d";
                aaid_info1.label = "NNL_KS_UAF";
                mAAIDInfoList.put("NNL_KS_UAF", aaid_info1);

                AAIDInfo aaid_info3 = new AAIDInfo();
                aaid_info3.aaid = "4e4e#4017";
                aaid_info3.label = "NNL_KS_SFT_UAF";
                mAAIDInfoList.put("NNL_KS_SFT_UAF", aaid_info3);

                AAIDInfo aaid_info5 = new AAIDInfo();
                aaid_info5.aaid = "4e4e#401b";
                aaid_info5.label = "NNL_KS_RSA_UAF";
                mAAIDInfoList.put("NNL_KS_RSA_UAF", aaid_info5);

                AAIDInfo aaid_info7 = new AAIDInfo();
                aaid_info7.aaid = "4e4e#40a4";
                aaid_info7.label = "NNL_KS_SFT_RSA_UAF";
                mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", aaid_info7);

                AAIDInfo aaid_info9 = new AAIDInfo();
                aaid_info9.aaid = "4e4e#4030";
                aaid_info9.label = "NNL_KS_SE_UAF";
                mAAIDInfoList.put("NNL_KS_SE_UAF", aaid_info9);

                AAIDInfo aaid_info10 = new AAIDInfo();
                aaid_info10.aaid = "4e4e#4032";
                aaid_info10.label = "NNL_KS_SE_RSA_UAF";
                mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaid_info10);
        }

        /**
         * The SDK gets a class object rather than an instance. PresenceMatcher's constructor takes
         * a Context and a ProtocolType.
         */
        @Override
        public Class<? extends IMatcher> getMatcherClass() {
                return PresenceMatcher.class;
        }

        @Override
        public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
                return GenericAKSelector.class;
        }

        @Override
        public int getIcon() {
                return IconIds.nnl_asm_presence_icon;
        }

        @Override
        public int getTitle() {
                return OrderBookEntry.nnl_asm_presence_title;
        }

        @Override
        public int getDescription() {
                return OrderBookEntry.nnl_asm_presence_description;
        }

        @Override
        public EnumSet<UserVerification> getUserVerification() {
                // Presence is the only flag declared. EnumSet.of builds a new set on each call, so
                // a caller that changes the returned set does not affect later calls.
                return EnumSet.of(UserVerification.USER_VERIFY_PRESENCE);
        }

        @Override
    public TransactionUI getTransactionUIType() {
                // Custom matches PresenceMatcher, which shows its own yes/no confirmation screen
                // instead of a shared transaction view.
                return TransactionUI.Custom;
        }

}
