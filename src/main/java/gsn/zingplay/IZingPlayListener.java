/*
 * Receives either a session string or an integer failure code.
 */
package gsn.zingplay;

public interface IZingPlayListener {
	public abstract void onResponseSession(String session);
	public abstract void onResponseFail(int err);
}
