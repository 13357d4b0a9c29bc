/*
 * Packs a file by compressing its bytes and then enciphering them with RC4 under a key string. It
 * unpacks such data from a file or stream by applying the same RC4 keystream, decompressing the
 * result and decoding it as UTF-8 text. RC4 only XORs a keystream, so one method serves both
 * directions, and unpacking reverses the packing order: decipher first, then decompress. Each
 * entry point catches every exception and reports failure only as false or an empty string.
 */
package com.cyrinix.book.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.AccessController;

public class MatterAnalyzer
{


    /**
     * Returns true only after the packed bytes are written; on any exception it returns false,
     * possibly after the output file was already created.
     */
    protected static boolean RC4File(String inputFile, String outputFile, String val)
    {
        boolean result = false;
        try
        {
            File file = new File(inputFile);
            FileInputStream fis = new FileInputStream(file);

            ByteOutputStream bos = new ByteOutputStream();

            byte[] temp = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read returns -1 at end of stream, holding the whole
            // input in memory.
            while ((len = fis.read(temp)) > 0)
            {
                bos.write(temp, 0, len);
            }

            byte[] bCompress = Compressor.compress(bos.getBytes());
            byte[] bRc = RC4.RC4(bCompress, val);

            File outFile = new File(outputFile);
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(bRc);

            fos.close();
            bos.close();
            fis.close();

            result = true;
        } catch (Exception e)
        {
        }
        return result;
    }

    protected static String getStringFromFile(String fileName, String password)
    {
        String result = "";
        try
        {
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);

            ByteOutputStream bos = new ByteOutputStream();

            byte[] temp = new byte[1024];
            int len;
            while ((len = fis.read(temp)) > 0)
            {
                bos.write(temp, 0, len);
            }

            // The password must match the key given to RC4File, since the same XOR keystream is
            // what undoes the enciphering.
            byte[] bRc = RC4.RC4(bos.getBytes(), password);
            byte[] bDecompress = Compressor.decompress(bRc);

            result = BytesToString(bDecompress);
        } catch (Exception e)
        {
        }

        return result;
    }

    protected static String getStringFromStream(InputStream is, String password)
    {
        String result = "";
        try
        {
            ByteOutputStream bos = new ByteOutputStream();

            byte[] temp = new byte[1024];
            int len;
            while ((len = is.read(temp)) > 0)
            {
                bos.write(temp, 0, len);
            }

            byte[] bOriginal = bos.getBytes();
            byte[] bRc = RC4.RC4(bOriginal, password);
            byte[] bDecompress = Compressor.decompress(bRc);

            result = BytesToString(bDecompress);
        } catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Always decodes as UTF-8; a decoding failure yields the empty string.
     */
    private static String BytesToString(byte[] bytes)
    {
        String encoding = AccessController.doPrivileged(new PriviAction<String>("file.encoding", "UTF-8"));
        String v = "";
        try
        {
            v = new String(bytes, "UTF-8");
        } catch (Exception e)
        {
        }
        return v;
    }

    public static class RC4
    {
        private static byte[] GetKey(byte[] pass, int kLen)
        {
            byte[] mBox = new byte[kLen];

            int i;
            for (i = 0; i < kLen; i++)
            {
                mBox[i] = (byte) i;
            }
            int j = 0;

            for (i = 0; i < kLen; i++)
            {
                // Key scheduling: j adds the unsigned box value and a key byte, cycling through
                // the key with i % pass.length; e.g. with first key byte 65, step 0 gives j = (0 +
                // 0 + 65) % 256 = 65 and swaps entries 0 and 65.
                j = (j + toInt(mBox[i]) + toInt(pass[i % pass.length])) % kLen;
                byte temp = mBox[i];
                mBox[i] = mBox[j];
                mBox[j] = temp;
            }
            return mBox;
        }

        public static byte[] RC4(byte[] input, String key)
        {

            if (input != null && key != null)
            {
                byte[] output = new byte[input.length];
                byte[] mBox = GetKey(key.getBytes(), 256);

                int i = 0;
                int j = 0;

                for (int offset = 0; offset < input.length; offset++)
                {
                    // Each byte advances i, moves j by the box value at i and swaps the two, so
                    // mBox stays a permutation of 0..255.
                    i = (i + 1) % mBox.length;
                    j = (j + toInt(mBox[i])) % mBox.length;
                    byte temp = mBox[i];
                    mBox[i] = mBox[j];
                    mBox[j] = temp;

                    int a = input[offset];
                    int b = mBox[(toInt(mBox[i]) + toInt(mBox[j])) % mBox.length];
                    // a is sign-extended, but the cast back to byte keeps only the low 8 bits, so
                    // the result is the plain XOR of the input byte and the keystream byte.
                    output[offset] = (byte) (a ^ toInt((byte) b));

                }
                return output;
            }
            else
            {
                // A null input or key gives null rather than an exception.
                return null;
            }
        }


        public static int toInt(byte b)
        {
            // Maps a signed byte into 0..255, e.g. -1 to 255, so it can index the 256-entry box.
            return (b < 0) ? b + 256 : b;
        }

    }
}
