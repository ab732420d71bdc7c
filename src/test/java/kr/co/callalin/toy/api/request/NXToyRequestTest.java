/*
 * Sends the SDK's toy requests to a local toy server that is started before each test and closed
 * after it, then checks error codes, result classes, request tags and what a login writes into the
 * session. Tests build requests through NXToyRequestFactory or NXToyRequestUtil and fill them in.
 * They then hand them to send, which calls execAsync and runs the Robolectric main looper until
 * the listener has answered. One test points requests at a closed port through a system property,
 * and the last test checks request codes and login type mapping without sending anything.
 */
package kr.co.callalin.toy.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.server.ToyServer;
import kr.co.callalin.toy.session.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Toy requests through the toy server stand-in, as the SDK's screens and managers send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NXToyRequestTest {
    private ToyServer server;

    @Before
    public void startServer() throws Exception {
        server = ToyServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Sends a request as the SDK does (execAsync) and returns what its listener got on the main thread. */
    private static NXToyResult send(NXToyRequest request) throws InterruptedException {
        // Holds the listener's result across threads; it stays null if no answer came, and send
        // then returns null.
        AtomicReference<NXToyResult> got = new AtomicReference<>();
        Thread main = Thread.currentThread();
        request.setListener(result -> {
            // The listener must be called on the thread that sent the request, which is the
            // Robolectric main looper thread here.
            assertEquals(main, Thread.currentThread());
            got.set(result);
        });
        request.execAsync();
        // Looks at most 1000 times, 10 ms apart, so a request gets about ten seconds to answer.
        for (int i = 0; i < 1000 && got.get() == null; i++) {
            Thread.sleep(10);
            // Idling the main looper runs the listener call that the request thread posted there;
            // without it got would stay null.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get();
    }

    @Test
    public void loginSignsTheSessionIn() throws Exception {
        ToyServer.Account account = server.addAccount("player@example.com", "secret");
        NXToySession session = new NXToySession();

        // getTypeFromLoginType(4) gives Login, as the last test asserts, so this is the same
        // request type with a wrong password.
        NXToyLoginRequest wrong = NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), session);
        wrong.set("player@example.com", "guess", 4, "");
        assertEquals(ToyServer.WRONG_PASSWORD, send(wrong).errorCode);
        // A failed login leaves the session type at -1, so nothing was signed in.
        assertEquals(-1, session.getType());

        NXToyLoginRequest login = NXToyRequestFactory.createRequest(NXToyRequestType.Login, session);
        login.set("player@example.com", "secret", 4, "meta");
        NXToyLoginResult result = (NXToyLoginResult) send(login);
        assertEquals(0, result.errorCode);
        assertEquals(NXToyRequestType.Login.getCode(), result.requestTag);
        // The server keeps the body of the last Login request, so the clientMetadata set by
        // login.set can be read back.
        assertEquals("meta", server.lastRequest("Login").get("clientMetadata").getAsString());
        assertEquals(account.npsn, session.getNpsn());
        assertEquals(result.result.npToken, session.getNptoken());
        assertEquals(4, session.getType());
        // The result goes to the game as JSON: its result set must not lead back to it.
        assertTrue(result.toString().contains("\"npSN\":" + account.npsn));

        // Login type 1 maps to LoginWithNX; an id the server never registered gives
        // NOT_REGISTERED.
        NXToyLoginRequest unknown = NXToyRequestFactory.createRequest(NXToyRequestType.LoginWithNX, new NXToySession());
        unknown.set("nobody", "x", 1, "");
        assertEquals(ToyServer.NOT_REGISTERED, send(unknown).errorCode);
    }

    @Test
    public void termsListAndTermsByIdComeFromTheServer() throws Exception {
        NXToyGetTermsListRequest list = NXToyRequestUtil.create(NXToyRequestType.GetTermsList, new NXToySession());
        list.setTermsMethod("baseplate");
        NXToyTermsListResult terms = (NXToyTermsListResult) send(list);
        assertEquals(0, terms.errorCode);
        // The server's baseplate terms list has three entries; the third has isOptional 0.
        assertEquals(3, terms.result.terms.size());
        assertEquals("Terms of Service", terms.result.terms.get(0).title);
        assertEquals(0, terms.result.terms.get(2).isOptional);

        NXToyGetTermsRequest one = NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, new NXToySession());
        one.setTermID(2);
        NXToyTermResult term = (NXToyTermResult) send(one);
        assertEquals(1, term.result.terms.size());
        assertEquals("Privacy Policy", term.result.terms.get(0).title);

        NXToyGetTermsRequest missing = NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, new NXToySession());
        missing.setTermID(99);
        // No term has id 99, so the server answers with NO_TERMS rather than an empty list.
        assertEquals(ToyServer.NO_TERMS, send(missing).errorCode);
    }

    @Test
    public void bannerListOfAGroup() throws Exception {
        // Adds banner 70 to group 5 only, so group 6 below has no banners and gets an empty list,
        // not an error.
        server.addBanner(5, 70, server.url() + "/page/img/70.png", "https://example.com/event");
        NXToyGetBannerListRequest request = NXToyRequestUtil.create(NXToyRequestType.GetBannerList, new NXToySession());
        request.setGroupCode(5);
        NXToyBannerListResult result = (NXToyBannerListResult) send(request);
        assertEquals(1, result.result.bannerList.size());
        assertEquals(70, result.result.bannerList.get(0).sn);
        assertEquals("https://example.com/event", result.result.bannerList.get(0).landURL);

        NXToyGetBannerListRequest empty = NXToyRequestFactory.createRequest(NXToyRequestType.GetBannerList, new NXToySession());
        empty.setGroupCode(6);
        assertTrue(((NXToyBannerListResult) send(empty)).result.bannerList.isEmpty());
    }

    @Test
    public void aServerThatCannotBeReachedGivesANetworkErrorOfTheRequestsResultClass() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(NXToyRequestType.SERVER_URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        NXToyGetBannerListRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.GetBannerList, new NXToySession());
        NXToyResult result = send(request);
        assertTrue(result instanceof NXToyBannerListResult);
        // A request that cannot reach the server still answers with its own result class, error
        // code 10004, its request tag and a non-empty error text.
        assertEquals(10004, result.errorCode);
        assertEquals(NXToyRequestType.GetBannerList.getCode(), result.requestTag);
        assertFalse(result.errorText.isEmpty());
    }

    @Test
    public void requestTypeCodesAndLoginTypes() {
        Set<Integer> codes = new HashSet<>();
        for (NXToyRequestType type : NXToyRequestType.values()) {
            // Set.add returns false for a code already seen, so any two request types sharing a
            // code fail here.
            assertTrue(type + " shares its code", codes.add(type.getCode()));
        }
        assertEquals(4, NXToyRequestType.Login.getCode());
        assertEquals(NXToyRequestType.Login, NXToyRequestType.getTypeFromLoginType(4));
        // Login types 4 and 103 both map to Login, while 2 maps to no request type.
        assertEquals(NXToyRequestType.Login, NXToyRequestType.getTypeFromLoginType(103));
        assertEquals(NXToyRequestType.LoginWithNX, NXToyRequestType.getTypeFromLoginType(1));
        assertNull(NXToyRequestType.getTypeFromLoginType(2));
        assertTrue(NXToyRequestType.isValidLoginType(9999));
        assertFalse(NXToyRequestType.isValidLoginType(0));
        // ShowAccountMenu has a request type, but the factory returns null for it.
        assertNull(NXToyRequestFactory.createRequest(NXToyRequestType.ShowAccountMenu, new NXToySession()));
        assertEquals(server.url() + "/page", NXToyRequestType.getPageServerURL());
    }
}
