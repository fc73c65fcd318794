// Stand-in for the Aliyun VOD player SDK (core.request.vid), not served by any registry: a video given by id, access key and region.
package com.aliyun.vodplayer.core.request.vid;

import android.content.Context;

import com.aliyun.vodplayer.core.PlaySource;
import com.aliyun.vodplayer.core.request.vidsts.VidStsSource;

public class VidSource extends VidStsSource {
    public VidSource(Context context, PlaySource request) {
        super(context, request, request.getVidSource().getVid(), request.getVidSource().getAcId(),
                request.getVidSource().getAcKey(), request.getVidSource().getStsToken(),
                request.getVidSource().getDomainRegion());
    }
}
