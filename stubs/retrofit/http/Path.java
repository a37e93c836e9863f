// Replaces @Path of the modified Retrofit 1 fork the SDK was built against (no registry serves it): replaces {name} in the method's path with the URL-encoded argument.
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Path {
    String value();
}
