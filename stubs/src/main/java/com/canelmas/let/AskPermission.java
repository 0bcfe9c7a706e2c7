package com.canelmas.let;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Let (not served): a method that runs only once these permissions are granted.
 * LetAspect, woven into the app, asks for them first.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AskPermission {
    String[] value();
}
