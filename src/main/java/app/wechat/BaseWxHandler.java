/*
 * Empty abstract base type for WeChat handler classes.
 */
package app.wechat;

public abstract class BaseWxHandler {
}
