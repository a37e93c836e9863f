// Replaces @PUT of the modified Retrofit 1 fork the SDK was built against (no registry serves it): marks an API method as an HTTP PUT of the given path.
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PUT {
    String value();
}
