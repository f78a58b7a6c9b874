// Stand-in for the Gson copy shaded into the New Relic agent: the plain Gson.
package com.newrelic.com.google.gson;

public final class Gson {
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }
}
