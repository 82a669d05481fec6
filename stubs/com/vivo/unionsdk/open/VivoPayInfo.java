// Stand-in for vivo's union SDK: the order handed to its pay screen.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    final String productName;
    final String productDesc;
    final String productPrice;
    final String accessKey;
    final String appId;
    final String transNo;
    final String uid;
    final String[] extra;

    public VivoPayInfo(String productName, String productDesc, String productPrice, String accessKey,
                       String appId, String transNo, String uid, String... extra) {
        this.productName = productName;
        this.productDesc = productDesc;
        this.productPrice = productPrice;
        this.accessKey = accessKey;
        this.appId = appId;
        this.transNo = transNo;
        this.uid = uid;
        this.extra = extra;
    }
}
