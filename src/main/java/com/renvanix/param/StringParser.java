/*
 * Reads the whole body as text on the calling thread; the null it returns on an IOException is
 * what GGCallback turns into onFailure with a parse error.
 */
package com.renvanix.param;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Returns the response body as text, or null when it cannot be read.
 */
public class StringParser implements Parser<String> {

    @Override
    public String parse(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            Log.e("yunliHttp", "parse error" + e);
            return null;
        }
    }
}
