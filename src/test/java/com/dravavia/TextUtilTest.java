/*
 * Checks TextUtil's duration text and signed numbers at edge values.
 */
package com.dravavia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravavia.util.TextUtil;

import org.junit.jupiter.api.Test;

class TextUtilTest {
    @Test
    void formatTimeDropsEmptyPartsAndSubSeconds() {
        // 3,660,000 ms is 1 h 1 m 0 s, and the zero seconds part is left out.
        assertEquals("1h 1m", TextUtil.formatTime(3_660_000));
        // 65,999 ms is cut to 65 s, not rounded up.
        assertEquals("1m 5s", TextUtil.formatTime(65_999));
        assertEquals("0s", TextUtil.formatTime(-5));
    }

    @Test
    void signedShowsAPlusForZeroAndUp() {
        assertEquals("+0", TextUtil.signed(0));
        assertEquals("-3", TextUtil.signed(-3));
    }
}
