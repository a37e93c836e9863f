// Replaces @Query of the modified Retrofit 1 fork the SDK was built against (no registry serves it): adds name=argument to the query string (left out when the argument is null).
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Query {
    String value();
}
