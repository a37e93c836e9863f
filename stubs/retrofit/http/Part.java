// Replaces @Part of the modified Retrofit 1 fork the SDK was built against (no registry serves it): sends the argument as the multipart part of this name.
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Part {
    String value();
}
