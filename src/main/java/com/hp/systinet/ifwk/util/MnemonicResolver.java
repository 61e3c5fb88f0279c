package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.L10nIFWK;

import java.util.ArrayList;

/**
 * Resolver of mnemonics for better accessibility.
 * If there is already the same mnemonic, another unique is generated.
*/
public class MnemonicResolver {
	
	private ArrayList usedChars = new ArrayList(10);
	private int lastRandom = 'a';
	
	/**
	 * Create a new MnemonicResolver with default mnemonics from IFWK.
	 */
	public MnemonicResolver()
	{
		addDefaults();
	}

	/**
	 * Create a new MnemonicResolver with specified mnemonic chars to be reserved.
	 * None of keys to be returned by MnemonicResolver.resolveMnemonic will match them.
	 * Default mnemonics, defined in addDefaults, will be reserved, too.
	 * @param mnemonics Characters which should not be returned by MnemonicResolver.resolveMnemonic.
	 */	
	public MnemonicResolver(char[] mnemonics) {
		addDefaults();
		
		for (int i = 0; i < mnemonics.length; i++)
			addConditional(mnemonics[i]);
	}
	
	private void addDefaults() {
		//Defaults
		usedChars.add(new Character(new L10nIFWK("MNEM_NextButton").getString().charAt(0)));
		usedChars.add(new Character(new L10nIFWK("MNEM_BackButton").getString().charAt(0)));
		usedChars.add(new Character(new L10nIFWK("MNEM_CancelButton").getString().charAt(0)));			
		usedChars.add(new Character(new L10nIFWK("MNEM_FinishButton").getString().charAt(0)));	
		usedChars.add(new Character(new L10nIFWK("MNEM_SetupAgainButton").getString().charAt(0)));	
	}
	
	/**
	 * Reserves ch and returns true only if it was not taken yet. The check is exact and
	 * case-sensitive.
	 */
	private boolean addConditional(char ch) {
		Character bigChar = new Character(ch);
		if (!usedChars.contains(bigChar)) {
			// add only once to the list
			usedChars.add(bigChar);
			return true;
		}
		return false;
	}

	/**
	 * Search for best mnemonic character, which is not contained in record.
	 * @param label String, where the mnemonic is searched in.
	 * @return Choosed mnemonic character.
	 */
	public char resolveMnemonic(String label) {
		// search in lower case
		String lowerCased = label.toLowerCase();
		// Spaces are never chosen. The first untaken lowercase character of the label wins.
		for (int i = 0; i < lowerCased.length(); i++) {
			char c = lowerCased.charAt(i);
			// skip spaces
			if (c != ' ' && addConditional(c))
				return c;
		}
		// no free character in the label, take the next unused letter
		return getRandom();
	}

	/**
	 * Scans 'a' to 'z' from lastRandom upward. Reservations are never removed, so skipped letters
	 * need no recheck. After 'a' and 'b' are handed out, the next call starts at 'c'. It returns
	 * '0' when no letter is left.
	 */
	private char getRandom() {
		for (int i = lastRandom; i <= 'z'; i++) {
			if (addConditional((char) i)) {
				lastRandom = i + 1; 
				return (char) i;
			}
		}
		// all letters are already used
		return '0';
	}
}
