package org.cyvevan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to allow field level configuration of the JSON mapping.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonProperty {

    // Also the default of value(), so an explicit value equal to this string cannot be told apart
    // from none.
    String FIELD_NAME = "FIELD_NAME";

    // FIELD_NAME is a marker meaning no explicit property name was given
    String value() default FIELD_NAME;

    // JsonProperty.class is a marker meaning no item class was given
    Class<?> itemClass() default JsonProperty.class;
}
