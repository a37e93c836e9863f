// Replaces converter.Converter of the modified Retrofit 1 fork the SDK was built against (no registry serves it): turns request objects into bodies and response bodies into objects.
package retrofit.converter;

import java.lang.reflect.Type;

import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public interface Converter {
    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
