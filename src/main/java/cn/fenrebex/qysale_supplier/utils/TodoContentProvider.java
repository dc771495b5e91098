/*
 * Holds only the authority string; no provider logic lives in this class.
 */
package cn.fenrebex.qysale_supplier.utils;

public class TodoContentProvider {
	/** Authority the accounts' sync settings are kept under. */
	public static final String AUTHORITY = "cn.fenrebex.qysale_supplier.provider";
}
