/*
 * Serializable holder for a named SMS pattern with its text, compiled Pattern and optional flag;
 * only the text can change after construction.
 */
package billing.core;

import java.io.Serializable;
import java.util.regex.Pattern;

public class SmsPattern implements Serializable {

	private String name;

	private boolean optional;

	private String text;

	private Pattern pattern;

	public SmsPattern(String pName, String pText, boolean pOptional, Pattern pPattern) {
		this.name = pName;
		this.text = pText;
		this.optional = pOptional;
		this.pattern = pPattern;
	}

	public String getName() {
		return name;
	}

	public void setText(String pText) {
		this.text = pText;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getText() {
		return text;
	}

	public boolean isOptional() {
		return optional;
	}

}
