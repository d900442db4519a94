/*
 * Checked exception for status errors. Each constructor only forwards its message, cause and
 * suppression or stack-trace flags to Exception and adds no state, so callers must catch or
 * declare it.
 */
package cc.talletro.ihome.wan;

public class StatusErrorException extends Exception {

	private static final long serialVersionUID = 2532849125100431964L;

	public StatusErrorException() {
		super();
	}

	public StatusErrorException(String detailMessage, Throwable throwable,
			boolean enableSuppression, boolean writableStackTrace) {
		super(detailMessage, throwable, enableSuppression, writableStackTrace);
	}

	public StatusErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StatusErrorException(String detailMessage) {
		super(detailMessage);
	}

	public StatusErrorException(Throwable throwable) {
		super(throwable);
	}

}
