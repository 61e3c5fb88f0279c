package com.hp.systinet.ifwk.util;

/**
 * Resolves raw text with mnemonic in '&' format as stored in localization resources.
 */
public class MnemonicDecoder {
	
	public static final char NO_MNEMONIC = '\0';
	// naked label - label string without mnemonic char
	private String nakedLabel;
	// mnemonic char (or NO_MNEMONIC)
	private char mnemonic;
	
	private static final char MNEMONIC_PREFIX = '&';

	/**
	 * Create a MnemonicDecoder object, which tries to separate mnemonic from a label. The result of 
	 * this process can be obtained via getNakedLabel() and getMnemonic().
	 * @param label raw label
	 */
	public MnemonicDecoder(String label) {
		if (label != null) {
			int mnemPos = label.indexOf(MNEMONIC_PREFIX);
			// Only the first '&' counts, and it must not be the last character. "&Next" gives
			// "Next" with mnemonic 'N'. "A&1" and "A&" keep the label unchanged with NO_MNEMONIC.
			if (mnemPos >= 0 && mnemPos < label.length() - 1) {
				// mnemonic char follows the prefix
				mnemonic = label.charAt(mnemPos + 1);
				// only letters are accepted as mnemonics
				if (Character.isLetter(mnemonic)) {
					nakedLabel = label.substring(0, mnemPos) + label.substring(mnemPos + 1);
					return;
				}
			}
		}
		// do defaults
		mnemonic = NO_MNEMONIC;
		// A null label leaves nakedLabel null.
		nakedLabel = label;
	}

	public String getNakedLabel() {
		return nakedLabel;
	}

	public char getMnemonic() {
		return mnemonic;
	}
	
}
