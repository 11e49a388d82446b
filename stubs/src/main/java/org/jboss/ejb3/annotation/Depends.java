/*
 * No retention is declared, so this stub is kept only in class files and cannot be seen by
 * reflection, unlike the JBoss annotation, which is retained at run time.
 */
package org.jboss.ejb3.annotation;

// Stand-in for the JBoss 5 server's annotation: names the services that a bean waits for.
public @interface Depends {
    String[] value();
}
