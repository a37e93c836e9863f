// Replaces @Multipart of the modified Retrofit 1 fork the SDK was built against (no registry serves it): sends the method's @Part arguments as a multipart/form-data body.
package retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Multipart {
}
