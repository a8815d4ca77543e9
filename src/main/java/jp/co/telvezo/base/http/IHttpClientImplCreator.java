/*
 * Factory that supplies IHttpClientImpl backends, for example for the HttpClient constructor.
 */
package jp.co.telvezo.base.http;

/**
 * HttpClient実装を生成するファクトリのインターフェース
 */
public interface IHttpClientImplCreator {
    public IHttpClientImpl create();
}
