/*
 * Integer codes that mark a record as unchanged, modified, newly added or deleted.
 */
package cn.fenrebex.qysale_supplier.dao;

public class StatusFlag {
	/**
	 * 未修改
	 */
	public static final int CLEAN = 0;
	/**
	 * 已修改
	 */
	public static final int MOD = 1;
	/**
	 * 新增记录
	 */
	public static final int ADD = 2;
	/**
	 * 删除
	 */
	public static final int DELETE = 3;
}
