/*
 * Stand-in for the okhttputils string callback (okhttputils is not served here).
 * onError(Call, Exception, int) receives a failed request, onResponse(String, int) the response
 * body; SocialUtil.fetchGoogleUserToken calls them after its OkHttp request.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
