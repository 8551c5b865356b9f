/*
 * Checks against the local test server that the app's shared API client sends the logged-in user's
 * token with its requests. The test first calls while signed out. It then logs in, checks in and
 * stores the refreshed account. Finally it drops the tokens and logs in again as a different user.
 * The account manager is a singleton and the client comes from the app, so login state set here is
 * seen by every later call.
 */
package in.fenvaren.phone.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.fenvaren.TestServer;
import in.fenvaren.phone.App;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.data.network.bean.UserAccount;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static SocialAccountManager sam() {
        return SocialAccountManager.getInstance();
    }

    /**
     * Runs a blocking call and turns its outcome into an HTTP status: 200 when it returns, or the
     * code of the HttpException it throws. Any other exception still fails the test.
     */
    private static int httpCode(Runnable call) {
        try {
            call.run();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    @Test
    public void requestsOfTheLoggedInUserCarryItsToken() {
        ApiClient client = App.getInstance().getDataInNews();
        assertEquals(401, httpCode(() -> client.getUserAccount().blockingFirst()));

        sam().login(app, 2);
        assertTrue(TestServer.runUntil(() -> sam().isLoggedIn(), 5000));
        int coins = client.getUserAccount().blockingFirst().getCoins();
        assertEquals(10.0, client.postCheckIn().blockingFirst().getData());
        UserAccount account = client.getUserAccount().blockingFirst();
        // Storing the freshly fetched account is what updates the base user's coin total, which
        // should be the earlier total plus the 10 from check-in.
        sam().loginWithAccount(app, account);
        assertEquals(coins + 10, sam().getBaseUser().getCoin());

        // another user's token reaches another account
        String token = sam().getAccessToken();
        // With both tokens cleared, the second login must produce a different token, and that
        // user's account starts at zero coins.
        sam().getBaseUser().setAccessToken(null);
        sam().getBaseUser().setRefreshToken(null);
        sam().login(app, 2);
        assertTrue(TestServer.runUntil(() -> sam().isLoggedIn(), 5000));
        assertTrue(!token.equals(sam().getAccessToken()));
        assertEquals(0, client.getUserAccount().blockingFirst().getCoins());
        assertEquals(10.0, client.postCheckIn().blockingFirst().getData());
    }
}
