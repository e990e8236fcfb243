/*
 * Stand-in for a payment (billing) service, used by the top-up screen. No payment provider is
 * reached and no money moves: every payment answers unpaid, unless a test sets `paid`.
 */
package billing;

public final class Billing {
    /** Only tests set this, to act as if the user completed the payment. */
    public static boolean paid = false;

    private Billing() {
    }

    /** Asks for a payment of the given amount (yuan); answers whether it was paid. */
    public static boolean pay(String amount) {
        return paid;
    }
}
