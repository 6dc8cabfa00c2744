// Stand-in for the host application's per-connection cache settings; the facade takes them as its captcha callback.
package jira.client;

public interface CacheSettings extends CaptchaHandler {
}
