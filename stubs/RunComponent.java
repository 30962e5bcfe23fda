/*
 * The start: does the transaction platform's part for one atomic component, which the platform
 * (not to be had) would otherwise do. Not the platform's own code.
 */
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 运行一个原子组件：RunComponent 组件类 名称=值 ...
 * 名称含“.”的设入报文体（如INP.BANK_NAME=...），否则为组件参数（如INP_DAT_NODE=INP）。
 * 数据库为设置db.url所指的JDBC URL，默认为执行schema.sql的H2内存库。
 * 打印返回值和报文体。
 */
public class RunComponent {

	public static void main(String[] argv) throws Exception {
		if (argv.length == 0) {
			System.err.println("usage: RunComponent <component class> NAME=VALUE ...");
			System.exit(2);
		}
		HiATLParam args = new HiATLParam();
		HiMessage msg = new HiMessage();
		for (int i = 1; i < argv.length; i++) {
			int eq = argv[i].indexOf('=');
			if (eq < 0) {
				System.err.println("not NAME=VALUE: " + argv[i]);
				System.exit(2);
			}
			String name = argv[i].substring(0, eq);
			String value = argv[i].substring(eq + 1);
			if (name.indexOf('.') >= 0) {
				msg.getETFBody().setGrandChildNode(name, value);
			} else {
				args.put(name, value);
			}
		}
		String url = System.getProperty("db.url",
				"jdbc:h2:mem:bank;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		try (Connection conn = DriverManager.getConnection(url)) {
			HiMessageContext ctx = new HiMessageContext(msg,
					new HiDataBaseUtil(conn));
			Object component = Class.forName(argv[0]).newInstance();
			Object ri = component.getClass()
					.getMethod("execute", HiATLParam.class,
							HiMessageContext.class)
					.invoke(component, args, ctx);
			System.out.println("return: " + ri);
			System.out.print(msg.getETFBody());
		}
	}
}
