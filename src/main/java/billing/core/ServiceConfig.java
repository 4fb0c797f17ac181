/*
 * Serializable value object for one priced service. It holds ids, price and currency, the SMS
 * sender, receiver and keyword, match patterns and texts for confirm, failure and opt-in messages,
 * and a message template. formatText and formatAmount build the outgoing text, scaling the numeric
 * amount by the multiplier when scaling is on. scalable starts true and multiplier starts at 1, so
 * an unconfigured object leaves the amount unchanged.
 */
package billing.core;

import java.io.Serializable;

import com.tormerio.log.Logger2;

public class ServiceConfig implements Serializable{

	private String serviceId;

	private String price;

	private String currency;

	private boolean autoConfirm;

	private String description;

	private String sender;

	private String receiver;

	private String keyword;

	/**
	 * Amount as text; it must parse as an int to be scaled, and it is also the literal that
	 * formatText replaces in the template.
	 */
	private String amountText;

	private String confirmPattern;

	private String failedPattern;

	private String optinText;

	private String confirmText;

	private String errorText;

	private String optinPattern;

	private String type;

	private String url;

	private boolean confirmRequired;

	/**
	 * Defaults to true, so formatting scales unless setScalable(false) is called.
	 */
	private boolean scalable = true;

	/**
	 * The default of 1 keeps the amount as it is: for example, "100" times 1 stays 100.
	 */
	private double multiplier = 1;

	/**
	 * Message text containing amountText; formatText puts the scaled amount in its place.
	 */
	private String template;
	
	private String matchPattern;

	public ServiceConfig() {

	}

	public String getCurrency() {
		return currency;
	}

	public boolean isAutoConfirm() {
		return autoConfirm;
	}

	public boolean isConfirmRequired() {
		return confirmRequired;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setAutoConfirm(boolean autoConfirm) {
		this.autoConfirm = autoConfirm;
	}

	public void setConfirmRequired(boolean confirmRequired) {
		this.confirmRequired = confirmRequired;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * The parameter is stored as the amount text, not as a match pattern.
	 */
	public void setAmountText(String matchText) {
		this.amountText = matchText;
	}

	public String getConfirmPattern() {
		return confirmPattern;
	}

	public void setConfirmPattern(String confirmMatch) {
		this.confirmPattern = confirmMatch;
	}

	/** Failure confirm message pattern */
	public String getFailedPattern() {
		return failedPattern;
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}
	
	/** Failure confirm message pattern */
	public void setFailedPattern(String failedMatch) {
		this.failedPattern = failedMatch;
	}

	public String getOptinText() {
		return optinText;
	}

	public void setOptinText(String optinText) {
		this.optinText = optinText;
	}

	public String getConfirmText() {
		return confirmText;
	}

	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getOptinPattern() {
		return optinPattern;
	}

	public void setOptinPattern(String optinMatch) {
		this.optinPattern = optinMatch;
	}

	@Override
	public String toString() {
		return null;
	}

	public String getType() {
		return type;
	}

	public void setType(String serviceType) {
		this.type = serviceType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String serviceUrl) {
		this.url = serviceUrl;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setScalable(boolean variationEnabled) {
		this.scalable = variationEnabled;
	}
	
	public void setMatchPattern(String matchPattern) {
		this.matchPattern = matchPattern;
	}

	public boolean isScalable() {
		return scalable;
	}

	/**
	 * Returns the template with its first occurrence of amountText replaced by the scaled amount.
	 * replaceFirst treats amountText as a regular expression, and digits-only text matches
	 * literally. Example: template "Get 100 coins", amount "100" and multiplier 1.5 give "Get 150
	 * coins". When scaling is off or amountText is null, the template comes back untouched.
	 */
	public String formatText() {
		
		if (scalable && amountText != null) {
			String oldAmount = amountText;
			String newAmount = formatAmount();
			if (newAmount != null) {
				return template.replaceFirst(oldAmount, newAmount);
			}
		}

		return template;
	}

	/**
	 * Multiplies the parsed amount and rounds down: "15" with multiplier 1.5 gives 22.5, which
	 * becomes "22". Text that does not parse, such as "abc" or null, is logged and returned
	 * unchanged, and with scaling off the text is returned as is.
	 */
	public String formatAmount() {

		String newAmount = amountText;

		if (scalable) {
			try {
				int a = Integer.parseInt(amountText);
				double b = multiplier * a;

				// Rounding down means a fractional amount is never rounded up.
				int c = (int) Math.floor(b);

				newAmount = Integer.toString(c);
			} catch (NumberFormatException ex) {
				Logger2.error("Failed to parse credit amount.");
			}
		}

		return newAmount;
	}

}
