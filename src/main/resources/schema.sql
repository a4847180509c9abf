-- 考勤模块用到的表：宿主平台的人员、分部、表单建模登记表，以及本模块的 uf_ 表单表。
-- 日期、时间存为字符串（yyyy-MM-dd / HH:mm），与代码读写的格式一致。

-- 宿主平台：人员
CREATE TABLE hrmresource (
  id INT PRIMARY KEY,
  lastname VARCHAR(100),
  subcompanyid1 INT,
  departmentid INT,
  jobtitle INT
);

-- 宿主平台：分部，supsubcomid 为上级分部（0 或空为顶级）
CREATE TABLE hrmsubcompany (
  id INT PRIMARY KEY,
  subcompanyname VARCHAR(100),
  supsubcomid INT
);

-- 宿主平台：表单建模登记，表名 -> 模块 id
CREATE TABLE modeinfo (
  id INT PRIMARY KEY,
  tablename VARCHAR(100)
);

-- 考勤项目
CREATE TABLE uf_jcl_kq_kqxm (
  id INT AUTO_INCREMENT PRIMARY KEY,
  mc VARCHAR(100),
  xmlx INT,
  zysd VARCHAR(100),
  ldkzkg INT,
  zxhsl INT,
  zdhsl INT,
  hsl DOUBLE,
  hsdw INT,
  kczgsc INT,
  qbkcsc INT,
  cckcbc INT,
  ccclfs INT,
  rzdjbxss DOUBLE,
  zzdjbxss DOUBLE,
  yzdjbxss DOUBLE,
  jbzdzjqye INT,
  jbqsfzs INT,
  ccqszhdhsfzs INT,
  zrdjb INT,
  yesxrq INT,
  yekyzq INT,
  zdyqsc INT
);

-- 考勤结果：每人每天一行
CREATE TABLE uf_jcl_kq_cqjg (
  id INT AUTO_INCREMENT PRIMARY KEY,
  szjg INT, ygid INT, fbid INT, bm INT, zw INT,
  rq VARCHAR(10),
  bc INT,
  bcbdxx VARCHAR(2000),
  cqzt INT,
  cqsc DOUBLE,
  sjzt INT,
  fxrq VARCHAR(19),
  rqlx INT,
  sfxx INT,
  xm1 INT, sc1 DOUBLE, xm2 INT, sc2 DOUBLE, xm3 INT, sc3 DOUBLE, xm4 INT, sc4 DOUBLE,
  xm5 INT, sc5 DOUBLE, xm6 INT, sc6 DOUBLE, xm7 INT, sc7 DOUBLE, xm8 INT, sc8 DOUBLE,
  j1 VARCHAR(20), c1 VARCHAR(20), j2 VARCHAR(20), c2 VARCHAR(20), j3 VARCHAR(20), c3 VARCHAR(20),
  j4 VARCHAR(20), c4 VARCHAR(20), j5 VARCHAR(20), c5 VARCHAR(20), j6 VARCHAR(20), c6 VARCHAR(20),
  j7 VARCHAR(20), c7 VARCHAR(20), j8 VARCHAR(20), c8 VARCHAR(20),
  formmodeid INT, modeuuid VARCHAR(100), modedatacreater INT, modedatacreatertype INT,
  modedatacreatedate VARCHAR(10), modedatacreatetime VARCHAR(8)
);

-- 加班结果
CREATE TABLE uf_jcl_kq_jbjg (
  id INT AUTO_INCREMENT PRIMARY KEY,
  jbry INT,
  sjksrq VARCHAR(10), sjkssj VARCHAR(8), sjjsrq VARCHAR(10), sjjssj VARCHAR(8),
  sjjbsc DOUBLE,
  jbjgly INT,
  jblx INT,
  lyid VARCHAR(100),
  zt INT,
  eddxsc DOUBLE, edjxsc DOUBLE, ydxsc DOUBLE, wdxsc DOUBLE,
  formmodeid INT, modeuuid VARCHAR(100), modedatacreater INT, modedatacreatertype INT,
  modedatacreatedate VARCHAR(10), modedatacreatetime VARCHAR(8)
);

-- 假期余额
CREATE TABLE uf_jcl_kq_jqye (
  id INT AUTO_INCREMENT PRIMARY KEY,
  ygid INT,
  jqid INT,
  lyid VARCHAR(100),
  lylx INT,
  lyjblx INT,
  qsrq VARCHAR(10), ffsj VARCHAR(19),
  sxrq VARCHAR(10), jzrq VARCHAR(10), yqsxrq VARCHAR(10),
  ktsc DOUBLE, yxsc DOUBLE, wxsc DOUBLE, ztsc DOUBLE, zfsc DOUBLE,
  jxsc DOUBLE, dzkxsc DOUBLE, yqsc DOUBLE, yqyxsc DOUBLE,
  formmodeid INT, modeuuid VARCHAR(100), modedatacreater INT, modedatacreatertype INT,
  modedatacreatedate VARCHAR(10), modedatacreatetime VARCHAR(8)
);

-- 请假记录明细1：请假明细
CREATE TABLE uf_jcl_kq_qjjl_dt1 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  glmxid INT,
  cxqj INT
);

-- 请假记录明细2：请假明细使用的假期余额
CREATE TABLE uf_jcl_kq_qjjl_dt2 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  mainid INT,
  glmxid INT,
  jqye INT,
  sysc DOUBLE,
  glrq VARCHAR(10),
  mxid INT
);

-- 日历名称：mrrl=1 为所属分部 szjg 的默认日历
CREATE TABLE uf_jcl_kq_rlmc (
  id INT AUTO_INCREMENT PRIMARY KEY,
  mc VARCHAR(100),
  mrrl INT,
  szjg INT
);

-- 日历信息：每天的日期类型
CREATE TABLE uf_jcl_kq_rlxx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  rlmc INT,
  rq VARCHAR(10),
  rqlx INT
);

-- 人员分配：把某表单模块的一条数据（如日历）在 sxrq 至 jzrq 间分配给员工，jzrq 为空表示长期
CREATE TABLE uf_jcl_kq_ryfp (
  id INT AUTO_INCREMENT PRIMARY KEY,
  ygid INT,
  modeid INT,
  dataid INT,
  sxrq VARCHAR(10),
  jzrq VARCHAR(10)
);

INSERT INTO modeinfo (id, tablename) VALUES
  (1, 'uf_jcl_kq_cqjg'), (2, 'uf_jcl_kq_jbjg'), (3, 'uf_jcl_kq_jqye'), (4, 'uf_jcl_kq_rlmc'), (5, 'uf_jcl_kq_kqxm');
