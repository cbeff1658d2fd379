/*
 * Collects static lookup tables that name provider implementations: payment method keys map to
 * class names, social providers are listed by class name, and the two terms-of-service manager
 * classes are held as Class constants. The empty abstract nested classes have no members and
 * cannot be instantiated, so they serve only as named groupings. All data lives in static fields
 * filled when each nested class initializes.
 */
package com.scoreloop.client.android.core.settings;

import com.scoreloop.client.android.core.controller.NullTermsOfServiceManager;
import com.scoreloop.client.android.core.controller.StandardTermsOfServiceManager;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonSettings {
    public abstract static class Payment {
        public abstract static class BokuPayment {
        }

        public abstract static class CreditCardPayment {
        }

        public abstract static class FortumoPayment {
        }

        public abstract static class GoogleCheckoutPayment {
        }

        public abstract static class GoogleMarketPayment {
        }

        public abstract static class PayPalPayment {
        }

        public abstract static class PayPalXPayment {
        }

        public abstract static class SLVirtualCurrencyPayment {
        }

        public abstract static class ZongPayment {
        }

        // Maps payment method keys to payment provider class names
        static final Map<String, String> PAYMENT_PROVIDERS = new HashMap<String, String>();

        static {
            // Keys are lowercase snake_case strings. The credit_card and google_checkout keys map
            // to the same web provider class, so looking up a key from a class name gives no
            // unique answer.
            PAYMENT_PROVIDERS.put("boku", "com.scoreloop.client.android.core.paymentprovider.boku.BokuPaymentProvider");
            PAYMENT_PROVIDERS.put("credit_card", "com.scoreloop.client.android.core.paymentprovider.web.WebPaymentProvider");
            PAYMENT_PROVIDERS.put("fortumo", "com.scoreloop.client.android.core.paymentprovider.fortumo.FortumoPaymentProvider");
            PAYMENT_PROVIDERS.put("google_checkout", "com.scoreloop.client.android.core.paymentprovider.web.WebPaymentProvider");
            PAYMENT_PROVIDERS.put("google_market", "com.scoreloop.client.android.core.paymentprovider.googlemarket.GoogleMarketPaymentProvider");
            PAYMENT_PROVIDERS.put("game_currency", "com.scoreloop.client.android.core.paymentprovider.virtualcurrency.SLVirtualCurrencyPaymentProvider");
            PAYMENT_PROVIDERS.put("paypal_mobile", "com.scoreloop.client.android.core.paymentprovider.paypalx.PayPalXPaymentProvider");
            PAYMENT_PROVIDERS.put("zong", "com.scoreloop.client.android.core.paymentprovider.zong.ZongPaymentProvider");
        }
    }

    public abstract static class Social {
        public abstract static class Facebook {
        }

        public abstract static class Twitter {
        }

        /**
         * Providers are stored as fully qualified name strings, not class literals, so this class
         * compiles without them. The order is Facebook, then Twitter. The reference is final, but
         * its elements can still be reassigned.
         */
        public static final String[] SOCIAL_PROVIDERS = new String[] {
            "com.scoreloop.client.android.core.socialprovider.oauthfacebook.OAuthFacebookSocialProvider", // Facebook
            "com.scoreloop.client.android.core.socialprovider.twitter.TwitterSocialProvider" // Twitter
        };
    }

    public abstract static class TermsOfService {
        /**
         * Unlike the string tables above, these are class literals, so both manager classes must
         * be resolvable when this code compiles.
         */
        public static final Class<?> NULL_MANAGER     = NullTermsOfServiceManager.class;
        public static final Class<?> STANDARD_MANAGER = StandardTermsOfServiceManager.class;
    }
}
