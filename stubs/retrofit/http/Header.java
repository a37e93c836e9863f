// Replaces @Header of the modified Retrofit 1 fork the SDK was built against (no registry serves it): adds the argument as a request header of this name (left out when null).
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Header {
    String value();
}
