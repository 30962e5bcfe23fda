/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作对象（JDBC），每行为列名到字符串值的Map
 */
public class HiDataBaseUtil {

	private final Connection conn;

	public HiDataBaseUtil(Connection conn) {
		this.conn = conn;
	}

	/**
	 * @param sql
	 * @return 第一行，无记录时为空Map
	 * @throws HiException
	 */
	public Map<String, String> readRecord(String sql) throws HiException {
		List<Map<String, String>> list = execQuery(sql, 1);
		return list.size() == 0 ? new HashMap<String, String>() : list.get(0);
	}

	/**
	 * @param sql
	 * @param limits
	 *            最多返回的行数
	 * @return 查询结果
	 * @throws HiException
	 */
	public List<Map<String, String>> execQuery(String sql, int limits)
			throws HiException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try (Statement stmt = conn.createStatement()) {
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (list.size() < limits && rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getString(i));
				}
				list.add(row);
			}
		} catch (SQLException e) {
			throw new HiException("SQL Error:[" + sql + "]", e);
		}
		return list;
	}
}
