/*
 * Tests CheckFileContent by giving it a file with one title line, read inline or from a path, plus
 * field rules, node names and optional flags. The tests then read what it writes into the message
 * body: OUT.MSG_CD, the REC_n record nodes and the error list. check() builds the INP fields and
 * runs the component through ComponentTestCase.run, which replaces root. errors() then flattens
 * the ERROR_REC_n nodes into text. Asserts must follow the check they refer to, since a second
 * check in a test replaces root.
 */
package com.brinofen.hicbcpac.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckFileContentTest extends ComponentTestCase {

	/**
	 * Holds one "TYPE,min~max" entry per field, separated by '|', in the same order as the node
	 * names in PAY_NODE.
	 */
	private static final String PAY_RULE = "NAME,2~30|MOBILE,11~11|AMT,1~15";

	private static final String PAY_NODE = "NAME|MOBILE|AMT";

	/**
	 * Three CHINESE fields feed the bank name, province and city nodes used by the bank lookup
	 * tests.
	 */
	private static final String BANK_RULE = "CHINESE,3~30|CHINESE,3~30|CHINESE,3~30";

	private static final String BANK_NODE = "BANK_NAME|BANK_PROV|BANK_CITY";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException {
		return new CheckFileContent().execute(args, ctx);
	}

	/**
	 * 校验一个标题行加content的文件，每个字段的错误信息为“行号:节点名”
	 */
	private void check(String rule, String node, String content,
			String... more) throws HiException {
		// Nine fixed fields come first and extras after, so an extra with the same path, such as
		// "INP.MAX_ERROR_NUMBER=", overwrites the default 10 when run sets the nodes in order.
		String[] fields = new String[more.length + 9];
		// The title line is prepended because FILE_TITLE_NUMBER is 1, so row numbers in errors
		// count data rows; the second data row of the first test is reported as row 2.
		fields[0] = "INP.FILE_CONT=TITLE\n" + content;
		fields[1] = "INP.FILE_TITLE_NUMBER=1";
		// For PAY_RULE the split gives 3 entries, so FIELD_NUMBER=3.
		fields[2] = "INP.FIELD_NUMBER=" + rule.split("\\|").length;
		fields[3] = "INP.FIELD_RULE=" + rule;
		// Turns "NAME|MOBILE|AMT" into "#:NAME|#:MOBILE|#:AMT"; the tests then read such an error
		// back as "2:MOBILE" through errors().
		fields[4] = "INP.FIELD_ERROR_INFO=" + node.replaceAll("([^|]+)", "#:$1");
		fields[5] = "INP.FIELD_ETF_NODE=" + node;
		fields[6] = "INP.ETF_REC_NODE=REC";
		fields[7] = "INP.MAX_ERROR_NUMBER=10";
		fields[8] = "INP.BANK_INFO_ERROR_INFO=#:BANK|#:AREA|#:BRANCH";
		System.arraycopy(more, 0, fields, 9, more.length);
		// The component is expected to return 0 even when rows fail; the outcome is read from
		// OUT.MSG_CD instead.
		assertEquals(0, run(fields));
	}

	/**
	 * @return 列出的错误，“行号:信息”以空格分隔
	 */
	private String errors() {
		StringBuilder sb = new StringBuilder();
		// Uses ERROR_REC_NUM, the listed count, not ERROR_REC_TOT; a missing node makes parseInt
		// throw, so call this only after a run that writes it.
		int num = Integer.parseInt(root.getChildValue("ERROR_REC_NUM"));
		for (int i = 1; i <= num; i++) {
			// Entries are joined with a space and none after the last, for example "1:LOW 3:HIGH".
			sb.append(root.getGrandChildValue("ERROR_REC_" + i + ".ERROR_ROW"))
					.append(':')
					.append(root.getGrandChildValue("ERROR_REC_" + i + ".ERROR_INFO"))
					.append(i < num ? " " : "");
		}
		return sb.toString();
	}

	@Test
	public void checkListsTheRowsInError() throws Exception {
		check(PAY_RULE, PAY_NODE, "张三,13800138000,1.00\n李四,23800138000,1.5\n");
		assertEquals("TAM70016", out("MSG_CD"));
		assertEquals("1", root.getChildValue("ERROR_REC_TOT"));
		assertEquals("2:MOBILE", errors());
		// A failing file writes no REC_n records.
		assertNull(root.getChildNode("REC_1"));
		// An empty MAX_ERROR_NUMBER leaves ERROR_REC_TOT at 1 but lists nothing, so errors() gives
		// "".
		check(PAY_RULE, PAY_NODE, "李四,23800138000,1.5", "INP.MAX_ERROR_NUMBER=");
		assertEquals("TAM70016", out("MSG_CD"));
		assertEquals("1", root.getChildValue("ERROR_REC_TOT"));
		assertEquals("", errors());
	}

	@Test
	public void loadsACleanFileFromFilePath() throws Exception {
		File file = folder.newFile("pay.csv");
		FileOutputStream stream = new FileOutputStream(file);
		stream.write("标题\n张三,13800138000,1.00\nTom,13900139000,25\n".getBytes("UTF-8"));
		stream.close();
		// Inline content is empty and the rows come from the file, whose first line is its title;
		// two data rows give REC_NUM 2, with BAT_SEQ starting at 1.
		check(PAY_RULE, PAY_NODE, "", "INP.FILE_PATH=" + file.getPath());
		assertEquals("TAM00000", out("MSG_CD"));
		assertEquals("2", root.getChildValue("REC_NUM"));
		assertEquals("1", root.getGrandChildValue("REC_1.BAT_SEQ"));
		assertEquals("张三", root.getGrandChildValue("REC_1.NAME"));
		assertEquals("13900139000", root.getGrandChildValue("REC_2.MOBILE"));
		assertEquals("25", root.getGrandChildValue("REC_2.AMT"));
		// "张三," ends in an empty field, which passes STRING,0~20 and is stored as "".
		check("NAME,2~30|STRING,0~20", "NAME|MEMO", "张三,\nTom,x");
		assertEquals("TAM00000", out("MSG_CD"));
		assertEquals("", root.getGrandChildValue("REC_1.MEMO"));
	}

	@Test
	public void amountRangeListsRecordsBelowMinAndAboveMax() throws Exception {
		// 0.99 is below 1 (row 1) and 100.01 is above 100 (row 3), while 1 passes, so the minimum
		// is inclusive; the first RRC_ERROR_INFO entry is for low amounts and the second for high.
		check(PAY_RULE, PAY_NODE,
				"张三,13800138000,0.99\n李四,13800138000,1\nTom,13800138000,100.01",
				"INP.RRC_FLG=Y", "INP.ETF_AMT_FIELD=AMT", "INP.RRC_MIN_AMT=1",
				"INP.RRC_MAX_AMT=100", "INP.RRC_ERROR_INFO=#:LOW|#:HIGH");
		assertEquals("TAM70016", out("MSG_CD"));
		assertEquals("2", root.getChildValue("ERROR_REC_TOT"));
		assertEquals("1:LOW 3:HIGH", errors());
		check(PAY_RULE, PAY_NODE, "张三,13800138000,0.99", "INP.RRC_FLG=Y",
				"INP.ETF_AMT_FIELD=AMT", "INP.RRC_MIN_AMT=1", "INP.RRC_MAX_AMT=100",
				"INP.RRC_ERROR_INFO=#:LOW|#:HIGH", "INP.MAX_ERROR_NUMBER=");
		assertEquals("TAM70016", out("MSG_CD"));
	}

	@Test
	public void bankCheckWritesTheCodesIntoTheRecord() throws Exception {
		// Shenzhen has two branches; the record gets branch 102581000013 and the full bank and
		// city names in place of the short input.
		check(BANK_RULE, BANK_NODE, "工商,广东,深圳", "INP.BANK_INFO_FLG=Y");
		assertEquals("TAM00000", out("MSG_CD"));
		assertEquals("ICBC01", root.getGrandChildValue("REC_1.BANK_CODE"));
		assertEquals("中国工商银行", root.getGrandChildValue("REC_1.BANK_NAME"));
		assertEquals("深圳市", root.getGrandChildValue("REC_1.BANK_CITY"));
		assertEquals("44", root.getGrandChildValue("REC_1.BANK_COL_PROV"));
		assertEquals("4403", root.getGrandChildValue("REC_1.BANK_COL_CITY"));
		assertEquals("102581000013", root.getGrandChildValue("REC_1.LBNK_NO"));
		assertEquals("102", root.getGrandChildValue("REC_1.LBNK_CD"));
	}

	@Test
	public void bankCheckListsEachLookUpThatFails() throws Exception {
		// Each row fails one lookup against the seeded data: no 农业 bank, no 湖南/长沙 area, and no
		// branch in 汕头, matching the three BANK_INFO_ERROR_INFO entries in turn.
		check(BANK_RULE, BANK_NODE, "农业,广东,深圳\n工商,湖南,长沙\n工商,广东,汕头",
				"INP.BANK_INFO_FLG=Y");
		assertEquals("TAM70016", out("MSG_CD"));
		assertEquals("1:BANK 2:AREA 3:BRANCH", errors());
		check(BANK_RULE, BANK_NODE, "农业,广东,深圳", "INP.BANK_INFO_FLG=Y",
				"INP.MAX_ERROR_NUMBER=");
		assertEquals("TAM70016", out("MSG_CD"));
	}

	@Test
	public void addedNodesAreSetInEachRecord() throws Exception {
		// ADD_ETF_NODE and ADD_ETF_NODE_VALUE pair by position, giving CCY=CNY and STS=0 in every
		// record.
		check(PAY_RULE, PAY_NODE, "张三,13800138000,1\nTom,13900139000,2",
				"INP.ADD_ETF_FLG=Y", "INP.ADD_ETF_NODE=CCY|STS",
				"INP.ADD_ETF_NODE_VALUE=CNY|0");
		assertEquals("TAM00000", out("MSG_CD"));
		assertEquals("CNY", root.getGrandChildValue("REC_1.CCY"));
		assertEquals("0", root.getGrandChildValue("REC_2.STS"));
	}

	@Test
	public void eachRuleTypeRejectsWhatBreaksItsPatternOrLength() throws Exception {
		// Row 1 passes every rule and row 2 breaks each. In row 3 only C fails: "中文" passes
		// CHINESE,1~6 but "中文字" does not, so that limit is not a count of six characters.
		check("STRING,1~20|CHINESE,1~6|MOBILE,11~11|NAME,1~20|NUMBER,1~20|AMT,1~20|INTEGER,1~20",
				"S|C|M|N|NUM|A|I",
				"a（b）,中文,13800138000,John Smith,007,0.5,5\n"
						+ "a;b,ab,23800138000,Tom1,1a,1.234,0\n"
						+ "ab,中文字,13800138000,Tom,7,12,1");
		assertEquals("8", root.getChildValue("ERROR_REC_TOT"));
		assertEquals("2:S 2:C 2:M 2:N 2:NUM 2:A 2:I 3:C", errors());
	}

	@Test
	public void maxErrorNumberCapsTheListNotTheTotal() throws Exception {
		// Row 1 breaks all three fields ("1" is shorter than 2, "2" is not 11 digits, "x" is no
		// amount), so the total is 3. The cap of 2 lists the first two in field order.
		check(PAY_RULE, PAY_NODE, "1,2,x\nTom,13800138000,1", "INP.MAX_ERROR_NUMBER=2");
		assertEquals("3", root.getChildValue("ERROR_REC_TOT"));
		assertEquals("1:NAME 1:MOBILE", errors());
	}

	@Test
	public void badRowOrParametersStopTheCheck() throws Exception {
		// A row with two fields where three are expected gives TAM70016.
		check(PAY_RULE, PAY_NODE, "张三,13800138000");
		assertEquals("TAM70016", out("MSG_CD"));
		// A rule joined by ';' instead of ',' gives TAM70015, and so do two node names for three
		// rules.
		check("NAME;2~30|MOBILE,11~11|AMT,1~15", PAY_NODE, "张三,13800138000,1");
		assertEquals("TAM70015", out("MSG_CD"));
		check(PAY_RULE, "NAME|MOBILE", "张三,13800138000,1");
		assertEquals("TAM70015", out("MSG_CD"));
		assertNull(root.getChildNode("REC_1"));
	}
}
