package com.cyrinix.book.security;

import java.io.InputStream;

/**
 * Encrypted matter is not read: there is no decoder.
 */
public class MatterDecoder
{
    /**
     * Always throws; the stream is neither read nor closed here.
     */
    public static String DecodeStream(InputStream is, String key)
    {
        throw new UnsupportedOperationException("encrypted matter is not read");
    }
}
