/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

/**
 * 取得报文的日志
 */
public class HiLog {

	private static final Logger LOGGER = new Logger(
			java.util.logging.Logger.getLogger("com.brinofen.hicbcpac"));

	public static Logger getLogger(HiMessage msg) {
		return LOGGER;
	}
}
