/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

/**
 * 交易上下文：当前报文和数据库操作对象
 */
public class HiMessageContext {

	private final HiMessage msg;

	private final HiDataBaseUtil db;

	public HiMessageContext(HiMessage msg, HiDataBaseUtil db) {
		this.msg = msg;
		this.db = db;
	}

	public HiMessage getCurrentMsg() {
		return msg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		return db;
	}
}
