// Stand-in for com.google.firebase:firebase-perf (network.FirebasePerfOkHttpClient), which Maven
// Central does not serve. The call is executed as it is, with no measuring.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
