/*
 * Passed to SeasonPassDAO.getAll to receive the stored pass list.
 */
package biz.te2.seasonpasses.mvp.listeners;

/** Result of an asynchronous call: the response, or an error message. */
public interface GenericListener<T> {
    void success(T response);

    void fail(String error);
}
