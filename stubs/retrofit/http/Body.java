// Replaces @Body of the modified Retrofit 1 fork the SDK was built against (no registry serves it): the argument, converted by the adapter's converter, is the request body.
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Body {
}
