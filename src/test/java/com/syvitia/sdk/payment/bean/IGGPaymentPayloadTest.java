/*
 * Checks the JSON payloads built for payments, with a game delegate that gives character c7,
 * server 3 and one custom value.
 */
package com.syvitia.sdk.payment.bean;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentPayloadTest {
    @Test
    public void payloadsCarryTheGameDelegatesCharacterServerAndCustomValues() {
        // The payloads read the character, server and custom info from the shared game delegate,
        // so the test installs one first.
        DRARIZO.sharedInstance().setGameDelegate(new IGGGameDelegate() {
            public IGGCharacter getCharacter() {
                return new IGGCharacter("c7");
            }

            public IGGServerInfo getServerInfo() {
                return new IGGServerInfo(3);
            }

            public Map<String, String> getCustomInfo() {
                return Collections.singletonMap("campaign", "spring");
            }
        });
        try {
            // In-app payload: u_id, server_id as a number, cha_id, pm_type 5 for the FRAUD_REPAY
            // order type, rmid, then each custom key.
            assertEquals("{\"u_id\":\"10001\",\"server_id\":3,\"cha_id\":\"c7\",\"pm_type\":\"5\",\"rmid\":\"rm9\",\"campaign\":\"spring\"}",
                    IGGPaymentPayload.generateInAppItemPayload("10001", DRARIZOConstant.OrderType.FRAUD_REPAY, "rm9"));
            // Subscription payload: the in-app payload with pm_type 1 and no rmid, escaped as a
            // JSON string under payload, next to u_id and game_id.
            assertEquals("{\"u_id\":\"10001\",\"game_id\":\"1051\",\"payload\":"
                            + "\"{\\\"u_id\\\":\\\"10001\\\",\\\"server_id\\\":3,\\\"cha_id\\\":\\\"c7\\\",\\\"pm_type\\\":\\\"1\\\",\\\"campaign\\\":\\\"spring\\\"}\"}",
                    IGGPaymentPayload.generateSubItemPayload("10001", "1051"));
        } finally {
            // The delegate sits on the shared instance, so it is cleared even when an assertion
            // fails and other tests do not see it.
            DRARIZO.sharedInstance().setGameDelegate(null);
        }
    }
}
