// Stand-in for the New Relic agent's NewRelic entry point: only the member the app calls; reports nothing.
package com.newrelic.agent.android;

public final class NewRelic {
    private NewRelic() {
    }

    public static void noticeHttpTransaction(String url, String httpMethod, int statusCode, long startTimeMs,
            long endTimeMs, long bytesSent, long bytesReceived, String responseBody) {
    }
}
