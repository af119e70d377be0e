/*
 * Stand-in for the SMS service that carries a verification code to a phone: no message is sent, the code is
 * printed to stdout and kept, so a test can read it with lastCode(tel).
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Sms {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();

    /** Makes a random 6-digit code for tel, "sends" it and keeps it. */
    static synchronized String send(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
        return code;
    }

    /** The last code sent to tel, or null when none was. */
    public static synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    static synchronized void reset() {
        codes.clear();
    }
}
