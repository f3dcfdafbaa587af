/*
 * Reads a whole stream into a UTF-8 string.
 */
package com.rennovia.smallrichman.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取。
 */
public class IOUtil {

    /** 把流读完并按 UTF-8 转成字符串，读完后关闭流。 */
    public static String readFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the stream even when a read throws.
            is.close();
        }
        // Decoding only after all bytes are collected keeps multi-byte characters that are split
        // across 1024-byte chunks intact.
        return baos.toString("UTF-8");
    }
}
