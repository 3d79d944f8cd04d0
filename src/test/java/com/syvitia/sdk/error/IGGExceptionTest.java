/*
 * Checks two rules of the exception type. Only code "0" counts as no error. createException turns
 * a transport failure into a domain error through a code map, and keeps the original as the
 * underlying exception.
 */
package com.syvitia.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IGGExceptionTest {
    @Test
    public void onlyCodeZeroMeansNoError() {
        assertFalse(IGGException.noneException().isOccurred());
        assertFalse(IGGException.exception("0").isOccurred());
        assertTrue(IGGException.exception("0").isNone());
        assertTrue(IGGException.exception("4000").isOccurred());
        assertFalse(IGGException.exception("110204", "20").isNone());
    }

    @Test
    public void aFailedCallIsMappedByItsTransportCode() {
        IGGException network = IGGException.exception("4000");
        // With the guest login map, transport code 4000 becomes 110202 in situation 32, and 5001
        // becomes 110203. A code the map lacks, such as 3000, falls back to the given 110201 with
        // situation 10.
        IGGException mapped = IGGException.createException(network, IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201");
        assertEquals("110202", mapped.getCode());
        assertEquals("32", mapped.getSituation());
        assertSame(network, mapped.getUnderlyingException());

        assertEquals("110203", IGGException.createException(IGGException.exception("5001"), IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201").getCode());
        IGGException other = IGGException.createException(IGGException.exception("3000"), IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201");
        assertEquals("110201", other.getCode());
        assertEquals("10", other.getSituation());
    }
}
