// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (not served by any
// registry); the code only names the type.
package cn.sharesdk.onekeyshare;

public interface ShareContentCustomizeCallback {
}
