/*
 * Holds the package's custom permission name for receiving MiPush messages as a constant.
 */
package cn.fenrebex.qysale_supplier;

public final class Manifest {
	public static final class permission {
    public static final String MIPUSH_RECEIVE = "cn.fenrebex.qysale_supplier.permission.MIPUSH_RECEIVE";
  }
}
