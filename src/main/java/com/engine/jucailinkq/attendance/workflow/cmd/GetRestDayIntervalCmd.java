/*
 * Returns the day-type entries (rqlx per date rq) for one user over a date range, under the key
 * "data". It first looks for a calendar assigned to the user as of today and uses that calendar's
 * rows in the range. If there is no such calendar, or it has no rows in the range, it falls back
 * to the default calendar (mrrl=1) of the user's subcompany. That fallback walks up the subcompany
 * hierarchy until one subcompany has rows.
 */
package com.engine.jucailinkq.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.User;
import weaver.hrm.company.SubCompanyComInfo;

public class GetRestDayIntervalCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetRestDayIntervalCmd.class);

    public GetRestDayIntervalCmd(Map<String, Object> params, User user) {
        this.user = user;
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // Missing parameters become empty strings through null2String rather than null.
        String userId = Util.null2String(params.get("userId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_rlmc");
        // Calendar assignments are resolved for today's date only, not for startDate to endDate,
        // so the assignment valid today decides which calendar is read for the whole range.
        Set<String> calendarSetIds = CommonUtil.getDataIds(userId,modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate());
        if(calendarSetIds.size()>0){
            String sql = "select rqlx,rq from uf_jcl_kq_rlxx where rlmc=? and rq>=? and rq<=?";
            // When several calendar ids match, only the first one in the set's iteration order is
            // queried.
            List<Map<String,Object>> dataList = DbTools.getSqlToList(sql,calendarSetIds.toArray()[0],startDate,endDate);
            // An assigned calendar with no rows in the range is handled like having no calendar,
            // so the default calendar still applies.
            if(dataList.size()==0){
                dataList = getDefaultDateType(userId,startDate,endDate);
            }
            resultMap.put("data", dataList);
        }else {
            resultMap.put("data", getDefaultDateType(userId,startDate,endDate));
        }
        return resultMap;
    }

    public List<Map<String, Object>> getDefaultDateType(String userId,String startDate,String endDate){
        List<Map<String, Object>> resultList = Lists.newArrayList();
        String sql = "select subcompanyid1 from hrmresource where id =?";
        // getSqlToMap returns an empty map for an unknown user id, which leaves subcompanyid1 as
        // an empty string.
        Map<String, Object> departmentMap = DbTools.getSqlToMap(sql, userId);
        String subcompanyid1 = Util.null2String(departmentMap.get("subcompanyid1"));//获取自己所属分部id

        String parentSubcompanyids = "";
        try {
            SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
            parentSubcompanyids = subCompanyComInfo.getAllParentSubcompanyId(subcompanyid1, parentSubcompanyids);// 上级分部ID
        } catch (Exception e) {
            // If the hierarchy lookup throws, the search below continues with the user's own
            // subcompany only.
            log.error("getDefaultDateType error:[{}]", e);
        }
        // The own id comes first, so the loop below prefers it over any parent; for example, if
        // the lookup returned ",3,1" for subcompany 5, the list becomes "5,3,1".
        parentSubcompanyids=subcompanyid1+parentSubcompanyids;
        sql = "select b.szjg,a.rqlx,a.rq from uf_jcl_kq_rlxx a left join uf_jcl_kq_rlmc b on a.rlmc=b.id where b.mrrl=1 and b.szjg in ("+parentSubcompanyids+") and a.rq>=? and a.rq<=?";
        List<Map<String,Object>> dataList = DbTools.getSqlToList(sql,startDate,endDate);
        // Rows are bucketed by owning subcompany (szjg); groupingBy never creates an empty bucket,
        // so a subcompany without rows shows up as a null lookup.
        Map<String, List<Map<String, Object>>> dataGroupByOrganization = dataList.stream().collect(Collectors.groupingBy(row -> row.get("szjg").toString()));
        // 从本分部开始逐级向上查找第一个有默认日历数据的分部
        for(int i =0;i<parentSubcompanyids.split(",").length;i++){
            String subId = parentSubcompanyids.split(",")[i];
            // With "5,3,1" and rows only for 3 and 1, the rows of 3 are returned; if no id
            // matches, resultList ends as the lookup for the last id, which is null.
            resultList = dataGroupByOrganization.get(subId);
            if(resultList!=null&&resultList.size()>0){
                break;
            }
        }
        return resultList;
    }
}
