/*
 * Parses a dotted version into integer parts and orders versions numerically, part by part from
 * the left.
 */
package com.garbero.android.common;

/**
 * An app version such as "1.2.3", compared part by part; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] texts = version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // A part that is not a plain integer, such as the empty part of "1..2", throws
            // NumberFormatException.
            parts[i] = Integer.parseInt(texts[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            // Padding makes "1.9" equal "1.9.0", and "1.10" beats "1.9" since 10 > 9.
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int part : parts) {
            // Parts are written back as numbers, so "01.2" prints as "1.2".
            text.append(text.length() == 0 ? "" : ".").append(part);
        }
        return text.toString();
    }
}
