/*
 * Checked exception that carries a parsing or I/O failure as its cause; it can only be built
 * through the json factory.
 */
package net.prilalio.posonline4s;

/**
 * 应用异常：包装解析等过程中的异常
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(Exception e) {
		super(e);
	}

	public static AppException json(Exception e) {
		return new AppException(e);
	}
}
