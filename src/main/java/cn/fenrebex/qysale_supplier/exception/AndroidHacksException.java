/*
 * A checked exception that carries only a message, which it passes to Exception.
 */
package cn.fenrebex.qysale_supplier.exception;

public class AndroidHacksException extends Exception {

	private static final long serialVersionUID = 1L;

	public AndroidHacksException(String msg) {
        super(msg);
    }

}
