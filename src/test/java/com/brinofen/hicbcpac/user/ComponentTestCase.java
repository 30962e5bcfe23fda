/*
 * Base for component tests. Before each test it opens a new H2 in-memory database, built by
 * schema.sql and seeded with one bank, four areas and three branches. run() sets "path=value"
 * fields in a new message body and calls the subclass's execute with INP and OUT as the data
 * nodes. Afterward root holds the body, so asserts can read it.
 */
package com.brinofen.hicbcpac.user;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;

/**
 * 如RunComponent一样组装报文、上下文和数据库（执行schema.sql的H2内存库及测试数据），执行组件
 */
public abstract class ComponentTestCase {

	private Connection conn;

	protected HiETF root;

	@Before
	public void openDataBase() throws Exception {
		// An unnamed H2 memory URL gives a database private to this connection, so each test
		// starts from the same rows.
		conn = DriverManager
				.getConnection("jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		Statement stmt = conn.createStatement();
		stmt.execute("INSERT INTO CMMTBKCD VALUES ('102','中国工商银行','ICBC01')");
		// 深圳两个网点，广州一个，汕头没有
		stmt.execute("INSERT INTO CMMTPACR VALUES ('44','广东省','0'),('4401','广州市','44'),"
				+ "('4403','深圳市','44'),('4405','汕头市','44')");
		// Shenzhen (4403) gets two branches and Guangzhou one, while Shantou has none.
		stmt.execute("INSERT INTO CMMTBKIN VALUES "
				+ "('102581000099','中国工商银行深圳福田支行','44','4403','102'),"
				+ "('102581000013','中国工商银行深圳分行','44','4403','102'),"
				+ "('102581000005','中国工商银行广州分行','44','4401','102')");
		stmt.close();
	}

	@After
	public void closeDataBase() throws Exception {
		conn.close();
	}

	protected abstract int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException;

	/**
	 * 以INP、OUT为输入输出节点执行组件
	 * 
	 * @param fields
	 *            报文体的“路径=值”
	 * @return 组件返回值
	 */
	protected int run(String... fields) throws HiException {
		HiMessage msg = new HiMessage();
		// root is replaced on every run, so asserts see only the latest run.
		root = msg.getETFBody();
		for (int i = 0; i < fields.length; i++) {
			// Splits at the first '=', so a value may contain '=' and "NAME=" sets ""; a field
			// without '=' makes substring throw.
			int eq = fields[i].indexOf('=');
			root.setGrandChildNode(fields[i].substring(0, eq),
					fields[i].substring(eq + 1));
		}
		HiATLParam args = new HiATLParam();
		args.put("INP_DAT_NODE", "INP");
		args.put("OUT_DAT_NODE", "OUT");
		return execute(args, new HiMessageContext(msg, new HiDataBaseUtil(conn)));
	}

	protected String out(String name) {
		return root.getGrandChildValue("OUT." + name);
	}
}
