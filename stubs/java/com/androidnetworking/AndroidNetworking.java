// Stand-in for com.androidnetworking.AndroidNetworking (Fast Android Networking, not served by any
// registry here): the entry point that starts building a GET request carried out by OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
