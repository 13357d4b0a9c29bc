package com.cyrinix.book.security;

import java.security.PrivilegedAction;

/**
 * Returns the named system property, or the default when it is not set.
 */
public class PriviAction<T> implements PrivilegedAction<T>
{
    private String __name;
    private T __default;

    public PriviAction(String name, T defaultValue)
    {
        __name = name;
        __default = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T run()
    {
        String value = System.getProperty(__name);
        // Only an unset property gives the default; an empty one is returned as it is. The cast is
        // unchecked, so T should be String.
        return (value == null) ? __default : (T) value;
    }
}
