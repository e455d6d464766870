/* Replacement for the aibolit injection library (not served by any registry). */
package com.danikula.aibolit;

/** Gives the object to inject into an {@code @InjectService} field of the given type. */
public interface ServicesResolver {
  Object resolve(Class<?> clz);
}
