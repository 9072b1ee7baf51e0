/*
 * Lowercase maker names that BadgeManager compares against Build.MANUFACTURER, ignoring case;
 * their setters are private, so other code can only read them.
 */
package `in`.mivanix.shortvideo.badge

internal object Manufacturers {
  var huaweiName = "huawei"
    private set
  var xiaomiName = "xiaomi"
    private set
  var samsungName = "samsung"
    private set
  var lgName = "lge"
    private set
  var oppoName = "oppo"
    private set
  private var sonyName = "sony"
  private var motorolaName = "motorola"
  private var lenovoName = "lenovo"
  private var lavaName = "lava"
  var vivoName = "vivo"
    private set
}
