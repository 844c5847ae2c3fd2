package com.torratro.api.impl;

import com.torratro.api.API;

import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * The API clients. The server address is the system property "torratro.api.url", read on every
 * call, with the example host as its default.
 */
public class APIImpl {

    public static final String WEB_HOST = "www.qa-portal.example";

    private static final Endpoint SERVER = new Endpoint() {
        @Override
        public String getUrl() {
            return System.getProperty("torratro.api.url", "http://" + WEB_HOST);
        }

        @Override
        public String getName() {
            return "default";
        }
    };

    public static API commonAPI = new RestAdapter.Builder().setEndpoint(SERVER).build().create(API.class);

    public static API ruAPI = new RestAdapter.Builder().setEndpoint(SERVER).build().create(API.class);

    public static String prepareWEBURL() {
        return WEB_HOST;
    }
}
