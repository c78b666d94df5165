/*
 * Checks UnlockResult: getUnlockUpto must add the days onto the later of now and the given end, to
 * within a second, and getErrorCode must match each refused input.
 */
package com.valmetro.pitrupaksha.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnlockResultTest {
    private static final long DAY = 86400000L;

    private static int code(Integer days, Long end) {
        return new UnlockResult(days, end).getErrorCode();
    }

    @Test
    public void daysAreAddedOntoTheLaterOfNowAndTheEnd() {
        long now = System.currentTimeMillis();
        // An end one day past counts from now, giving 2 days; an end one day ahead gives 1 + 2 = 3
        // days.
        assertEquals(now + 2 * DAY, new UnlockResult(2, now - DAY).getUnlockUpto(), 1000);
        assertEquals(now + 3 * DAY, new UnlockResult(2, now + DAY).getUnlockUpto(), 1000);
    }

    @Test
    public void refusalsCarryTheirErrorCode() {
        long now = System.currentTimeMillis();
        assertEquals(0, code(7, 0L));
        assertEquals(1, code(0, 0L));
        assertEquals(2, code(8, 0L));
        assertEquals(3, code(1, now + 6 * DAY + DAY / 2));
        assertEquals(4, code(1, now + 7 * DAY + 60000));
        assertEquals(5, code(null, 0L));
        assertEquals(5, code(1, null));
    }
}
