/*
 * Work whose return value, or thrown exception, BackgroundTaskRunner turns into a channel reply.
 */
package unnamed;

/** Work that `runAsync` posts; gives the reply. */
public interface BackgroundTask {

    Object run() throws Exception;
}
