package com.cyrinix.book.security;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes written to it; getBytes returns a copy of them.
 */
public class ByteOutputStream extends ByteArrayOutputStream
{
    public byte[] getBytes()
    {
        // toByteArray copies, so later writes do not change an array already returned.
        return toByteArray();
    }
}
