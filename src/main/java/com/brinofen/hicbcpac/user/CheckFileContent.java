/*
 * Validates a comma-separated batch, taken from a file path or from inline text in the input ETF
 * node, against per-column type and length rules. On success it copies each data row into numbered
 * ETF records, then can run an amount range check, a bank, province, city and branch lookup
 * against database tables, and a step that stamps fixed values onto every record. execute drives
 * all stages in order, and each later stage reads the records the copy stage wrote. Results go to
 * MSG_CD under the output node and to numbered error records under the error node. The helper
 * methods reuse the logger and info flag that execute stores on the instance.
 */
package com.brinofen.hicbcpac.user;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 文件内容校验类
 */
public class CheckFileContent {

	/**
	 * Set by each execute call from the current message; the helper methods log through it, so
	 * they rely on execute having run first.
	 */
	private Logger log;
	/**
	 * Cached isInfoEnabled result for the current call; readFileContents logs its errors only when
	 * this is true.
	 */
	private boolean isInfo = false;

	// 整数正则表达式
	private static final String REGULAR_INTEGER = "^[1-9]\\d*$";

	// 金额正则表达式
	private static final String REGULAR_AMT = "^(([1-9]\\d{0,11})|0)(\\.\\d{1,2})?$";

	// 数字正则表达式
	private static final String REGULAR_NUMBER = "^[0-9]\\d*$";

	// 数字范围正则表达式 格式数字开头～数字结尾数字(不能为小数 可以为0)
	private static final String REGULAR_NUMBER_RANGE = "^(([1-9]\\d*)|0)\\~[1-9]\\d*$";

	// 手机号正则表达式
	private static final String REGULAR_MOBILE_NUMBER = "^1\\d{10}$";

	// 中文正则表达式
	private static final String REGULAR_CHINESE = "^[\\u4E00-\\u9FA5\\uFF00-\\uFFFF]*$";

	// 含有英文字母、中文、数字、特殊字符的正则表达式 ,，.。（）()特殊字符的正则表达式
	private static final String REGULAR_CHINESE_SPECIAL = "^[A-Za-z\\d\\u4E00-\\u9FA5\\uFF00-\\uFFFF,，.。（）()·]*$";

	// 姓名正则表达式
	private static final String REGULAR_NAME = "^([\\u4E00-\\u9FA5\\uFF00-\\uFFFF.·]*|[a-zA-Z]*|[a-zA-Z]*\\s{1}[a-zA-Z]*)$";
	
