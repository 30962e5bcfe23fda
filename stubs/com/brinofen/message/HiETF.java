/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.message;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报文体：有名称和值的节点树，路径以“.”分隔（如OUT.MSG_CD）
 */
public class HiETF {

	private String value;

	private final Map<String, HiETF> children = new LinkedHashMap<String, HiETF>();

	/**
	 * @param name
	 * @return 子节点，不存在时为null
	 */
	public HiETF getChildNode(String name) {
		return children.get(name);
	}

	/**
	 * @param name
	 * @return 子节点的值，不存在时为null
	 */
	public String getChildValue(String name) {
		HiETF child = children.get(name);
		return child == null ? null : child.value;
	}

	/**
	 * 设置子节点的值，子节点不存在时新建
	 */
	public void setChildValue(String name, String value) {
		HiETF child = children.get(name);
		if (child == null) {
			child = new HiETF();
			children.put(name, child);
		}
		child.value = value;
	}

	/**
	 * 按路径设置节点的值，路径上不存在的节点新建
	 */
	public void setGrandChildNode(String path, String value) {
		String[] names = path.split("\\.");
		HiETF node = this;
		for (int i = 0; i < names.length - 1; i++) {
			if (node.getChildNode(names[i]) == null) {
				node.setChildValue(names[i], null);
			}
			node = node.getChildNode(names[i]);
		}
		node.setChildValue(names[names.length - 1], value);
	}

	/**
	 * @param path
	 * @return 路径所指节点的值，不存在时为null
	 */
	public String getGrandChildValue(String path) {
		String[] names = path.split("\\.");
		HiETF node = this;
		for (int i = 0; i < names.length - 1 && node != null; i++) {
			node = node.getChildNode(names[i]);
		}
		return node == null ? null : node.getChildValue(names[names.length - 1]);
	}

	/**
	 * 每个节点一行：名称=值，子节点缩进
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, "");
		return sb.toString();
	}

	private void append(StringBuilder sb, String indent) {
		Iterator<Map.Entry<String, HiETF>> iterator = children.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, HiETF> child = iterator.next();
			sb.append(indent).append(child.getKey());
			if (child.getValue().value != null) {
				sb.append('=').append(child.getValue().value);
			}
			sb.append('\n');
			child.getValue().append(sb, indent + "  ");
		}
	}
}
