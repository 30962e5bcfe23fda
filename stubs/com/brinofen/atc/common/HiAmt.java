/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.atc.common;

import java.math.BigDecimal;

/**
 * 金额
 */
public class HiAmt implements Comparable<HiAmt> {

	private final BigDecimal value;

	public HiAmt(String amt) {
		value = new BigDecimal(amt.trim());
	}

	public int compareTo(HiAmt other) {
		return value.compareTo(other.value);
	}
}
