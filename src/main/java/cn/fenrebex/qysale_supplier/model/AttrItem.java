/*
 * Carries no data; the fixed serialVersionUID lets serialized Goods that contain it be read back
 * after recompiling.
 */
package cn.fenrebex.qysale_supplier.model;

import java.io.Serializable;

/**
 * A price/attribute entry of a Goods (Goods.prices). Nothing reads its content yet; it is
 * Serializable because Goods is stored whole.
 */
public class AttrItem implements Serializable {

	private static final long serialVersionUID = 5207413998716545042L;
}
