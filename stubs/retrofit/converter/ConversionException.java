// Replaces converter.ConversionException of the modified Retrofit 1 fork the SDK was built against (no registry serves it): a body could not be converted to or from an object.
package retrofit.converter;

public class ConversionException extends Exception {
    public ConversionException(Throwable cause) {
        super(cause);
    }
}
