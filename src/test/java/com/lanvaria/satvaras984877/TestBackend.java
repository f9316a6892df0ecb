package com.lanvaria.satvaras984877;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import Webservice.RetroClient;

import com.afollestad.materialdialogs.MaterialDialog;

import backend.Backend;

import common.Constants;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;

/** The backend replacement, started once in-process on a free port, and the app pointed at it. */
public final class TestBackend {

    public static final Backend BACKEND = start();

    private static Backend start() {
        onDeviceRetrofit();
        Backend backend = Backend.start(0);
        System.setProperty("satvaras.base_url", backend.baseUrl());
        System.setProperty("satvaras.checksum_url", backend.baseUrl() + "/PaytmNew/generateChecksum.php");
        return backend;
    }

    /**
     * Retrofit hands its callbacks to the main looper only where the VM calls itself Dalvik, as on a
     * device; here it would call back on its own threads. Its platform is fixed when first loaded, so
     * it is loaded under that name, which is then put back.
     */
    private static void onDeviceRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the app has no request in flight and every reply has reached its
     * screen, as a user waits for a screen to load before tapping on it. Retrofit hands a reply to
     * the looper before its call counts as finished, so an idle looper after no calls means none is
     * pending.
     */
    public static void settle() {
        Dispatcher calls = calls();
        try {
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dispatcher of the app's Retrofit calls. */
    public static Dispatcher calls() {
        Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(RetroClient.getClient(Constants.BASE_URL)), "this$0");
        return ((OkHttpClient) retrofit.callFactory()).dispatcher();
    }

    /**
     * Runs the step with the network down: each call that the app starts meanwhile fails at once, as
     * with a lost connection, and its failure reaches the screen when the main looper next runs.
     */
    public static void offline(Runnable step) {
        ExecutorService down = Executors.newSingleThreadExecutor();
        down.shutdown();
        sending(down, step);
    }

    /** Runs the step with the app's calls handed to the executor; the usual one is put back after. */
    public static void sending(ExecutorService executor, Runnable step) {
        Dispatcher calls = calls();
        ExecutorService up = calls.executorService();
        ReflectionHelpers.setField(calls, "executorService", executor);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setField(calls, "executorService", up);
        }
    }

    /** A step of a test, which may wait on the app. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step with the server answering each call of the method (the last part of its path) with
     * the body, as a server that turns the call down would; returns how many such calls the app made.
     */
    public static int answering(String method, String body, Step step) throws Exception {
        Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(RetroClient.getClient(Constants.BASE_URL)), "this$0");
        okhttp3.Call.Factory was = retrofit.callFactory();
        AtomicInteger asked = new AtomicInteger();
        OkHttpClient answers = ((OkHttpClient) was).newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().endsWith("." + method)) {
                return chain.proceed(chain.request());
            }
            asked.incrementAndGet();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build();
        // Retrofit keeps the client each call method was first made with
        Map<?, ?> methods = ReflectionHelpers.getField(retrofit, "serviceMethodCache");
        ReflectionHelpers.setField(retrofit, "callFactory", answers);
        methods.clear();
        try {
            step.run();
        } finally {
            ReflectionHelpers.setField(retrofit, "callFactory", was);
            methods.clear();
        }
        return asked.get();
    }

    /** Runs the main looper until the screen starts another; returns that Intent. */
    public static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Saves the user's profile form through the backend's own profileaddupdate3, as the profile screen does. */
    public static void saveProfile(String mobile, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND.baseUrl()
                + "/api/method/frappe.core.doctype.user.user_satvaras.profileaddupdate3").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", BACKEND.sessionCookie(mobile));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The text the screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog while it shows, if it is a MaterialDialog; else "". */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? ((MaterialDialog) d).getContentView().getText().toString() : "";
    }

    /** Runs the main looper until the latest dialog's message starts with the text. */
    public static void waitDialog(String start) throws Exception {
        waitFor(() -> dialogText().startsWith(start));
    }

    /** Opens the screen as the intent starts it and lets its load land. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return opened;
    }

    private TestBackend() {
    }
}
