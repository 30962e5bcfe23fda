/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.hilib;

import java.util.HashMap;

/**
 * 原子组件的参数，按名称取值（如INP_DAT_NODE、OUT_DAT_NODE）
 */
public class HiATLParam extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
