// Stands in for the IM service's client SDK: a read receipt (the chat screen only passes it on).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
