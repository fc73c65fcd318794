// Stand-in for the Aliyun VOD player SDK (com.alivc.player), not served by any registry: the player's error codes.
package com.alivc.player;

import android.content.Context;

public enum AliyunErrorCode {
    ALIVC_ERR_NO_NETWORK(4001, "网络不可用"),
    ALIVC_ERR_REQUEST_ERROR(4002, "请求视频信息失败"),
    ALIVC_ERR_DATA_ERROR(4003, "视频数据错误");

    private final int code;
    private final String description;

    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription(Context context) {
        return description;
    }
}
