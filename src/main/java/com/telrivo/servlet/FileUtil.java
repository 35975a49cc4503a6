/*
 * Declares no members beyond a private constructor, which blocks instantiation elsewhere.
 */
package com.telrivo.servlet;

public class FileUtil {
    private FileUtil() {
    }
}
