/*
 * Input filter that drops every typed character outside a fixed set of letters, digits and a few
 * symbols.
 */
package com.rensario.android.candylib;

import android.text.InputFilter;
import android.text.Spanned;

final class AllowedCharsFilter implements InputFilter {

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// keeps only the characters of Score's name set
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			if ("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(source.charAt(i)) >= 0) {
				kept.append(source.charAt(i));
			}
		}
		// Returning null accepts the input as typed; otherwise the kept text replaces it, so
		// typing "a b" gives "ab".
		return kept.length() == end - start ? null : kept;
	}

}
