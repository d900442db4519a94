/*
 * Checked exception that carries only a caller-supplied message, so callers must declare or catch
 * it.
 */
package cc.talletro.ihome.wan.sdk;

public class UnsupportedCmdException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public UnsupportedCmdException(String message) {
		super(message);
	}

}
