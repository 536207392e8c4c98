// Stand-in for the consent SDK's form error (obfuscated e): a() is its message.
package c.a.b.b;

public final class e {
    private final String message;

    public e(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
