/*
 * Stand-in for Alipay billing: no money moves. Every payment answers unpaid, unless a test's own call to
 * payNextCall() has told it that the next payment goes through.
 */
package stubs.server;

public class Alipay {

    private static boolean payNext;

    /** Makes only the next alipay call pay. */
    public static synchronized void payNextCall() {
        payNext = true;
    }

    /** Back to answering unpaid. */
    public static synchronized void reset() {
        payNext = false;
    }

    /** Whether this payment goes through; a granted payment is used up. */
    static synchronized boolean pay() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }
}
