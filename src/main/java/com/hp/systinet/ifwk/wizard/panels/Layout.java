/*
 * Declares an empty public class with no fields or methods.
 */
package com.hp.systinet.ifwk.wizard.panels;

public class Layout {
}
