/*
 * Stand-in for the okhttputils string callback the code names a.c.a.a.c.b_2 (okhttputils is not
 * served here). a(Call, Exception, int) receives a failed request, a(String, int) the response
 * body; SocialUtil.fetchGoogleUserToken calls them after its OkHttp request.
 */
package a.c.a.a.c;

import okhttp3.Call;

public abstract class b_2 {
    public abstract void a(Call call, Exception e, int id);

    public abstract void a(String response, int id);
}
