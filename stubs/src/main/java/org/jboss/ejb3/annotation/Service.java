/*
 * No retention is declared, so this stub cannot be seen by reflection at run time, unlike the
 * JBoss annotation, which is retained at run time.
 */
package org.jboss.ejb3.annotation;

// Stand-in for the JBoss 5 server's annotation: marks a bean that the server deploys as a service.
public @interface Service {
    String objectName() default "";
}
