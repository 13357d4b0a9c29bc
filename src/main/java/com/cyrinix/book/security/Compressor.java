package com.cyrinix.book.security;

/**
 * Belongs to the encrypted-matter path, which is not read: nothing is compressed or
 * decompressed here.
 */
public class Compressor
{
    /**
     * Always throws UnsupportedOperationException, for any input including null.
     */
    public static byte[] compress(byte[] data)
    {
        throw new UnsupportedOperationException("encrypted matter is not read");
    }

    public static byte[] decompress(byte[] data)
    {
        throw new UnsupportedOperationException("encrypted matter is not read");
    }
}
