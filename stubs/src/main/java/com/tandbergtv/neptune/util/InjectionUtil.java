package com.tandbergtv.neptune.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

// Stand-in for the platform's injection helper: a JNDI lookup.
public class InjectionUtil {

    public static Object injectInstance(String jndiName, Class<?> type) {
        try {
            return new InitialContext().lookup(jndiName);
        } catch (NamingException e) {
            throw new IllegalStateException("Unable to look up " + jndiName, e);
        }
    }
}
