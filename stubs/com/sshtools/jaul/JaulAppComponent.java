/*
 * Stand-in for the jaul annotation that marks the application's main component and its id.
 */
package com.sshtools.jaul;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JaulAppComponent {
	String id();
}
