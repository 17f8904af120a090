// Stand-in for the OneStore (SK planet) IAP plugin's response: the JSON text the store returns for
// a request, with the outcome under "result" ("code" "0000" = paid, plus "txid" and "receipt").
package com.skplanet.dodo;

public class IapResponse {
    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public String getContentToString() {
        return mContent;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
