// Replaces the Soong ORM's @Unique (io.vokal.soong, which no registry serves): on a model class, its columns are unique together; on a field, that column is unique.
package io.vokal.soong.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Unique {
    String[] columns() default {};
}
