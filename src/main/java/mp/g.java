/*
 * Collects payment request values through chained setters and copies them into a new f when a() is
 * called. Unset strings stay null, and the others keep their defaults: multiplier 1.0, consumable
 * true, logo -1. The overloads differ only by argument type; a(String) sets the display string,
 * and b(String) sets the product name.
 */
package mp;

/**
 * Builds a payment request ({@link f}): a(serviceId, appSecret), b(productName), a(creditsMultiplier),
 * a(consumable), a(logoResourceId), a(displayString), then a().
 */
public class g {

    private String serviceId;
    private String appSecret;
    private String productName;
    private String displayString;
    private double creditsMultiplier = 1.0d;
    private boolean consumable = true;
    private int logoResourceId = -1;

    public g a(String serviceId, String appSecret) {
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        return this;
    }

    public g b(String productName) {
        this.productName = productName;
        return this;
    }

    public g a(double creditsMultiplier) {
        this.creditsMultiplier = creditsMultiplier;
        return this;
    }

    public g a(boolean consumable) {
        this.consumable = consumable;
        return this;
    }

    public g a(int logoResourceId) {
        this.logoResourceId = logoResourceId;
        return this;
    }

    public g a(String displayString) {
        this.displayString = displayString;
        return this;
    }

    /**
     * Each call builds a fresh f, so the builder can be changed and reused afterwards.
     */
    public f a() {
        return new f(serviceId, appSecret, productName, displayString, creditsMultiplier, consumable, logoResourceId);
    }
}
