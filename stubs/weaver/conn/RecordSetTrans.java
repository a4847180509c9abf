package weaver.conn;

/**
 * Stand-in for the host platform's transactional RecordSet; the project's code only constructs it.
 */
public class RecordSetTrans {
}
