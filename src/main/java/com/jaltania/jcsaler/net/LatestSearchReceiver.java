package com.jaltania.jcsaler.net;

/**
 * Hands a search's reply on to the receiver only while the text searched for is still the one in
 * the search box: replies can come back out of order, and one for an older text is dropped.
 */
public abstract class LatestSearchReceiver implements HTTPDataReceiver {

	private final String text;
	private final HTTPDataReceiver receiver;

	public LatestSearchReceiver(String text, HTTPDataReceiver receiver) {
		this.text = text;
		this.receiver = receiver;
	}

	/** The text in the search box now. */
	protected abstract String currentText();

	@Override
	public void onDataReceived(String serviceName, String data) {
		if (text.equals(currentText())) {
			receiver.onDataReceived(serviceName, data);
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {
		if (text.equals(currentText())) {
			receiver.onDataReceiveException(serviceName, params, exception);
		}
	}
}
