/*
 * Creates the main and the fallback HttpRequester used for HTTP posts.
 */
package cc.talletro.ihome.wan.core.http;

public interface HttpFactory {

    public HttpRequester createRequester();

    public HttpRequester createFallbackRequester();

}
