/*
 * Tests QueryBankInfo against the rows seeded by ComponentTestCase, giving a bank name, province,
 * city and an optional branch name. The tests check OUT.MSG_CD and the looked-up codes and names.
 */
package com.brinofen.hicbcpac.user;

import static org.junit.Assert.assertEquals;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class QueryBankInfoTest extends ComponentTestCase {

	protected int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException {
		return new QueryBankInfo().execute(args, ctx);
	}

	private void query(String bankName, String prov, String city,
			String lbnkName) throws HiException {
		// The component is expected to return 0 even when nothing is found; the result is read
		// from OUT.MSG_CD.
		assertEquals(0, run("INP.BANK_NAME=" + bankName, "INP.BANK_PROV=" + prov,
				"INP.BANK_CITY=" + city, "INP.LBNK_NM=" + lbnkName));
	}

	@Test
	public void findsBankAreaAndTheCitysOnlyBranch() throws Exception {
		// Short names such as "工商", "广东" and "广州" find the full names; Guangzhou has one branch,
		// so it is returned.
		query("工商", "广东", "广州", "");
		assertEquals("TAM00000", out("MSG_CD"));
		assertEquals("ICBC01", out("BANK_CODE"));
		assertEquals("中国工商银行", out("BANK_NAME"));
		assertEquals("广东省", out("BANK_PROV"));
		assertEquals("广州市", out("BANK_CITY"));
		assertEquals("44", out("BANK_COL_PROV"));
		assertEquals("4401", out("BANK_COL_CITY"));
		assertEquals("102581000005", out("LBNK_NO"));
		assertEquals("中国工商银行广州分行", out("LBNK_NM"));
		assertEquals("102", out("LBNK_CD"));
	}

	@Test
	public void branchNameFindsItsBranchElseTheFirstByNumber() throws Exception {
		// "福田" matches the 102581000099 branch. "罗湖" matches none, so the query falls back to
		// 102581000013, the lower number, although it was inserted second.
		query("工商", "广东", "深圳", "福田");
		assertEquals("102581000099", out("LBNK_NO"));
		query("工商", "广东", "深圳", "罗湖");
		assertEquals("102581000013", out("LBNK_NO"));
		assertEquals("中国工商银行深圳分行", out("LBNK_NM"));
		assertEquals("TAM00000", out("MSG_CD"));
	}

	@Test
	public void blankInputGivesItsCode() throws Exception {
		// A lone space counts as blank and gives the same code as an unknown bank.
		query(" ", "广东", "深圳", "");
		assertEquals("TAM70105", out("MSG_CD"));
		query("工商", "", "深圳", "");
		assertEquals("TAM70106", out("MSG_CD"));
		query("工商", "广东", "", "");
		assertEquals("TAM70111", out("MSG_CD"));
	}

	@Test
	public void nothingFoundGivesItsCode() throws Exception {
		query("农业", "广东", "深圳", "");
		assertEquals("TAM70105", out("MSG_CD"));
		// 单引号不破坏SQL
		query("工商'", "广东", "深圳", "");
		assertEquals("TAM70105", out("MSG_CD"));
		query("工商", "湖南", "长沙", "");
		assertEquals("TAM70112", out("MSG_CD"));
		// Shantou has no branch, so a branch name does not help and the no-branch code is given.
		query("工商", "广东", "汕头", "福田");
		assertEquals("TAM70107", out("MSG_CD"));
	}

	@Test
	public void noInputNodeReturnsMinusOne() throws Exception {
		// With no INP node, the component returns -1 instead of setting a message code.
		assertEquals(-1, run("REQ.BANK_NAME=工商"));
	}
}
