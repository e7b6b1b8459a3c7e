// Part of the store stand-ins (Amazon In-App Purchasing, Google Play Billing; billing services that
// are not rebuilt): reads the catalogue they both serve, the class path resource
// /store-catalogue.properties (format in its header), and formats its prices.
package storecatalogue;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

public final class StoreCatalogue {
    private static final String TAG = "StoreCatalogue";
    private static final String CATALOGUE = "/store-catalogue.properties";

    /** One product: type is consumable, nonconsumable or subscription; freeTrialDays 0 when none. */
    public static final class Entry {
        public final String type;
        public final long priceMicros;
        public final String currency;
        public final int freeTrialDays;

        Entry(String type, long priceMicros, String currency, int freeTrialDays) {
            this.type = type;
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.freeTrialDays = freeTrialDays;
        }
    }

    private StoreCatalogue() {
    }

    /** The catalogue's entry for that product id, or null when it has none. */
    public static Entry find(String productId) {
        String line = productId != null ? load().getProperty(productId) : null;
        if (line == null) {
            return null;
        }
        // line: "<type>, <price in micros>, <currency>[, <free trial days>]"
        String[] fields = line.split(",");
        if (fields.length < 3) {
            throw new IllegalStateException(CATALOGUE + ": bad entry for " + productId + ": " + line);
        }
        String type = fields[0].trim();
        if (!type.equals("consumable") && !type.equals("nonconsumable") && !type.equals("subscription")) {
            throw new IllegalStateException(CATALOGUE + ": unknown type for " + productId + ": " + type);
        }
        int freeTrialDays = fields.length > 3 ? Integer.parseInt(fields[3].trim()) : 0;
        return new Entry(type, Long.parseLong(fields[1].trim()), fields[2].trim(), freeTrialDays);
    }

    /** The price as the locale writes it, e.g. 990000 USD in en_US: "$0.99". */
    public static String format(long priceMicros, String currency, Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(Currency.getInstance(currency));
        return format.format(BigDecimal.valueOf(priceMicros, 6));
    }

    private static Properties load() {
        Properties catalogue = new Properties();
        try (InputStream in = StoreCatalogue.class.getResourceAsStream(CATALOGUE)) {
            if (in == null) {
                Log.w(TAG, CATALOGUE + " not found on the class path; no products");
            } else {
                catalogue.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CATALOGUE, e);
        }
        return catalogue;
    }
}
