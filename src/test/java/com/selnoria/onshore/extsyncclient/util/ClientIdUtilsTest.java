/*
 * Checks that ClientIdUtils.getClientId turns the shipped id into 1001 and throws
 * BusinessException on malformed input.
 */
package com.selnoria.onshore.extsyncclient.util;

import com.selnoria.onshore.extsyncclient.exception.BusinessException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ClientIdUtilsTest {
    @Test
    void decodesTheShippedClientIdAndRejectsMalformedOnes() {
        assertEquals(1001L, ClientIdUtils.getClientId("VUQ3U3RTTDhCVjFYTHltR09Oa0R0QT09"));
        // The space and the exclamation mark are outside the Base64 alphabet.
        assertThrows(BusinessException.class, () -> ClientIdUtils.getClientId("not base64!"));
        // Unlike the previous input, this one is well-formed Base64 text.
        assertThrows(BusinessException.class, () -> ClientIdUtils.getClientId("bm90IGNpcGhlciB0ZXh0"));
    }
}
