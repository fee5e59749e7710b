// Stand-in for the Tencent QQ SDK (com.tencent.connect), not the SDK itself: a sign-in's token (nothing here reads it).
package com.tencent.connect.auth;

public class QQToken {
}
