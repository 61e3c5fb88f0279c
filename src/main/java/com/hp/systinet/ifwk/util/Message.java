/*
 * Shows user messages either as Swing dialogs or as console lines, depending on Main's GUI mode.
 * Every public show method ends in showMessage(String, int), which picks a localized dialog title
 * and icon from the type or, outside GUI mode, prints errors to standard error and the rest to
 * standard output. Dialogs use the component stored by setParent as their parent, one value shared
 * by all callers.
 */
package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.main.Main;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.io.PrintStream;

import javax.swing.JOptionPane;

import org.hp.systinet.localization.L10n;

public class Message {

	private static Component parent = null;
	
	/**
	 * These codes equal the ordinals of the matching MessageType constants, which showGuiMessage
	 * relies on when it passes ordinal() as the type.
	 */
	public static final int TYPE_ERROR = 0;
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_INFO = 2;
	
	public enum MessageType {
		TYPE_ERROR {
			public String getPrefixCode() {
				return "PREFIX_ERROR";
			}
		},
		TYPE_WARNING {
			public String getPrefixCode() {
				return "PREFIX_WARN";
			}
		},
		TYPE_INFO {
			public String getPrefixCode() {
				return "PREFIX_INFO";
			}
		};
		
		public abstract String getPrefixCode();
	}
	
	public static String getPrefixedMessage(String message, MessageType messageType) {
		
		// The localized prefix for the type is joined directly to the text, with nothing added
		// between them.
		return new L10nIFWK(messageType.getPrefixCode()).toString() + message;
	}
	
	public static void showGuiMessage(String message, MessageType messageType) {
		// Show message box only in GUI mode
		if (Main.isGuiMode())
		{
			showMessage(message, messageType.ordinal());
		}
	}
	
	
	public static void setParent(Component parent) {
		Message.parent = parent;
	}
	
	public static void showInfo(L10n message) {
		showMessage(message.getString(), TYPE_INFO);
	}
	
	public static void showError(L10n message) {
		showMessage(message.getString(), TYPE_ERROR);
	}

	public static void showWarn(L10n message) {
		showMessage(message.getString(), TYPE_WARNING);
	}
	
	public static void showError(String message, Object[] params) {
		showMessage(message, params, TYPE_ERROR);
	}

	public static void showMessage(String message, Object[] params, int type) {
		// Fills placeholders with ICU MessageFormat; for example "Cannot read {0}" with params
		// {"a.txt"} gives "Cannot read a.txt".
		String text = MessageFormat.format(message, params);
		showMessage(text, type);
	}
	
	public static void showMessage(String text, int type) {
		if (Main.isGuiMode()) {
			String typeKey;
			int mType;
			
			switch (type) {
			case TYPE_ERROR:
				typeKey = "COMMON_ERROR";
				mType = JOptionPane.ERROR_MESSAGE;
				break;
			case TYPE_WARNING:
				typeKey = "COMMON_WARNING";
				mType = JOptionPane.WARNING_MESSAGE;
				break;
			case TYPE_INFO:
			// Any unknown type code is shown as information.
			default:
				typeKey = "COMMON_INFORMATION";
				mType = JOptionPane.INFORMATION_MESSAGE;
				break;				
			}
			
			SaneOptionPane.showMessageDialog(parent, text, new L10nIFWK(typeKey).getString(), mType);
		}
		else {
			PrintStream out = (type == TYPE_ERROR) ? System.err : System.out;
			out.println(text);
		}
	}
}
