// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media), not served by any registry: a video given by id, access key
// and region.
package com.aliyun.vodplayer.media;

public class AliyunVidSource {
    private String vid;
    private String acId;
    private String acKey;
    private String stsToken;
    private String domainRegion;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getAcId() {
        return acId;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public String getAcKey() {
        return acKey;
    }

    public void setAcKey(String acKey) {
        this.acKey = acKey;
    }

    public String getStsToken() {
        return stsToken;
    }

    public void setStsToken(String stsToken) {
        this.stsToken = stsToken;
    }

    public String getDomainRegion() {
        return domainRegion;
    }

    public void setDomainRegion(String domainRegion) {
        this.domainRegion = domainRegion;
    }
}
