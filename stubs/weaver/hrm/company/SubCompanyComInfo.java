package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's subcompany cache: walks the host's hrmsubcompany table.
 */
public class SubCompanyComInfo {

    public SubCompanyComInfo() throws Exception {
    }

    /** ids followed by ",parentId" for each parent up the chain, nearest first. */
    public String getAllParentSubcompanyId(String subcompanyId, String ids) {
        RecordSet rs = new RecordSet();
        String id = subcompanyId;
        while (rs.executeQuery("select supsubcomid from hrmsubcompany where id=?", id) && rs.next()) {
            id = rs.getString("supsubcomid");
            if ("".equals(id) || "0".equals(id)) {
                break;
            }
            ids += "," + id;
        }
        return ids;
    }
}
