/*
 * Saves one employee's attendance result for one date into uf_jcl_kq_cqjg, then brings the
 * overtime result rows (uf_jcl_kq_jbjg) and holiday balance rows (uf_jcl_kq_jqye) linked to that
 * result in line with freshly computed lists. execute takes every input from params and updates
 * the existing row for the employee and date, or inserts one if none exists. It then calls
 * updateWorkOverTimeDate, which looks up the row's id, stamps it as lyid on the new lists and
 * hands old and new rows to updateOverTimeResult and then updateOverTimeHoliday. Both compare old
 * and new rows grouped by overtime type and apply deletes, then updates, then inserts. The insert
 * paths read formmodeIdMap from params, so it must be present.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.vacation.util.VocationCommonUtil;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * Command whose whole input is the params map given to the constructor; execute writes to the
 * database and returns null.
 */
public class RecordDataCmd extends AbstractCommonCommand<Map<String, Object>> {
  private static final Logger log = LoggerFactory.getLogger(RecordDataCmd.class);

  public RecordDataCmd(Map<String, Object> params) {
    this.params = params;
  }

  @Override
  public BizLogContext getLogContext() {
    return null;
  }

  @Override
  public Map<String, Object> execute(CommandContext commandContext) {
    String userId = Util.null2String(params.get("userId"));
    String analysisDate = Util.null2String(params.get("analysisDate"));
    List<Map<String, Object>> recordDataList = (List<Map<String, Object>>) params.get("recordData");
    // An empty rqlx becomes null, so the update text gets the literal null and the insert binds a
    // null parameter.
    String rqlx = Util.null2String(params.get("rqlx")).equals("") ? null : Util.null2String(params.get("rqlx"));
    List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
    Map<String, Object> recordDataTime = (Map<String, Object>) params.get("recordDataTime");
    String attendanceDuration = Util.null2String(params.get("attendanceDuration"));
    // A missing list counts as empty, so every linked overtime and holiday row for the result is
    // deleted during reconciliation.
    List<Map<String, Object>> overTimeHolidayList = params.get("overTimeHolidayList") == null ? Lists.newArrayList() : (List<Map<String, Object>>) params.get("overTimeHolidayList");
    List<Map<String, Object>> overTimeResultList = params.get("overTimeResultList") == null ? Lists.newArrayList() : (List<Map<String, Object>>) params.get("overTimeResultList");
    Map<String, String> formmodeIdMap = (Map<String, String>) params.get("formmodeIdMap");
    // The form id for the result table is used only when a new row is inserted.
    String formmodeid = formmodeIdMap.get("uf_jcl_kq_cqjg");
    String cqzt = Util.null2String(params.get("cqzt"));
    String sfxx = Util.null2String(params.get("sfxx"));
    if ("".equals(sfxx)) {
      sfxx = CheckBoxEnum.UNCHECKED.getKey();
    }
    // Whether a row already exists for this employee and date decides between the update branch
    // and the insert branch.
    String sql = "select ygid,rq from uf_jcl_kq_cqjg where ygid=? and rq=?";
    List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, analysisDate);
    // The table holds eight item and duration pairs, xm1..xm8 and sc1..sc8, so entries past the
    // eighth are dropped: ten entries keep the first eight.
    if (recordDataList.size() > 8) {
      recordDataList = recordDataList.subList(0, 8);
    }
    if (dataList.size() > 0) { // 该记录存在
      // The fixed columns are joined into the text, and only fxrq is quoted; every piece appended
      // after this ends with a comma, which is stripped at the end.
      sql = "update uf_jcl_kq_cqjg set cqsc=" + attendanceDuration + ",cqzt=" + cqzt + ",fxrq='" + DateUtil.getCurrentTime() + "',rqlx=" + rqlx + ",sfxx=" + sfxx;
      // 班次
      if (classInfo.size() != 0 && classInfo.get(0).get("bcxx") != null && !"".equals(classInfo.get(0).get("bcxx"))) {
        // A non-empty bcxx on the first class entry sets bc unquoted and bcbdxx quoted; otherwise
        // both are cleared.
        sql += ",bc=" + classInfo.get(0).get("bcxx") + ",bcbdxx='" + classInfo.get(0).get("bcsdxx") + "',";
      } else {
        sql += ",bc=NULL,bcbdxx=NULL,";
      }
      // 记录数据
      for (int i = 0; i < recordDataList.size(); i++) {
        String item = Util.null2String(recordDataList.get(i).get("item"));
        String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));
        int index = i + 1;
        // When itemduration is empty, the sc column is set to NULL, as the insert leaves it.
        sql += "xm" + index + "=" + item + ",";
        if (!"".equals(itemduration)) {
          sql += "sc" + index + "=" + itemduration + ",";
        } else {
          sql += "sc" + index + "=NULL,";
        }
      }
      // 将细项赋为null
      for (int i = recordDataList.size() + 1; i < 9; i++) {
        sql += "xm" + i + "=NULL,sc" + i + "=NULL,";
      }
      // 记录数据上下班时间
      if (recordDataTime != null && recordDataTime.size() > 0) {
        for (Map.Entry<String, Object> entry : recordDataTime.entrySet()) {
          // Real values are quoted as literals. A null or empty value, or "NULL" or "null", is
          // written as SQL NULL.
          if (entry.getValue() != null &&
              !"NULL".equals(entry.getValue()) &&
              !"null".equals(entry.getValue()) &&
              !"".equals(entry.getValue())) {
            sql += entry.getKey() + "='" + entry.getValue() + "',";
          } else {
            sql += entry.getKey() + "=NULL,";
          }
        }
      } else {
        for (int i = 1; i < 9; i++) {
          sql += "j" + i + "=NULL,c" + i + "=NULL,";
        }
      }
      // Removes the trailing comma left by the last appended piece and adds the key condition,
      // which is bound to userId and analysisDate.
      sql = sql.substring(0, sql.length() - 1) + " where ygid=? and rq=?";
      log.info("update sql : {}", sql);
      DbTools.update(sql, userId, analysisDate); //更新
    } else { // 不存在
      // The employee's subcompany, department and job title fill szjg, fbid, bm and zw; get(0)
      // assumes the hrmresource row exists.
      sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
      List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);
      // The twenty fixed columns match the twenty placeholders in value and the twenty values
      // added below in this order, so a change to one must be made to all three.
      sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx,";
      String columns = "";
      String value = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
      List<Object> insertDatas = Lists.newArrayList();
      insertDatas.add(userList.get(0).get("subcompanyid1"));
      insertDatas.add(userId);
      insertDatas.add(userList.get(0).get("subcompanyid1"));
      insertDatas.add(userList.get(0).get("departmentid"));
      // An empty job title is stored as null rather than as an empty string.
      insertDatas.add("".equals(userList.get(0).get("jobtitle")) ? null : userList.get(0).get("jobtitle"));
      insertDatas.add(analysisDate);
      // 班次
      insertDatas.add(classInfo.size() > 0 ? classInfo.get(0).get("bcxx") : null);
      insertDatas.add(classInfo.size() > 0 ? classInfo.get(0).get("bcsdxx") : null);
      insertDatas.add(cqzt);
      insertDatas.add(attendanceDuration);
      insertDatas.add(1);
      insertDatas.add(DateUtil.getCurrentTime()); //fxrq
      insertDatas.add(formmodeid);
      insertDatas.add(UUID.randomUUID().toString());
      insertDatas.add(1);
      insertDatas.add(0);
      insertDatas.add(DateUtil.getCurrentDate());
      // Takes the time part after the space in the current timestamp for modedatacreatetime.
      insertDatas.add(DateUtil.getCurrentTime().split(" ")[1]);
      insertDatas.add(rqlx);
      insertDatas.add(sfxx);
      for (int i = 0; i < recordDataList.size(); i++) {
        // 记录数据
        int index = i + 1;
        String item = Util.null2String(recordDataList.get(i).get("item"));
        String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));
        // xm is always added, but sc only when the duration is non-empty; columns left out of the
        // list keep the table default.
        columns += "xm" + index + ",";
        value += "?,";
        insertDatas.add(item);
        if (!"".equals(itemduration)) {
          columns += "sc" + index + ",";
          value += "?,";
          insertDatas.add(itemduration);
        }
      }
      if (recordDataTime != null && recordDataTime.size() > 0) {
        // 记录数据上下班时间
        for (Map.Entry<String, Object> entry : recordDataTime.entrySet()) {
          // "NULL", "null" and empty values are left out of the column list, so they stay NULL as
          // in the update.
          if (!"NULL".equals(entry.getValue()) && !"null".equals(entry.getValue()) && !"".equals(entry.getValue())) {
            columns += entry.getKey() + ",";
            value += "?,";
            insertDatas.add(entry.getValue());
          }
        }
      }
      // When no optional columns were added, the trailing comma is removed from the fixed column
      // list instead: "xm1,sc1," becomes "xm1,sc1", and with nothing added the text ends at
      // "sfxx".
      if (!"".equals(columns)) {
        columns = columns.substring(0, columns.length() - 1);
      } else {
        sql = sql.substring(0, sql.length() - 1);
      }
      // value always ends with a comma because it starts with twenty placeholders.
      value = value.substring(0, value.length() - 1);
      sql = sql + columns + ") values (" + value + ")";
      log.info("insert sql : {}", sql);
      log.info("insert data : {}", insertDatas);
      DbTools.update(sql, insertDatas.toArray());
    }
    //修改结果表加班假期结果表
    this.updateWorkOverTimeDate(userId, analysisDate, overTimeHolidayList, overTimeResultList);
    return null;
  }

  /**
   * Returns quietly when no result row exists. Any exception from the two sync steps is logged and
   * swallowed, so changes already made by updateOverTimeResult are not undone by this method if
   * the holiday step fails.
   */
  public void updateWorkOverTimeDate(String userId, String date, List<Map<String, Object>> overTimeHolidayList, List<Map<String, Object>> overTimeResultList) {
    String sql = "select id from uf_jcl_kq_cqjg where ygid=? and rq=?";
    List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, date);
    if (dataList.size() <= 0) return;
    String id = Util.null2String(dataList.get(0).get("id")); //当前员工该考勤日期的考勤结果id
    //查询该考勤结果关联的加班结果
    sql = "select id,jblx,lyid from uf_jcl_kq_jbjg where lyid=? and jbjgly=4";
    List<Map<String, Object>> oldOverTimeList = DbTools.getSqlToList(sql, id);

    // Changes the caller's maps so that every new row carries the link when it is inserted or
    // updated.
    overTimeResultList.forEach(e -> {
      e.put("lyid", id);
    });
    try {
      this.updateOverTimeResult(oldOverTimeList, overTimeResultList); //修改加班结果
      // Holiday balance rows are linked the same way, through lyid and lylx=4.
      sql = "select id,jqid,ktsc,yxsc,wxsc,ztsc,zfsc,jxsc,dzkxsc,lyid,lyjblx from uf_jcl_kq_jqye where lyid=? and lylx=4";
      List<Map<String, Object>> oldOverTimeHolidayList = DbTools.getSqlToList(sql, id);
      overTimeHolidayList.forEach(e -> {
        e.put("lyid", id);
      });
      this.updateOverTimeHoliday(oldOverTimeHolidayList, overTimeHolidayList);
    } catch (Exception e) {
      log.error("updateWorkOverTimeDate error : [{}]", e);
    }
  }

  /**
   * Groups old and new rows by jblx, with null grouped as empty. For each old type: if the type
   * has no new rows, the old ones are deleted; if the counts are equal, the rows are updated in
   * place; otherwise all old rows are deleted and all new rows are inserted. Example: two old rows
   * of a type and three new ones give two deletes and three inserts. A second pass inserts types
   * that have no old rows.
   */
  public void updateOverTimeResult(List<Map<String, Object>> oldResultData, List<Map<String, Object>> newResultData) throws Exception {
    Map<String, Object> operate = Maps.newHashMap();
    operate.put("delete", Lists.newArrayList());
    operate.put("insert", Lists.newArrayList());
    operate.put("update", Lists.newArrayList());

    Map<String, List<Map<String, Object>>> oldOverTimeGroupByType = oldResultData.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jblx"))));
    Map<String, List<Map<String, Object>>> overTimeGroupByType = newResultData.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jblx"))));

    oldOverTimeGroupByType.entrySet().forEach(e -> {
      String jblx = e.getKey();
      List<Map<String, Object>> oldData = e.getValue();
      List<Map<String, Object>> newData = overTimeGroupByType.get(jblx);
      if (newData == null || newData.size() == 0) {
        //没找到分组直接删除
        List<String> deleteList = (List<String>) operate.get("delete");
        deleteList.addAll(oldData.stream().map(f -> f.get("id").toString()).collect(Collectors.toList()));
      } else {
        //找到了分组判断数量是否相等，如果相等直接更新，数量不等得删除再添加
        if (newData.size() == oldData.size()) {
          List<Map<String, Object>> updateList = (List<Map<String, Object>>) operate.get("update");
          for (int i = 0; i < newData.size(); i++) {
            // Rows are paired by list position, so the first new row takes the first old id, and
            // so on; this depends on the order of the query and of the caller's list.
            newData.get(i).put("id", oldData.get(i).get("id"));
          }
          updateList.addAll(newData);
        } else {
          List<Map<String, Object>> insertList = (List<Map<String, Object>>) operate.get("insert");
          List<String> deleteList = (List<String>) operate.get("delete");
          deleteList.addAll(oldData.stream().map(f -> f.get("id").toString()).collect(Collectors.toList()));
          insertList.addAll(newData);
        }
      }
    });

    overTimeGroupByType.entrySet().forEach(e -> {
      String jblx = e.getKey();
      List<Map<String, Object>> newData = e.getValue();
      List<Map<String, Object>> oldData = oldOverTimeGroupByType.get(jblx);
      if (oldData == null || oldData.size() == 0) {
        //原来不存在直接插入
        List<Map<String, Object>> insertList = (List<Map<String, Object>>) operate.get("insert");
        insertList.addAll(newData);
      }
    });
    List<String> deleteList = (List<String>) operate.get("delete");
    List<Map<String, Object>> updateList = (List<Map<String, Object>>) operate.get("update");
    List<Map<String, Object>> insertList = (List<Map<String, Object>>) operate.get("insert");

    if (deleteList.size() > 0) {
      // Ids are joined as raw text and deleted before updates and inserts run.
      String deleteSql = "delete from uf_jcl_kq_jbjg where id in (" + String.join(",", deleteList) + ")";
      DbTools.update(deleteSql);
    }
    if (updateList.size() > 0) {
      for (Map<String, Object> updateParam : updateList) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("id", updateParam.get("id"));
        // The whole map, including lyid and id, goes into the set list, and its id is the
        // condition.
        DbTools.update(CommonUtil.makeUpdateSql("uf_jcl_kq_jbjg", updateParam, condition));
      }
    }
    if (insertList.size() > 0) {
      for (Map<String, Object> insertParam : insertList) {
        // Each insert uses the form ids from params.
        Utils.InsertFormTable("uf_jcl_kq_jbjg", insertParam, (Map<String, String>) params.get("formmodeIdMap"));
      }
    }
  }

  /**
   * Only the first old row of each lyjblx group is read. New rows of a type are merged into the
   * first one, which carries the summed ktsc. Balance ids whose yxsc is withdrawn are collected in
   * revokeHoliday, and at the end the linked leave detail rows get cxqj=1.
   */
  public void updateOverTimeHoliday(List<Map<String, Object>> oldHolidayData, List<Map<String, Object>> newHolidayData) throws Exception {
    Map<String, List<Map<String, Object>>> oldHolidayGroupByType = oldHolidayData.stream().collect(Collectors.groupingBy(e -> e.get("lyjblx").toString()));
    Map<String, List<Map<String, Object>>> newHolidayGroupByType = newHolidayData.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("lyjblx"))));
    List<String> deleteList = Lists.newArrayList();
    List<Map<String, Object>> updateList = Lists.newArrayList();
    List<Map<String, Object>> insertList = Lists.newArrayList();
    //记录可撤销的假期余额id
    List<String> revokeHoliday = Lists.newArrayList();
    Map<String, List<Map<String, Object>>> beforeHolidays = Maps.newHashMap();
    for (Map.Entry<String, List<Map<String, Object>>> entry : oldHolidayGroupByType.entrySet()) {
      String jblx = entry.getKey();
      Map<String, Object> oldData = entry.getValue().get(0);
      List<Map<String, Object>> newDataList = newHolidayGroupByType.get(jblx);
      double oldktsc = Double.valueOf(oldData.get("ktsc").toString());
      double oldyxsc = Double.valueOf(oldData.get("yxsc").toString());
      double oldwxsc = Double.valueOf(oldData.get("wxsc").toString());
      double oldzfsc = Double.valueOf(oldData.get("zfsc").toString());
      double oldztsc = Double.valueOf(oldData.get("ztsc").toString());
      //找不到对应分组或少于两条（没有加班）直接删除假期余额
      if (newDataList == null || newDataList.size() == 0 || newDataList.get(0).size() <= 1) {
        deleteList.add(oldData.get("id").toString());
        if (oldyxsc > 0) {
          revokeHoliday.add(oldData.get("id").toString());
        }
        continue;
      }

      // Sums ktsc over all new rows of the type: 1.5 and 2 give 3.5, stored as "3.50".
      double totalKtsc = newDataList.stream().mapToDouble(e -> Double.valueOf(e.get("ktsc").toString())).sum();
      // A zero total is handled like a missing group: the old balance is deleted.
      if (totalKtsc == 0) {
        deleteList.add(oldData.get("id").toString());
        if (oldyxsc > 0) {
          revokeHoliday.add(oldData.get("id").toString());
        }
        continue;
      }
      Map<String, Object> newData = newDataList.get(0);

      // zfsc, ztsc and yxsc are carried over from the old row. wxsc is computed by
      // VocationCommonUtil.substract from the formatted total and the old zfsc, ztsc and yxsc, and
      // is kept unless one of the branches below replaces it.
      newData.put("ktsc", String.format("%.2f", totalKtsc));
      newData.put("zfsc", oldzfsc);
      newData.put("ztsc", oldztsc);
      newData.put("wxsc", VocationCommonUtil.substract(String.format("%.2f", totalKtsc), oldzfsc, oldztsc, oldyxsc));
      newData.put("yxsc", oldyxsc);
      newData.put("id", oldData.get("id"));

      //具体使用的假期变了直接全走无薪
      if (!newData.get("jqid").equals(oldData.get("jqid"))) {
        revokeHoliday.add(oldData.get("id").toString());
        newData.put("yxsc", 0);
        newData.put("wxsc", totalKtsc);
        //透支减少直接全走无薪
      } else if (oldwxsc >= 0 && Double.compare(totalKtsc, oldyxsc) < 0) {
        revokeHoliday.add(oldData.get("id").toString());
        newData.put("yxsc", 0);
        newData.put("wxsc", totalKtsc);
      } else if (oldwxsc < 0 && Double.compare(totalKtsc, oldktsc) < 0) {
        //使用其他假期总数减少，优先撤消透支
        double subtractKtsc = new BigDecimal(String.valueOf(totalKtsc)).subtract(new BigDecimal(String.valueOf(oldktsc))).setScale(4, RoundingMode.HALF_UP).doubleValue();
        newData.put("yxsc", oldyxsc + subtractKtsc);
        newData.put("wxsc", new BigDecimal(oldData.get("wxsc").toString()).subtract(new BigDecimal(String.valueOf(subtractKtsc))).setScale(4, RoundingMode.HALF_UP).doubleValue());
      }
      // Every old group that survives is written back under its old id.
      updateList.add(newData);
    }
    //查询员工假期余额数据
    String queryHolidaySql = "select id,yxsc,wxsc,ktsc,jqid,ztsc,zfsc from uf_jcl_kq_jqye where  ygid=? and jqid=? order by modedatacreatedate desc,modedatacreatetime desc";
    for (Map.Entry<String, List<Map<String, Object>>> entry : newHolidayGroupByType.entrySet()) {
      String jblx = entry.getKey();
      List<Map<String, Object>> newDataList = entry.getValue();
      if (newDataList == null || newDataList.size() <= 0) continue;
      //少于两条说明没有加班
      if (newDataList.get(0).size() <= 1) continue;

      double totalKtsc = newDataList.stream().mapToDouble(e -> Double.valueOf(e.get("ktsc").toString())).sum();
      Map<String, Object> newData = newDataList.get(0);
      List<Map<String, Object>> oldData = oldHolidayGroupByType.get(jblx);
      //原来不存在直接添加
      if (oldData == null || oldData.size() == 0) {
        newData.put("ktsc", totalKtsc);

        //查询员工假期余额数据
        beforeHolidays.put(newData.get("jqid").toString(), DbTools.getSqlToList(queryHolidaySql, newData.get("ygid"), newData.get("jqid")));
        insertList.add(newData);
      }
    }
    if (deleteList.size() > 0) {
      String deleteSql = "delete from uf_jcl_kq_jqye where id in (" + String.join(",", deleteList) + ")";
      DbTools.update(deleteSql);
    }
    if (updateList.size() > 0) {
      for (Map<String, Object> updateParam : updateList) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("id", updateParam.get("id"));
        DbTools.update(CommonUtil.makeUpdateSql("uf_jcl_kq_jqye", updateParam, condition));
      }
    }
    if (insertList.size() > 0) {
      for (Map<String, Object> insertParam : insertList) {
        List<Map<String, Object>> beforeHolidayList = beforeHolidays.get(insertParam.get("jqid").toString());
        double beforewxsc = 0d;
        if (beforeHolidayList != null && beforeHolidayList.size() > 0) {
          beforewxsc = Double.valueOf(beforeHolidayList.get(0).get("wxsc").toString());
        }
        // An earlier negative wxsc is taken from the new balance first. Example: ktsc 8 with an
        // earlier wxsc of -3 gives wxsc 5 and yxsc 3.
        if (beforewxsc < 0) {
          //修改有薪无薪时长
          insertParam.put("wxsc", Double.valueOf(insertParam.get("ktsc").toString()) + beforewxsc);
          insertParam.put("yxsc", 0 - beforewxsc);
        }
        boolean executeResult = Utils.InsertFormTable("uf_jcl_kq_jqye", insertParam, (Map<String, String>) params.get("formmodeIdMap"));
        // Queried again after the insert, so that get(0) is the newest row for that employee and
        // jqid.
        List<Map<String, Object>> nowdataList = DbTools.getSqlToList(queryHolidaySql, insertParam.get("ygid"), insertParam.get("jqid"));
        //处理之前透支的假期余额
        if (executeResult && beforewxsc < 0) {
          // The earlier overdraft is settled only when the insert succeeded and there was an
          // overdraft.
          VocationCommonUtil.handleOverdraftHoliday(beforeHolidayList.get(0), beforewxsc, nowdataList.get(0));
        }
      }
    }

    if (revokeHoliday.size() > 0) {
      // Finds the dt1 rows whose dt2 detail, joined on glmxid, points at a queued balance through
      // jqye, and marks them with cxqj=1.
      String sql = "select b.id from uf_jcl_kq_qjjl_dt2 a left join uf_jcl_kq_qjjl_dt1 b on a.glmxid=b.glmxid where a.jqye in (" + String.join(",", revokeHoliday) + ")";
      List<String> needRevokeHolidays = DbTools.getSqlToList(sql).stream().map(e -> e.get("id").toString()).collect(Collectors.toList());
      if (needRevokeHolidays.size() > 0) {
        sql = "update uf_jcl_kq_qjjl_dt1 set cxqj=1 where id in (" + String.join(",", needRevokeHolidays) + ")";
        DbTools.update(sql);
      }
    }
  }


}