	/**
	 * Returns -1 only when the input node is missing; every other outcome returns 0, so callers
	 * must read MSG_CD. It is TAM00000 on success and TAM70016 for rejected data. It is TAM70010
	 * for any early return once the bank stage has started, and TAM70015 for parameter errors
	 * raised before that.
	 */
	public int execute(HiATLParam args, HiMessageContext ctx) throws HiException {

		// 获取上下文信息
		HiMessage msg = ctx.getCurrentMsg();

		// 初始化log日志
		log = HiLog.getLogger(msg);
		isInfo = log.isInfoEnabled();
		if (isInfo) {
			log.info("Atomic Components:[CheckFileContent ====> Begin]");
		}

		// 获取输入输出节点
		HiETF root = msg.getETFBody();
		String inpStr = HiArgUtils.getStringNotNull(args, "INP_DAT_NODE");
		String outStr = HiArgUtils.getStringNotNull(args, "OUT_DAT_NODE");

		// 获取输入数据节点
		HiETF inp = root.getChildNode(inpStr);
		if (inp == null) {
			log.error("Atomic Components:[INP_DAT Is Null]");
			return -1;
		}
		// Preset failure code: any early return below that does not overwrite it leaves TAM70015
		// as the result.
		root.setGrandChildNode(outStr + ".MSG_CD", "TAM70015");

		// 获取参数 组装字段规则 字段错误提示信息 每行字段落入的ETF节点 错误信息落入ETF节点 正确信息落入ETF节点
		String filePath = inp.getChildValue("FILE_PATH");
		String fileContents = inp.getChildValue("FILE_CONT");
		String fileTitleNumber = inp.getChildValue("FILE_TITLE_NUMBER");
		String fieldNumber = inp.getChildValue("FIELD_NUMBER");
		String fieldRule = inp.getChildValue("FIELD_RULE");
		String fieldErrorInfo = inp.getChildValue("FIELD_ERROR_INFO");
		String fieldETFNode = inp.getChildValue("FIELD_ETF_NODE");
		String etfErrorRECNode = inp.getChildValue("ETF_ERROR_REC_NODE");
		String etfRECNode = inp.getChildValue("ETF_REC_NODE");
		String maxErrorNumber = inp.getChildValue("MAX_ERROR_NUMBER");
		String rrcFlg = inp.getChildValue("RRC_FLG");
		String etfAMTField = inp.getChildValue("ETF_AMT_FIELD");
		String rrcMaxAMT = inp.getChildValue("RRC_MAX_AMT");
		String rrcMinAMT = inp.getChildValue("RRC_MIN_AMT");
		String rrcErrorInfo = inp.getChildValue("RRC_ERROR_INFO");
		String bankInfoFlg = inp.getChildValue("BANK_INFO_FLG");
		String bankInfoError = inp.getChildValue("BANK_INFO_ERROR_INFO");
		String addETFFlg = inp.getChildValue("ADD_ETF_FLG");
		String addETFNode = inp.getChildValue("ADD_ETF_NODE");
		String addETFNodeValue = inp.getChildValue("ADD_ETF_NODE_VALUE");

		// Default base name for error records, giving nodes such as ERROR_REC_TOT, ERROR_REC_NUM
		// and ERROR_REC_1.ERROR_ROW.
		if (isNull(etfErrorRECNode)) {
			// 错误记录落入ETF的根节点
			etfErrorRECNode = "ERROR_REC";
		}

		// 错误条目 校验错误的条数最大值
		int maxErrNum = 0;
		// With MAX_ERROR_NUMBER absent the cap stays 0, so errors are still counted into _TOT but
		// no error record is written; "0" itself is rejected because the positive-integer pattern
		// needs a leading 1-9.
		if (!isNull(maxErrorNumber)) {
			if (!Pattern.compile(REGULAR_INTEGER).matcher(maxErrorNumber)
					.find()) {
				log.error("Atomic Components:[MAX_ERROR_NUMBER Not Is Positive Integer]");
				return 0;
			}
			// A value beyond int range passes the pattern but makes Integer.valueOf throw.
			maxErrNum = Integer.valueOf(maxErrorNumber);
		}

		// 是否等于空 文本文件或内容二选一
		if (StringUtils.isBlank(filePath)) {
			if (StringUtils.isBlank(fileContents)) {
				log.error("Atomic Components:[FILE_PATH Or FILE_CONT Must Be A Bot Empty]");
				return 0;
			}
		} else {
			fileContents = readFileContents(filePath);
			if (isNull(fileContents)) {
				log.error("Atomic Components:[File Contents Is Null]");
				return 0;
			}
		}

		// 文件内容标题有几行
		if (!Pattern.compile(REGULAR_INTEGER).matcher(fileTitleNumber).find()) {
			log.error("Atomic Components:[FILE_TITLE_NUMBER Not Is Positive Integer]");
			return 0;
		}

		// 文件内容去除头和尾的空格
		fileContents = fileContents.trim();

		// 字段组装为正则表达式
		if (!Pattern.compile(REGULAR_INTEGER).matcher(fieldNumber).find()) {
			log.error("Param Error:[FIELD_NUMBER Not Is Positive Integer]");
			return 0;
		}
		int fieldNum = Integer.valueOf(fieldNumber);

		if (isNull(fieldRule)) {
			log.error("Atomic Components:[FIELD_RULE Is Null]");
			return 0;
		}
		// FIELD_RULE lists one rule per column separated by "|", each as TYPE,min~max, e.g.
		// NAME,1~20|MOBILE,11~11|AMT,1~15; FIELD_ERROR_INFO and FIELD_ETF_NODE need the same
		// number of "|" parts, matched by column position.
		String[] fieldRules = fieldRule.split("\\|");
		if (fieldRules.length != fieldNum) {
			log.error("Atomic Components:[FIELD_NUMBER And FIELD_RULE Does Not Match]");
			return 0;
		}

		// 字段错误提示信息
		String[] fieldErrorInfos = fieldErrorInfo.split("\\|");
		if (fieldErrorInfos.length != fieldNum) {
			log.error("Atomic Components:[FIELD_NUMBER And FIELD_ERROR_INFO Does Not Match]");
			return 0;
		}

		// 每行字段落入的ETF子节点
		String[] fieldETFNodes = fieldETFNode.split("\\|");
		if (fieldETFNodes.length != fieldNum) {
			log.error("Atomic Components:[FIELD_NUMBER And FIELD_ETF_NODE Does Not Match]");
			return 0;
		}

		String[] strs = null;
		String[] fieldLengthArray = null;

		// 每个字段的正则表达式
		List<Pattern> patternList = new ArrayList<Pattern>();

		// 最小字段的长度
		List<Integer> minFieldLength = new ArrayList<Integer>();

		// 最大字段的长度
		List<Integer> maxFieldLength = new ArrayList<Integer>();

		// Builds three lists indexed by column (pattern, minimum length, maximum length); the row
		// check looks them up by the same index j.
		for (int i = 0; i < fieldRules.length; i++) {

			// 规则格式: 类型,最小长度~最大长度
			strs = fieldRules[i].split("\\,");
			if (strs.length != 2) {
				log.error("Atomic Components:[FIELD_RULE Is Error]");
				return 0;
			}
			// STRING allows letters, digits, CJK, the U+FF00-U+FFFF block and the listed commas,
			// periods, brackets and middle dot, but no space. CHINESE allows only CJK and that
			// block, and MOBILE needs 11 digits starting with 1. NAME takes CJK text with dots, or
			// one or two runs of ASCII letters split by one whitespace character. NUMBER allows
			// leading zeros, AMT takes 0 or up to 12 integer digits plus up to 2 decimals, and
			// INTEGER takes a positive integer.
			if (strs[0].equals("STRING")) {

				// 英文字母、中文、数字、特殊字符的正则表达式
				patternList.add(Pattern.compile(REGULAR_CHINESE_SPECIAL));
			} else if (strs[0].equals("CHINESE")) {

				// 中文匹配
				patternList.add(Pattern.compile(REGULAR_CHINESE));
			} else if (strs[0].equals("MOBILE")) {

				// 手机号
				patternList.add(Pattern.compile(REGULAR_MOBILE_NUMBER));
			} else if (strs[0].equals("NAME")) {

				// 姓名
				patternList.add(Pattern.compile(REGULAR_NAME));
			} else if (strs[0].equals("NUMBER")) {

				// 数字
				patternList.add(Pattern.compile(REGULAR_NUMBER));
			} else if (strs[0].equals("AMT")) {

				// 金额
				patternList.add(Pattern.compile(REGULAR_AMT));
			} else if (strs[0].equals("INTEGER")) {

				// 正整数
				patternList.add(Pattern.compile(REGULAR_INTEGER));
			} else {
				log.error("Atomic Components:[FIELD_RULE Is Error]");
				return 0;
			}

			// 验证字段长度
			if (!Pattern.compile(REGULAR_NUMBER_RANGE).matcher(strs[1]).find()) {
				log.error("Atomic Components:[Param FIELD_RULE Is Error]");
				return 0;
			}

			// 按“~”切割出最小长度和最大长度
			fieldLengthArray = strs[1].split("\\~");
			minFieldLength.add(Integer.valueOf(fieldLengthArray[0]));
			maxFieldLength.add(Integer.valueOf(fieldLengthArray[1]));
		}

		// 错误单据信息
		List<String> errorList = new ArrayList<String>();

		// 行内容
		String[] rowArray = null;

		// 每行每个字段
		String rowField = "";

		// 每个字段的规则
		Pattern patternField = null;

		// 每个字段的长度
		int rowFieldLength = 0;

		// 文件行
		String[] fileContentsArray = fileContents.split("\n");

		// 批量笔数
		int row = 0;

		// Counts every failing field, even past the cap, and becomes the _TOT value; errorList
		// keeps at most maxErrNum messages.
		int errorNo = 0;

		if (isInfo) {
			log.info("Atomic Components:[Check File Content Begin ====> "
					+ System.currentTimeMillis() + "]");
		}

		// Index i counts lines from the top of the trimmed content, row counts data lines from 1;
		// with one header line, i = 1 is row 1. A carriage return from \r\n endings ends up in the
		// last field, where trim removes it.
		for (int i = 0; i < fileContentsArray.length; i++) {

			// 若为标题行则跳过
			if (i >= Integer.valueOf(fileTitleNumber)) {

				// 批量笔数
				row++;
				// Two passes are needed because replaceAll does not rescan its own output: ",,,"
				// becomes ", ,," after one pass and ", , ," after the second. The added spaces are
				// trimmed below, and limit -1 keeps trailing empty fields, so "a,b," yields three
				// fields.
				rowArray = fileContentsArray[i].replaceAll(",,", ", ,")
						.replaceAll(",,", ", ,").split("\\,", -1);
				// A line with the wrong column count aborts the whole check at once with TAM70016,
				// before _TOT or any error record is written.
				if (rowArray.length != fieldNum) {
					log.error("Atomic Components:[File Contents Row " + row
							+ " ,Is Error! Row Content("
							+ fileContentsArray[i] + ")]");
					root.setGrandChildNode(outStr + ".MSG_CD", "TAM70016");
					return 0;
				}
				for (int j = 0; j < rowArray.length; j++) {
					rowField = rowArray[j].trim();

					// 获取每个字段中文的字节长度
					try {
						// Length is the byte count in the platform default charset, since
						// ISO-8859-1 decoding gives one char per byte: under UTF-8 a CJK character
						// counts 3, so a two-character Chinese name has length 6; under GBK it
						// counts 2.
						rowFieldLength = new String(rowField.getBytes(),
								"ISO8859-1").length();
					} catch (Exception e) {
						log.error("Atomic Components:[Transcoding Exception:"
								+ e.getMessage() + "]");
					}
					// Each field yields at most one error: a length failure skips the pattern
					// test. Either failure adds the column's message with every "#" replaced by
					// the row number, so "#:bad mobile" at row 4 becomes "4:bad mobile".
					if (minFieldLength.get(j) <= rowFieldLength
							&& rowFieldLength <= maxFieldLength.get(j)) {
						patternField = patternList.get(j);
						if (!patternField.matcher(rowField).find()) {
							errorNo++;
							if (errorNo <= maxErrNum) {
								errorList.add(fieldErrorInfos[j].replaceAll(
										"#", String.valueOf(row)));
							}
						}
					} else {
						errorNo++;
						if (errorNo <= maxErrNum) {
							errorList.add(fieldErrorInfos[j].replaceAll("#",
									String.valueOf(row)));
						}
					}
				}
			}
		}

		if (isInfo) {
			log.info("Atomic Components:[Check File Content End ====> "
					+ System.currentTimeMillis() + "]");
		}

		// 设置错误总笔数
		root.setChildValue(etfErrorRECNode + "_TOT", String.valueOf(errorNo));

		// _TOT holds the full error count, _NUM only the records written, capped by maxErrNum; 30
		// errors with a cap of 10 give _TOT 30 and _NUM 10.
		if (errorNo != 0) {
			log.error("Atomic Components:[Error Node Number ====> "
					+ errorList.size() + "]");
			log.error("Atomic Components:[File Content Error To ETF REC Node ====> "
					+ etfErrorRECNode + "]");

			int errorId = 1;
			String[] errorInfo = null;
			Iterator<String> iterator = errorList.iterator();
			while (iterator.hasNext()) {
				String errorStr = iterator.next();
				// Each message must contain exactly one ":"; the part before it becomes ERROR_ROW
				// and the part after it ERROR_INFO. Any other count aborts with MSG_CD still
				// TAM70015, leaving the records already written.
				errorInfo = errorStr.split("\\:");
				if (errorInfo.length != 2) {
					log.error("Atomic Components:[Check File Content ["
							+ errorStr + "] Not Is Error]");
					return 0;
				}
				root.setGrandChildNode(etfErrorRECNode + "_" + errorId
						+ ".ERROR_ROW", errorInfo[0]);
				root.setGrandChildNode(etfErrorRECNode + "_" + errorId
						+ ".ERROR_INFO", errorInfo[1]);
				errorId++;
			}
			root.setChildValue(etfErrorRECNode + "_NUM",
					String.valueOf(errorList.size()));
			if (isInfo) {
				log.info("Atomic Components:[CheckFileContent ====> End]");
			}

			root.setGrandChildNode(outStr + ".MSG_CD", "TAM70016");
			return 0;
		} else {
			// Without ETF_REC_NODE the rows are only validated; the amount, bank and extra-node
			// stages are skipped because they read the copied records.
			if (!isNull(etfRECNode)) {
				if (isInfo) {
					log.info("Atomic Components:[File Content To ETF Begin ====> "
							+ System.currentTimeMillis() + "]");
				}
				row = 0;
				// Same header skip and comma handling as the check pass, so row numbers match
				// those in error messages; each row becomes etfRECNode_<row> with BAT_SEQ plus one
				// child per column named by FIELD_ETF_NODE.
				for (int i = 0; i < fileContentsArray.length; i++) {

					// 若为标题行则跳过
					if (i >= Integer.valueOf(fileTitleNumber)) {

						// 笔数
						row++;
						rowArray = fileContentsArray[i].replaceAll(",,", ", ,")
								.replaceAll(",,", ", ,").split("\\,", -1);
						root.setGrandChildNode(etfRECNode + "_" + row
								+ ".BAT_SEQ", String.valueOf(row));
						for (int j = 0; j < rowArray.length; j++) {
							rowField = rowArray[j].trim();
							root.setGrandChildNode(etfRECNode + "_" + row + "."
									+ fieldETFNodes[j], rowField);
						}
					}
				}
				// Data row count; the later stages loop from 1 up to it.
				root.setChildValue(etfRECNode + "_NUM", String.valueOf(row));
				if (isInfo) {
					log.info("Atomic Components:[File Content To ETF End ====> "
							+ System.currentTimeMillis() + "]");
					log.info("Atomic Components:[File Content To ETF REC Node ====> "
							+ etfRECNode + "]");
				}
				// Amount stage: compares the copied field named by ETF_AMT_FIELD with RRC_MIN_AMT
				// and RRC_MAX_AMT as inclusive limits; RRC_ERROR_INFO holds exactly two templates,
				// below-minimum first, then above-maximum.
				if (!isNull(rrcFlg) && rrcFlg.equals("Y")) {
					if (isNull(etfAMTField, rrcMaxAMT, rrcMinAMT, rrcErrorInfo)) {
						log.error("Atomic Components:[ETF_AMT_FIELD, RRC_MAX_AMT, RRC_MIN_AMT,RRC_ERROR_INFO Is Null]");
						return 0;
					}

					String[] rrcErrorInfos = rrcErrorInfo.split("\\|");

					if (rrcErrorInfos.length != 2) {
						log.error("Atomic Components:[RRC_ERROR_INFO Is Error]");
						return 0;
					}

					// 校验金额上下限格式
					if (!Pattern.compile(REGULAR_AMT).matcher(rrcMaxAMT)
							.find()) {
						log.error("Atomic Components:[RRC_MAX_AMT Not Is AMT]");
						return 0;
					}
					if (!Pattern.compile(REGULAR_AMT).matcher(rrcMinAMT)
							.find()) {
						log.error("Atomic Components:[RRC_MIN_AMT Not Is AMT]");
						return 0;
					}

					HiAmt maxAMT = new HiAmt(rrcMaxAMT);
					HiAmt minAMT = new HiAmt(rrcMinAMT);
					String amtStr = null;
					HiAmt amt = null;
					// Counters restart here, so _TOT written below reflects only amount errors;
					// the same cap maxErrNum applies.
					errorNo = 0;
					errorList = new ArrayList<String>();
					if (isInfo) {
						log.info("Atomic Components:[RRC Begin ====> "
								+ System.currentTimeMillis() + "]");
					}

					// Reads back the trimmed values the copy pass wrote, by record number 1 to
					// row.
					for (int i = 1; i <= row; i++) {
						amtStr = root.getGrandChildValue(etfRECNode + "_" + i
								+ "." + etfAMTField);
						// An empty amount cannot be compared, so the stage stops with TAM70016 and
						// no error record.
						if (isNull(amtStr)) {
							root.setGrandChildNode(outStr + ".MSG_CD",
									"TAM70016");
							log.error("Atomic Components:[[" + amtStr
									+ "] Not Is AMT]");
							return 0;
						}
						amt = new HiAmt(amtStr);
						// With limits 10 and 500: 9.99 takes the first template, 500.01 the
						// second, and 10 or 500 pass.
						if (minAMT.compareTo(amt) > 0) {
							errorNo++;
							if (errorNo <= maxErrNum) {
								errorList.add(rrcErrorInfos[0].replaceAll("#",
										String.valueOf(i)));
							}
						} else if (maxAMT.compareTo(amt) < 0) {
							errorNo++;
							if (errorNo <= maxErrNum) {
								errorList.add(rrcErrorInfos[1].replaceAll("#",
										String.valueOf(i)));
							}
						}
					}
					// 设置错误总笔数
					root.setChildValue(etfErrorRECNode + "_TOT",
							String.valueOf(errorNo));
					if (isInfo) {
						log.info("Atomic Components:[RRC End ====> "
								+ System.currentTimeMillis() + "]");
					}

					if (errorNo != 0) {
						log.error("Atomic Components:[RRC Error Node Number ====> "
								+ errorList.size() + "]");
						log.error("Atomic Components:[RRC Error To ETF REC Node ====> "
								+ etfErrorRECNode + "]");

						int errorId = 1;
						String[] errorInfo = null;
						Iterator<String> iterator = errorList.iterator();
						while (iterator.hasNext()) {
							String errorStr = iterator.next();
							errorInfo = errorStr.split("\\:");
							if (errorInfo.length != 2) {
								log.error("Atomic Components:[RRC ["
										+ errorStr + "] Not Is Error]");
								return 0;
							}
							root.setGrandChildNode(etfErrorRECNode + "_"
									+ errorId + ".ERROR_ROW", errorInfo[0]);
							root.setGrandChildNode(etfErrorRECNode + "_"
									+ errorId + ".ERROR_INFO", errorInfo[1]);
							errorId++;
						}
						root.setChildValue(etfErrorRECNode + "_NUM",
								String.valueOf(errorList.size()));
						if (isInfo) {
							log.info("Atomic Components:[RRC ====> End]");
						}

						root.setGrandChildNode(outStr + ".MSG_CD",
								"TAM70016");
						return 0;
					}
				}

				// Bank stage: resolves each record's bank, province, city and branch from tables
				// and writes back stored names and codes. MSG_CD switches to TAM70010 first.
				// BANK_INFO_ERROR_INFO is read by index: 0 for an unknown bank, 1 for an unknown
				// province or city, 2 when no branch is found.
				if (!isNull(bankInfoFlg) && bankInfoFlg.equals("Y")) {
					root.setGrandChildNode(outStr + ".MSG_CD", "TAM70010");

					errorNo = 0;
					errorList = new ArrayList<String>();

					String bankName = null;
					String lbnkName = null;
					String bankProv = null;
					String bankCity = null;
					String rec = null;
					Map map = null;

					String[] bankInfoErrors = bankInfoError.split("\\|");

					if (isInfo) {
						log.info("Atomic Components:[Check Bank Info Begin ====> "
								+ System.currentTimeMillis() + "]");
					}

					for (int i = 1; i <= row; i++) {
						rec = etfRECNode + "_" + i;
						bankName = root.getGrandChildValue(rec + ".BANK_NAME");

						lbnkName = root.getGrandChildValue(rec + ".LBNK_NM");

						bankProv = root.getGrandChildValue(rec + ".BANK_PROV");

						bankCity = root.getGrandChildValue(rec + ".BANK_CITY");

						// BANK_NAME, BANK_PROV and BANK_CITY must be present in every record or
						// the whole stage stops; LBNK_NM may be empty.
						if (isNull(bankName, bankProv, bankCity)) {
							log.error("Atomic Components:[Check Bank Info Error BANK_CITY,BANK_PROV,BANK_NAME Is Null]");
							return 0;
						}

						// 获取数据库操作对象
						HiDataBaseUtil db = ctx.getDataBaseUtil();
						// The bank name is matched as a substring; when found, the stored name
						// replaces the file's name, and CORP_ORG and LBNK_CD feed the later steps.
						map = getOrgNo(db, bankName);
						if (map == null) {
							errorNo++;
							if (errorNo <= maxErrNum) {
								errorList.add(bankInfoErrors[0].replaceAll("#",
										String.valueOf(i)));
							}
						} else {
							String orgNo = (String) map.get("CORP_ORG");
							String lbnkCd = (String) map.get("LBNK_CD");

							if (!bankName.equals(map.get("BNK_NM"))) {
								bankName = (String) map.get("BNK_NM");
							}

							// Province and city are matched by name prefix, with the city required
							// to sit under that province.
							map = getProvCityNo(db, bankProv, bankCity);
							if (map == null) {
								errorNo++;
								if (errorNo <= maxErrNum) {
									errorList.add(bankInfoErrors[1]
											.replaceAll("#", String.valueOf(i)));
								}
							} else {
								String provCd = (String) map.get("PROV_CD");
								String cityCd = (String) map.get("CITY_CD");

								if (!bankProv.equals(map.get("PROV_NM"))) {
									bankProv = (String) map.get("PROV_NM");
								}
								if (!bankCity.equals(map.get("CITY_NM"))) {
									bankCity = (String) map.get("CITY_NM");
								}
								String lbnkNo = "";
								// Without a branch name, the branch is picked by province, city
								// and bank code alone. With one, a name match is tried first and
								// the city-wide pick is the fallback, so an unmatched branch name
								// still resolves if the city has any branch of that bank.
								if (isNull(lbnkName)) {
									map = getLinkNoByCity(db, provCd, cityCd, lbnkCd);
									if (map == null) {
										errorNo++;
										if (errorNo <= maxErrNum) {
											errorList.add(bankInfoErrors[2]
													.replaceAll("#",
															String.valueOf(i)));
										}
										// A record that fails here, or at the bank or city lookup,
										// gets none of the code nodes below; the loop moves on to
										// the next record.
										continue;
									} else {
										lbnkNo = (String) map.get("LBNK_NO");
										lbnkName = (String) map.get("LBNK_NM");
									}
								} else {
									map = getLinkNoByName(db, lbnkName, provCd,
											cityCd, lbnkCd);
									if (map == null) {

										map = getLinkNoByCity(db, provCd, cityCd,
												lbnkCd);
									}
									if (map == null) {
										errorNo++;
										if (errorNo <= maxErrNum) {
											errorList.add(bankInfoErrors[2]
													.replaceAll("#",
															String.valueOf(i)));
										}
										continue;
									} else {
										lbnkNo = (String) map.get("LBNK_NO");
										if (!lbnkName.equals(map.get("LBNK_NM")))
											lbnkName = (String) map
													.get("LBNK_NM");
									}
								}

								// Written only when every lookup succeeded; BANK_NAME, BANK_PROV,
								// BANK_CITY and LBNK_NM are overwritten with the stored names.
								root.setGrandChildNode(
										rec + ".BANK_CODE", orgNo);
								root.setGrandChildNode(
										rec + ".BANK_NAME", bankName);
								root.setGrandChildNode(rec
										+ ".BANK_PROV", bankProv);
								root.setGrandChildNode(rec
										+ ".BANK_CITY", bankCity);
								root.setGrandChildNode(rec
										+ ".BANK_COL_PROV", provCd);
								root.setGrandChildNode(rec
										+ ".BANK_COL_CITY", cityCd);
								root.setGrandChildNode(rec
										+ ".LBNK_NO", lbnkNo);
								root.setGrandChildNode(
										rec + ".LBNK_NM", lbnkName);
								root.setGrandChildNode(rec
										+ ".LBNK_CD", lbnkCd);
							}
						}
					}

					root.setChildValue(etfErrorRECNode + "_TOT",
							String.valueOf(errorNo));

					if (isInfo) {
						log.info("Atomic Components:[Check Bank Info End ====> "
								+ System.currentTimeMillis() + "]");
					}
					if (errorNo != 0) {
						log.error("Atomic Components:[Check Bank Info Error Node Number ====> "
								+ errorList.size() + "]");
						log.error("Atomic Components:[Check Bank Info Error To ETF REC Node ====> "
								+ etfErrorRECNode + "]");

						int errorId = 1;
						String[] errorInfo = null;
						Iterator<String> iterator = errorList.iterator();
						while (iterator.hasNext()) {
							String errorStr = iterator.next();
							// Same colon rule as the validation stage; a message that breaks it
							// aborts with MSG_CD still TAM70010.
							errorInfo = errorStr.split("\\:");
							if (errorInfo.length != 2) {
								log.error("Atomic Components:[Check Bank Info ["
										+ errorStr + "] Not Is Error]");
								return 0;
							}
							root.setGrandChildNode(etfErrorRECNode + "_"
									+ errorId + ".ERROR_ROW", errorInfo[0]);
							root.setGrandChildNode(etfErrorRECNode + "_"
									+ errorId + ".ERROR_INFO", errorInfo[1]);
							errorId++;
						}
						root.setChildValue(etfErrorRECNode + "_NUM",
								String.valueOf(errorList.size()));
						if (isInfo) {
							log.info("Atomic Components:[CheckFileContent ====> End]");
						}

						root.setGrandChildNode(outStr + ".MSG_CD",
								"TAM70016");
						return 0;
					}
				}

				// 增加ETF节点 需要处理的字段
				if (!isNull(addETFFlg) && addETFFlg.equals("Y")) {
					// ADD_ETF_NODE and ADD_ETF_NODE_VALUE are "|" lists paired by position;
					// CHNL|STS with WEB|0 sets CHNL=WEB and STS=0 on every record, and BAT_SEQ is
					// rewritten with the same row number.
					if (isNull(addETFNode, addETFNodeValue)) {
						log.error("Atomic Components:[ADD_ETF_NODE, ADD_ETF_NODE_VALUE Is Null]");
						return 0;
					}

					String[] addETFNodes = addETFNode.split("\\|");
					String[] addETFNodeValues = addETFNodeValue.split("\\|");

					if (addETFNodes.length != addETFNodeValues.length) {
						log.error("Atomic Components:[ADD_ETF_NODE, ADD_ETF_NODE_VALUE Does Not Match]");
						return 0;
					}

					if (isInfo) {
						log.info("Atomic Components:[Add ETF REC Node Begin ====> "
								+ System.currentTimeMillis() + "]");
					}

					for (int i = 1; i <= row; i++) {
						root.setGrandChildNode(etfRECNode + "_" + i
								+ ".BAT_SEQ", String.valueOf(i));
						for (int j = 0; j < addETFNodes.length; j++) {
							root.setGrandChildNode(etfRECNode + "_" + i + "."
									+ addETFNodes[j], addETFNodeValues[j]);
						}
					}

					if (isInfo) {
						log.info("Atomic Components:[Add ETF REC Node End ====> "
								+ System.currentTimeMillis() + "]");
					}
				}
			} else {
				if (isInfo) {
					log.info("Atomic Components:[File Content Not To ETF REC Node]");
				}
			}
		}

		// 校验通过，返回成功信息
		root.setGrandChildNode(outStr + ".MSG_CD", "TAM00000");
		if (isInfo) {
			log.info("Atomic Components:[CheckFileContent ====> End]");
		}
		return 0;
	}

