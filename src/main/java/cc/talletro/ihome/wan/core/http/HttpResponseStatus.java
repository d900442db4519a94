/*
 * Holds one HTTP status code in a public, mutable int field.
 */
package cc.talletro.ihome.wan.core.http;

public class HttpResponseStatus {

    public int status;
}
