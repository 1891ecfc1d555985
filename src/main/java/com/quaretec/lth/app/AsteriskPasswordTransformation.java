/*
 * Replaces each character of a password field's text with '*' while keeping the length, so the
 * field shows one star per typed character.
 */
package com.quaretec.lth.app;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/** Masks a password field with '*' instead of the platform's dots. */
public class AsteriskPasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new Masked(source);
    }

    /**
     * A read-only view over the source text: every position reads '*', while the length and any
     * slice follow the source, so toString gives that many stars.
     */
    private static class Masked implements CharSequence {
        private final CharSequence mSource;

        Masked(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new Masked(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] stars = new char[length()];
            Arrays.fill(stars, '*');
            return new String(stars);
        }
    }
}
