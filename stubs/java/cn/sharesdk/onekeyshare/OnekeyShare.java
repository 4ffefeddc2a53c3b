// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry); the
// code only creates one.
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
}
