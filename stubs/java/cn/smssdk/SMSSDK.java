// Stand-in for the Mob SMS SDK (cn.smssdk, served by no registry): a plain SMS verification service. getVerificationCode
// makes a 4-digit code for the phone number and "sends" it: the code is kept in an inbox a run or test reads with
// inbox(country, phone) (and is logged). submitVerificationCode accepts only that code, once. Results reach every
// registered EventHandler on a worker thread: (event, RESULT_COMPLETE, Boolean) on success (for a code request, FALSE:
// an SMS was sent), (event, RESULT_ERROR, Throwable) on failure. MobSDK must be initialised and its policy granted.
package cn.smssdk;

import android.util.Log;

import com.mob.MobSDK;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> inbox = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SMSSDK");
        t.setDaemon(true);
        return t;
    });

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(final String country, final String phone) {
        worker.execute(() -> {
            String error = check(country, phone);
            if (error != null) {
                answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable(error));
                return;
            }
            String code = String.format("%04d", random.nextInt(10000));
            inbox.put(key(country, phone), code);
            Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": verification code " + code);
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
        });
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        worker.execute(() -> {
            String error = check(country, phone);
            if (error == null && (code == null || !inbox.remove(key(country, phone), code))) error = "wrong verification code";
            if (error != null) answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(error));
            else answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.TRUE);
        });
    }

    /** The code last sent to the phone and not used yet, or null: the phone's SMS inbox. */
    public static String inbox(String country, String phone) {
        return inbox.get(key(country, phone));
    }

    private static String check(String country, String phone) {
        if (MobSDK.getContext() == null) return "MobSDK not initialised";
        if (!MobSDK.isGranted()) return "privacy policy not granted";
        if (country == null || !country.matches("\\+?\\d{1,4}") || phone == null || !phone.matches("\\d{5,15}"))
            return "invalid phone number";
        return null;
    }

    private static String key(String country, String phone) {
        return country.replace("+", "") + "/" + phone;
    }

    private static void answer(int event, int result, Object data) {
        for (EventHandler handler : handlers) handler.afterEvent(event, result, data);
    }
}
