-- The tables that QueryBankInfo and CheckFileContent query, with the columns their SQL names.

-- 银行：行别代码、银行名称、机构代码
CREATE TABLE CMMTBKCD (
	LBNK_CD VARCHAR(32),
	BNK_NM VARCHAR(128),
	CORP_ORG VARCHAR(32)
);

-- 省市：地区代码、地区名称、上级地区代码（省份的城市）
CREATE TABLE CMMTPACR (
	AREA_CD VARCHAR(32),
	AREA_NM VARCHAR(128),
	SUP_CD VARCHAR(32)
);

-- 网点：网点号、网点名称、省份代码、城市代码、行别代码
CREATE TABLE CMMTBKIN (
	LBNK_NO VARCHAR(32),
	LBNK_NM VARCHAR(128),
	PROV_CD VARCHAR(32),
	CITY_CD VARCHAR(32),
	LBNK_CD VARCHAR(32)
);
