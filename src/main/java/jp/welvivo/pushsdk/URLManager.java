/*
 * Server endpoint constants and the status code Push accepts as a successful registration post.
 */
package jp.welvivo.pushsdk;

public class URLManager {
	public static final String BASE_URL = "http://203.0.113.10:8080";
	public static final String REGISTER = BASE_URL + "/register/android";
	public static final int CODE_SUCCESSFUL = 201;
}
