/*
 * Checks an ad-free extension and computes its end entirely in the constructor, so callers only
 * read the outcome afterwards.
 */
package com.valmetro.pitrupaksha.utility;

/**
 * Works out a new ad-free end: the later of now and the current end, plus the days. Error codes:
 * 1 the days are not valid, 2 more than 7 days at once, 3 the end would lie more than 7 days ahead,
 * 4 already ad-free up to 7 days ahead, so nothing can be added, 5 information missing; 0 when valid.
 */
public class UnlockResult {
    private static final long DAY = 86400000L;
    private int errorCode;
    private long unlockUpto;

    public UnlockResult(Integer days, Long currentUnlockUpto) {
        long now = System.currentTimeMillis();
        if (days == null || currentUnlockUpto == null) {
            errorCode = 5;
        } else if (days < 1) {
            errorCode = 1;
        } else if (days > 7) {
            errorCode = 2;
        } else {
            // Worked case: now N, current end N+2 days, days 3 gives N+5 days, within the limit,
            // so the code stays 0. The end is computed even when code 3 or 4 follows.
            unlockUpto = Math.max(now, currentUnlockUpto) + days * DAY;
            // Code 4 is tested before 3, so an end already at or past now+7 days reports 4,
            // whatever the days.
            if (currentUnlockUpto >= now + 7 * DAY) {
                errorCode = 4;
            } else if (unlockUpto > now + 7 * DAY) {
                errorCode = 3;
            }
        }
    }

    public boolean isValid() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getUnlockUpto() {
        return unlockUpto;
    }
}
