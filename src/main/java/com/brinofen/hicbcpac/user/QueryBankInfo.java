/*
 * Resolves a bank name, province and city taken from an input message node into stored bank, area
 * and branch codes, and writes them under an output node. execute validates three required fields
 * and then chains lookups: bank by name, province and city pair, then a branch found either by
 * name or by city. Each lookup's codes feed the next query. A failed check or empty lookup writes
 * a distinct message code and returns 0, while a missing input node returns -1 with no code
 * written. Stored names replace the caller's text in the output when they differ.
 */
package com.brinofen.hicbcpac.user;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryBankInfo
{

    /**
     * Returns -1 only when the node named by INP_DAT_NODE is absent; every other completed path
     * returns 0, and callers tell the outcomes apart by the MSG_CD child of the output node.
     */
    public int execute(HiATLParam args, HiMessageContext ctx)
        throws HiException
    {
        int ri = -1;
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        // Checked once and passed into every lookup, so log lines are only assembled when info
        // level is enabled.
        boolean isInfo = log.isInfoEnabled();
        if(isInfo)
            log.info("Atomic Components:[QueryBankLinkNo ====> Begin]");
        HiETF root = msg.getETFBody();
        String inpStr = HiArgUtils.getStringNotNull(args, "INP_DAT_NODE");
        String outStr = HiArgUtils.getStringNotNull(args, "OUT_DAT_NODE");
        HiETF inp = root.getChildNode(inpStr);
        if(inp == null)
        {
            log.error("Error:[INP_DAT Is Null]");
            return ri;
        }
        // Default code written before validation; it stays in place if a lookup throws before any
        // later code is set.
        root.setGrandChildNode(outStr + ".MSG_CD", "TAM70010");
        String bankName = inp.getChildValue("BANK_NAME");
        String lbnkName = inp.getChildValue("LBNK_NM");
        String bankProv = inp.getChildValue("BANK_PROV");
        String bankCity = inp.getChildValue("BANK_CITY");
        String accNo = inp.getChildValue("BANK_ACC_NO");
        // Name, province and city are required; the branch name is optional and the account number
        // is only logged.
        if(StringUtils.isBlank(bankName))
        {
            root.setGrandChildNode(outStr + ".MSG_CD", "TAM70105");
            log.error("Param Error:[BANK_NAME Is Null]");
            return 0;
        }
        if(StringUtils.isBlank(bankProv))
        {
            root.setGrandChildNode(outStr + ".MSG_CD", "TAM70106");
            log.error("Param Error:[BANK_PROV Is Null]");
            return 0;
        }
        if(StringUtils.isBlank(bankCity))
        {
            root.setGrandChildNode(outStr + ".MSG_CD", "TAM70111");
            log.error("Param Error:[BANK_CITY Is Null]");
            return 0;
        }
        if(isInfo)
            log.info("Input Param:[BANK_NAME=" + bankName + "],[LBNK_NM=" + lbnkName + "],[BANK_PROV=" + bankProv + "],[BANK_CITY=" + bankCity + "],[BANK_ACC_NO=" + accNo + "]");
        HiDataBaseUtil db = ctx.getDataBaseUtil();
        // The bank is matched by substring, so an input such as "Agri" finds a row whose BNK_NM
        // contains it; CORP_ORG and LBNK_CD from that row drive the branch query.
        Map map = getOrgNo(db, isInfo, log, bankName);
        if(map == null)
        {
            root.setGrandChildNode(outStr + ".MSG_CD", "TAM70105");
            return 0;
        }
        String orgNo = (String)map.get("CORP_ORG");
        String lbnkCd = (String)map.get("LBNK_CD");
        // The stored name replaces the caller's text, so a partial input like "Agri" is output as
        // the full stored name.
        if(!bankName.equals(map.get("BNK_NM")))
            bankName = (String)map.get("BNK_NM");
        // The returned province and city codes must both be present before the branch tables can
        // be searched.
        map = getProvCityNo(db, isInfo, log, bankProv, bankCity);
        if(map == null)
        {
            root.setGrandChildNode(outStr + ".MSG_CD", "TAM70112");
            return 0;
        }
        String provCd = (String)map.get("PROV_CD");
        String cityCd = (String)map.get("CITY_CD");
        if(!bankProv.equals(map.get("PROV_NM")))
            bankProv = (String)map.get("PROV_NM");
        if(!bankCity.equals(map.get("CITY_NM")))
            bankCity = (String)map.get("CITY_NM");
        String lbnkNo = "";
        // Without a branch name, the branch is chosen purely from the province, city and bank
        // codes.
        if(StringUtils.isBlank(lbnkName))
        {
            map = getLinkNoByCity(db, isInfo, log, provCd, cityCd, lbnkCd);
            if(map == null)
            {
                root.setGrandChildNode(outStr + ".MSG_CD", "TAM70107");
                return 0;
            }
            lbnkNo = (String)map.get("LBNK_NO");
            lbnkName = (String)map.get("LBNK_NM");
        } else
        {
            // A branch name that matches nothing in that city falls back to the city-wide query,
            // so the lookup fails only when both queries come back empty.
            map = getLinkNoByName(db, isInfo, log, lbnkName, provCd, cityCd, lbnkCd);
            if(map == null)
                map = getLinkNoByCity(db, isInfo, log, provCd, cityCd, lbnkCd);
            if(map == null)
            {
                root.setGrandChildNode(outStr + ".MSG_CD", "TAM70107");
                return 0;
            }
            lbnkNo = (String)map.get("LBNK_NO");
            if(!lbnkName.equals(map.get("LBNK_NM")))
                lbnkName = (String)map.get("LBNK_NM");
        }
        // None of these children are written on any failure path, because each failure returns
        // before this point.
        root.setGrandChildNode(outStr + ".BANK_CODE", orgNo);
        root.setGrandChildNode(outStr + ".BANK_NAME", bankName);
        root.setGrandChildNode(outStr + ".BANK_PROV", bankProv);
        root.setGrandChildNode(outStr + ".BANK_CITY", bankCity);
        root.setGrandChildNode(outStr + ".BANK_COL_PROV", provCd);
        root.setGrandChildNode(outStr + ".BANK_COL_CITY", cityCd);
        root.setGrandChildNode(outStr + ".LBNK_NO", lbnkNo);
        root.setGrandChildNode(outStr + ".LBNK_NM", lbnkName);
        root.setGrandChildNode(outStr + ".LBNK_CD", lbnkCd);
        // The success code overwrites the default set before validation.
        root.setGrandChildNode(outStr + ".MSG_CD", "TAM00000");
        ri = 0;
        if(isInfo)
        {
            log.info("Output Param:[BANK_CODE=" + orgNo + "],[BANK_NAME=" + bankName + "],[LBNK_NO=" + lbnkNo + "],[LBNK_NM=" + lbnkName + "],[BANK_PROV=" + bankProv + "],[BANK_COL_PROV=" + provCd + "],[BANK_CITY=" + bankCity + "]");
            log.info("Atomic Components:[QueryBankLinkNo ====> End]");
        }
        return ri;
    }

    /**
     * Returns the record read for the substring match, or null when that record map is empty,
     * which execute treats as an unknown bank.
     */
    public Map getOrgNo(HiDataBaseUtil db, boolean isInfo, Logger log, String bankName)
        throws HiException
    {
        String sql = "SELECT LBNK_CD,BNK_NM,CORP_ORG FROM CMMTBKCD WHERE BNK_NM LIKE '%" + escapeSql(bankName) + "%'";
        if(isInfo)
            log.info("EXEC SQL ====> [" + sql + "]");
        Map map = db.readRecord(sql);
        if(map.size() == 0)
            return null;
        else
            return map;
    }

    public Map getProvCityNo(HiDataBaseUtil db, boolean isInfo, Logger log, String bankProv, String bankCity)
        throws HiException
    {
        // Joins the area table to itself: C is a province row and R a city whose SUP_CD equals C's
        // AREA_CD. Both names are prefix matches, so "North" matches "Northern". The aliases give
        // the key names execute reads.
        String sql = "SELECT R.AREA_CD CITY_CD,R.AREA_NM CITY_NM,C.AREA_CD PROV_CD,C.AREA_NM PROV_NM FROM CMMTPACR C ,CMMTPACR R WHERE  C.AREA_CD = R.SUP_CD AND C.AREA_NM LIKE '" + escapeSql(bankProv) + "%' AND  R.AREA_NM LIKE '" + escapeSql(bankCity) + "%'";
        if(isInfo)
            log.info("EXEC SQL ====> [" + sql + "]");
        Map map = db.readRecord(sql);
        if(map.size() == 0)
            return null;
        else
            return map;
    }

    public Map getLinkNoByName(HiDataBaseUtil db, boolean isInfo, Logger log, String lbnkName, String provCd, String cityCd, String lbnkCd)
        throws HiException
    {
        // Substring match on the branch name, limited to exact province, city and bank codes;
        // ordering by LBNK_NO makes the first row the lowest number.
        String sql = "SELECT LBNK_NO,LBNK_NM FROM CMMTBKIN WHERE LBNK_NM LIKE '%" + escapeSql(lbnkName) + "%' AND PROV_CD = '" + escapeSql(provCd) + "' AND CITY_CD = '" + escapeSql(cityCd) + "' AND LBNK_CD = '" + escapeSql(lbnkCd) + "' ORDER BY LBNK_NO ASC";
        if(isInfo)
            log.info("EXEC SQL ====> [" + sql + "]");
        // Only the first row of the list is used, and an empty list becomes null so that execute
        // can fall back to the city query.
        List list = db.execQuery(sql, 2);
        if(list.size() == 0)
            return null;
        else
            return (Map)list.get(0);
    }

    public Map getLinkNoByCity(HiDataBaseUtil db, boolean isInfo, Logger log, String provCd, String cityCd, String lbnkCd)
        throws HiException
    {
        // Same ordering as the name query, so without a name the branch with the lowest LBNK_NO in
        // that city is picked.
        String sql = "SELECT LBNK_NO,LBNK_NM FROM CMMTBKIN WHERE PROV_CD = '" + escapeSql(provCd) + "' AND CITY_CD = '" + escapeSql(cityCd) + "' AND LBNK_CD = '" + escapeSql(lbnkCd) + "' ORDER BY LBNK_NO ASC";
        if(isInfo)
            log.info("EXEC SQL ====> [" + sql + "]");
        List list = db.execQuery(sql, 2);
        if(list.size() == 0)
            return null;
        else
            return (Map)list.get(0);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value)
    {
        // Null passes through unchanged, so "a'b" becomes "a''b" but a missing value stays null.
        if(value == null)
            return null;
        else
            return value.replace("'", "''");
    }
}
