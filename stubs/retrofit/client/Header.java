// Replaces client.Header of the modified Retrofit 1 fork the SDK was built against (no registry serves it): one HTTP header, name and value.
package retrofit.client;

/**
 * Compared by identity here; Retrofit 1 compares name and value.
 */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