	/**
	 * 读取文件内容
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件内容，读取失败时为null
	 */
	private String readFileContents(String filePath) {
		// Returns null for a missing path or a read error, which execute treats like empty
		// content, as it does an empty file.
		File file = new File(filePath);

		if (!file.exists()) {
			if (isInfo) {
				log.error("File Path Error:[Not Exists]");
			}
			return null;
		}

		StringBuffer sb = new StringBuffer();
		Scanner scanner = null;
		try {
			// The delimiter is the two characters "/n", not a line break, so real line breaks stay
			// inside the tokens and reach execute, which splits on them; any "/n" text in the file
			// is dropped when the tokens are joined.
			scanner = new Scanner(file).useDelimiter("/n");
			while (scanner.hasNext()) {
				sb.append(scanner.next());
			}
		} catch (Exception e) {
			if (isInfo) {
				log.error("Read File Error:[Is Exception:" + e.getMessage()
						+ "]");
			}
			return null;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return sb.toString();
	}

	/**
	 * 判断参数是否为空
	 * 
	 * @param args
	 * @return 任一参数为null或空白时为true
	 */
	private boolean isNull(String... args) {
		// True as soon as any argument is null or only whitespace; with no arguments it returns
		// false.
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null || args[i].trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * 
	 * @param value
	 * @return 转义后的值，null时原样返回
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the SQL string literal, e.g. a'b
		// becomes a''b; % and _ are left as they are and still act as LIKE wildcards.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 通过银行名称获取银行机构代码
	 * 
	 * @param db
	 * @param bankName
	 * @return 查询结果，无记录时为null
	 * @throws HiException
	 */
	private Map getOrgNo(HiDataBaseUtil db, String bankName) throws HiException {
		// The name is wrapped in % on both sides, so any BNK_NM containing it matches; an empty
		// map from readRecord becomes null for the caller.
		String sql = "SELECT LBNK_CD,BNK_NM,CORP_ORG FROM CMMTBKCD WHERE BNK_NM LIKE '%"
				+ escapeSql(bankName) + "%'";
		if (isInfo) {
			log.info("EXEC SQL ====> [" + sql + "]");
		}
		Map map = db.readRecord(sql);
		if (map.size() == 0) {
			return null;
		}
		return map;
	}

	/**
	 * 通过省份和城市获取省份代码和城市代码
	 * 
	 * @param db
	 * @param bankProv
	 * @param bankCity
	 * @return 查询结果，无记录时为null
	 * @throws HiException
	 */
	private Map getProvCityNo(HiDataBaseUtil db, String bankProv,
			String bankCity) throws HiException {
		// Self-join of the area table: C is the province row and R a city row whose SUP_CD is that
		// province's code; both names match as prefixes.
		String sql = "SELECT R.AREA_CD CITY_CD,R.AREA_NM CITY_NM,C.AREA_CD PROV_CD,C.AREA_NM PROV_NM FROM CMMTPACR C ,CMMTPACR R WHERE  C.AREA_CD = R.SUP_CD AND C.AREA_NM LIKE '"
				+ escapeSql(bankProv)
				+ "%' AND  R.AREA_NM LIKE '"
				+ escapeSql(bankCity)
				+ "%'";
		if (isInfo) {
			log.info("EXEC SQL ====> [" + sql + "]");
		}
		Map map = db.readRecord(sql);
		if (map.size() == 0) {
			return null;
		}
		return map;
	}

	/**
	 * 通过网点名称、省份代码、城市代码、银行机构代码获取银行网点号
	 * 
	 * @param db
	 * @param lbnkName
	 * @param provCd
	 * @param cityCd
	 * @param lbnkCd
	 * @return 查询结果，无记录时为null
	 * @throws HiException
	 */
	private Map getLinkNoByName(HiDataBaseUtil db, String lbnkName, String provCd,
			String cityCd, String lbnkCd) throws HiException {
		// Substring match on the branch name within one province, city and bank code; rows come
		// ordered by LBNK_NO and only the first list element is returned.
		String sql = "SELECT LBNK_NO,LBNK_NM FROM CMMTBKIN WHERE LBNK_NM LIKE '%"
				+ escapeSql(lbnkName)
				+ "%' AND PROV_CD = '"
				+ escapeSql(provCd)
				+ "' AND CITY_CD = '"
				+ escapeSql(cityCd)
				+ "' AND LBNK_CD = '"
				+ escapeSql(lbnkCd)
				+ "' ORDER BY LBNK_NO ASC";
		if (isInfo) {
			log.info("EXEC SQL ====> [" + sql + "]");
		}
		List list = db.execQuery(sql, 2);
		if (list.size() == 0) {
			return null;
		}

		return (Map) list.get(0);
	}

	/**
	 * 通过省份代码、城市代码、银行机构代码获取银行网点号
	 * 
	 * @param db
	 * @param provCd
	 * @param cityCd
	 * @param lbnkCd
	 * @return 查询结果，无记录时为null
	 * @throws HiException
	 */
	private Map getLinkNoByCity(HiDataBaseUtil db, String provCd, String cityCd,
			String lbnkCd) throws HiException {
		// The name lookup without the name filter: the first row in LBNK_NO order among the bank's
		// branches in that city.
		String sql = "SELECT LBNK_NO,LBNK_NM FROM CMMTBKIN WHERE PROV_CD = '"
				+ escapeSql(provCd) + "' AND CITY_CD = '" + escapeSql(cityCd)
				+ "' AND LBNK_CD = '" + escapeSql(lbnkCd)
				+ "' ORDER BY LBNK_NO ASC";
		if (isInfo) {
			log.info("EXEC SQL ====> [" + sql + "]");
		}
		List list = db.execQuery(sql, 2);
		if (list.size() == 0) {
			return null;
		}

		return (Map) list.get(0);
	}

}
