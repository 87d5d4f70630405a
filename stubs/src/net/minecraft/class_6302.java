// Stand-in for Minecraft's GameTest annotation (not the real library): marks a game test method and names its structure template.
package net.minecraft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface class_6302 {
    /** templateName */
    String method_35936() default "";
}
