package kr.co.callalin.toy.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * One call to the toy server: the request's values and the session's identity are posted as JSON
 * to serverURL/toy/TYPE, and the JSON answer is read into the request's result class. A failed
 * call gives a result of that class with error 10004 (network) or 10003 (unreadable answer).
 */
public class NXToyRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "NXToyRequest");
        thread.setDaemon(true);
        return thread;
    });

    protected final NXToyRequestType type;
    protected final NXToySession session;
    private final Class<? extends NXToyResult> resultClass;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private NXToyRequestTools tools;
    private NXToyNetworkLogger logger;
    private NXToyRequestListener listener;
    private NXToyResult result;

    protected NXToyRequest(NXToyRequestType type, NXToySession session, Class<? extends NXToyResult> resultClass) {
        this.type = type;
        this.session = session;
        this.resultClass = resultClass;
    }

    /** Called by NXToyRequestFactory. */
    public void init(NXToyRequestTools tools, NXToyNetworkLogger logger) {
        this.tools = tools;
        this.logger = logger;
    }

    protected void put(String key, Object value) {
        params.put(key, value);
    }

    public void setListener(NXToyRequestListener listener) {
        this.listener = listener;
    }

    public NXToyResult getResult() {
        return result;
    }

    /** Runs on a background thread; the listener gets the result on the main thread. */
    public void execAsync() {
        EXECUTOR.execute(() -> {
            final NXToyResult r = call();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(r));
            }
        });
    }

    /** Runs on the calling thread, which also gets the listener's call. */
    public void exec() {
        NXToyResult r = call();
        if (listener != null) {
            listener.onComplete(r);
        }
    }

    public void callRESTApiSync(Context context) {
        exec();
    }

    /** Lets a request take what its result says into the session, before the listener runs. */
    protected void onResult(NXToyResult result) {
    }

    private NXToyResult call() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("serviceId", session.getServiceId());
        body.put("npsn", session.getNpsn());
        body.put("npToken", session.getNptoken());
        body.put("locale", locale());
        body.putAll(params);
        String json = new Gson().toJson(body);
        String url = NXToyRequestType.getServerURL() + "/toy/" + type.name();

        long start = System.currentTimeMillis();
        log(type.name(), "request " + json.length() + " chars");
        NXToyResult r;
        try {
            byte[] answer = tools.getNetwork().post(url, tools.getCrypt().encode(json));
            String text = tools.getCrypt().decode(answer);
            log(type.name(), "answer " + (text == null ? 0 : text.length()) + " chars");
            try {
                r = tools.getResultMaker().make(text, resultClass);
            } catch (RuntimeException e) {
                r = null;
            }
            if (r == null) {
                r = tools.getResultMaker().makeError(resultClass, 10003, "unreadable answer: " + text, locale());
            }
        } catch (IOException e) {
            log(type.name(), "failed " + e);
            r = tools.getResultMaker().makeError(resultClass, 10004, String.valueOf(e), locale());
        }
        if (logger != null) {
            logger.sendElapsedTime(type.name(), System.currentTimeMillis() - start);
        }
        r.requestTag = type.getCode();
        if (r.errorCode == 0) {
            onResult(r);
        }
        result = r;
        return r;
    }

    private String locale() {
        return tools.getPlatformInfo().getLocale().getLocaleCode();
    }

    private void log(String event, String message) {
        if (logger != null) {
            logger.sendEvent(event, message);
        }
    }
}
