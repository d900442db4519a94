/*
 * Factory that returns a new ApacheHttpRequester as the main requester and a new
 * FallbackHttpRequester as the fallback.
 */
package cc.talletro.ihome.wan.core.http;

public class DefaultHttpFactory implements HttpFactory {

    @Override
    public HttpRequester createRequester() {
        return new ApacheHttpRequester();
    }

    @Override
    public HttpRequester createFallbackRequester() {
        return new FallbackHttpRequester();
    }

}
