package jp.co.telvezo.oda;

/**
 * A screen source handed to the host; the engine reads the frames it sends from it.
 */
public interface IOdaContext {
}
