/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.message;

/**
 * 报文
 */
public class HiMessage {

	private final HiETF body = new HiETF();

	public HiETF getETFBody() {
		return body;
	}
}
