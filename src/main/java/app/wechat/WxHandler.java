/*
 * Concrete WeChat handler that adds nothing to its empty base.
 */
package app.wechat;

public class WxHandler extends BaseWxHandler {

}
