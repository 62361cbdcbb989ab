/*
 * Class-level annotation kept at runtime, so reflection can read its appId; subclasses inherit it,
 * and appId defaults to empty.
 */
package com.teldavik.energy.sdk.eos.calculate.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderInfo {

    String appId() default "";

}
